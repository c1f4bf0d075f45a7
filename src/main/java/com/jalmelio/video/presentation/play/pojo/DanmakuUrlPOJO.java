/*
 * Holds the two danmaku endpoint addresses, one for get and one for send.
 */
package com.jalmelio.video.presentation.play.pojo;

/**
 * 弹幕获取&发送API
 */
public class DanmakuUrlPOJO {
    public String get;
    public String send;
}
