/*
 * Plain data holder for one danmaku entry with desc, uid and currentTime.
 */
package com.jalmelio.video.presentation.play.pojo;

/**
 * 弹幕数据对象
 */
public class DanmakuPOJO {
    public String desc;
    public String uid;
    public long currentTime;
}
