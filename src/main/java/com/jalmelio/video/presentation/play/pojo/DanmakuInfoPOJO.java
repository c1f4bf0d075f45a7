/*
 * Holds one page of danmaku entries together with its list metadata.
 */
package com.jalmelio.video.presentation.play.pojo;

import com.jalmelio.video.common.pojo.ApiListMetaPOJO;

import java.util.ArrayList;

/**
 * 弹幕列表对象
 */
public class DanmakuInfoPOJO {
    public ArrayList<DanmakuPOJO> list;
    public ApiListMetaPOJO meta;
}
