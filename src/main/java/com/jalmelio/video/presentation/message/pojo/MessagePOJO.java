/*
 * One page of the message inbox: a list of entries, a menu carrying a delete endpoint, and paging
 * metadata. Author describes a conversation participant and is reused by dialog rows and
 * DialogPOJO. Its getters, and DialogSummary.getMessage, return "" instead of null, so callers can
 * set text without null checks.
 */
package com.jalmelio.video.presentation.message.pojo;

import com.jalmelio.video.common.contract.pojo.BaseTargetPOJO;
import com.jalmelio.video.common.pojo.ApiListMetaPOJO;

import java.util.ArrayList;

public class MessagePOJO {

    public class Author extends BaseTargetPOJO {
        public String identity;
        public String nickname;
        public String avatar;
        public String label;

        public String getNickname() {
            return nickname == null ? "" : nickname;
        }

        public String getIdentity() {
            return identity == null ? "" : identity;
        }
    }

    public class DialogSummary {
        public String id;
        public String type;
        public String delApi;
        public String targetUri;
        public String message;
        // 时间戳
        public long lastTime;
        public int count;

        public Author author;

        public String getMessage() {
            return message == null ? "" : message;
        }
    }

    public ArrayList<Object> list;

    public class MenuConfig {
        public String delApi;
    }

    public MenuConfig menu;

    public ApiListMetaPOJO meta;
}
