/*
 * Play page payload that bundles the video, its menu entries and the danmaku endpoints.
 */
package com.jalmelio.video.presentation.play.pojo;

/**
 * 播放页信息对象
 */
public class PlayInfoPOJO {

	public VideoPOJO video; // 一个视频对象
	public PlayMenuItemPOJO menu;
	public DanmakuUrlPOJO danmaku;
}
