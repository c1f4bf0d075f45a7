/*
 * Plain data that Gson binds from one element of a channel JSON array.
 */
package com.jalmelio.video.misc.configure.pojo;

public class ChannelPOJO {
    public int dataType;            // 服务器数据类型
    public boolean needLogin;       // 是否需要登录
    public String title;            // 频道名称
    public String type;             // 频道标识
    public String url;              // 频道接口地址
}
