/*
 * Models a user home page response: a header with cover image, user, and link holders for follow,
 * message and fans, plus a list of tab configurations.
 */
package com.jalmelio.video.presentation.mine.pojo;

import com.duanqu.qupaicustomui.dao.UniversalImagePOJO;
import com.jalmelio.video.common.pojo.UserPOJO;

import java.util.ArrayList;

public class MineHomePOJO {
    public Header header;
    public ArrayList<TabConfig>tabs;
   public class Header{
      public UniversalImagePOJO cover;
      public UserPOJO user;
       public UrlConfig follow;
       public UrlConfig message;
       public UrlConfig fans;
   }
    public class TabConfig{
        public String url;
        public String title;
        public String type;

        /**
         * Gives callers an empty string instead of null when no type was sent.
         */
        public String getType() {
            return type==null?"":type;
        }
    }
    public class UrlConfig{
        public String url;
    }
}
