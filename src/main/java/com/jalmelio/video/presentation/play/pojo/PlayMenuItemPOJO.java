/*
 * Groups the play page's menu entries by action name, and DanmakuInfoView passes the whole set to
 * MoreMenuPopup.
 */
package com.jalmelio.video.presentation.play.pojo;

/**
 * 菜单项的对象
 */
public class PlayMenuItemPOJO {
    public MenuItemPOJO share;
    public MenuItemPOJO accuse;
    public MenuItemPOJO follow;
    public MenuItemPOJO publicly;

    public MenuItemPOJO join;
    public MenuItemPOJO del;

}
