/*
 * A user profile that is also a navigation target through the inherited targetUri; toString prints
 * only the id, avatar, nickname and the follow and fan counts.
 */
package com.jalmelio.video.common.pojo;

import com.jalmelio.video.common.contract.pojo.BaseTargetPOJO;

public class UserPOJO extends BaseTargetPOJO {
    public int uid;
    public String nickname;
    public int gender;
    public String avatar;
    public String slogan;
    public int followNum;
    public int fansNum;
    public int relation;

    @Override
    public String toString() {
        return "UserPOJO{" +
                "uid=" + uid +
                ", avatar='" + avatar + '\'' +
                ", nickname='" + nickname + '\'' +
                ", followNum=" + followNum +
                ", fansNum=" + fansNum +
                '}';
    }
}
