/*
 * Plain data holder for one video, from which DanmakuInfoView reads the counts, author, like
 * state, share url and cover to fill its info bar and build share data.
 */
package com.jalmelio.video.presentation.play.pojo;

import com.duanqu.qupaicustomui.dao.UniversalImagePOJO;
import com.jalmelio.video.common.pojo.UserPOJO;

/**
 * 视频对象
 */
public class VideoPOJO {
    public String id;
    public UserPOJO author;
    public String video; // 视频URL
    public UniversalImagePOJO cover; // 图片URL
    public String desc; // 视频描述
    /**
     * ctime is passed to FormatUtils.formatRelativeTime for display.
     */
    public int ctime; // 创建时间
    public Info ext_info; // 视频参数
    public int pageview; // 浏览量
    /**
     * DanmakuInfoView.setLiked changes likeNum locally, by one up or down per real toggle.
     */
    public int likeNum; // 点赞数
    public String likeUserApi; // 点赞用户列表
    public String viewUserApi; // 查看用户列表
    public boolean isLike; // 是否已经赞过

    public class Info {
        public int width;
        public int height;
        public float duration;
        public int filesize;
        public int frames;
    }

    public SharePOJO share;
    public class SharePOJO {
        public String url;
    }

    public int uid;

}
