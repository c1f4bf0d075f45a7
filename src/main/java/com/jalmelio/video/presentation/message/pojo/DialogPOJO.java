/*
 * One loaded page of a conversation: both participants, the input menu settings, its rows and list
 * paging metadata.
 */
package com.jalmelio.video.presentation.message.pojo;

import com.jalmelio.video.common.pojo.ApiListMetaPOJO;

import java.util.ArrayList;

public class DialogPOJO {

    public class MenuConfig {
        public boolean disable;
    }

    public MessagePOJO.Author target;

    public MessagePOJO.Author mine;

    public MenuConfig menu;

    public ArrayList<DialogItem> list;

    public ApiListMetaPOJO meta;
}
