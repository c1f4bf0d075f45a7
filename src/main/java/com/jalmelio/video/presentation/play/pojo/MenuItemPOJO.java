/*
 * Plain data holder for one menu entry; the only field read here is title, by MenuItemAdapter.
 */
package com.jalmelio.video.presentation.play.pojo;

/**
 * 菜单项的对象
 */
public class MenuItemPOJO {
    public String title;
    public int status;
    public String task;
    public String cancel;
    public String uri;
    public String todo;
}
