/*
 * Home feed item data: video, cover, topic, author, like count, creation time and card payload.
 * showType defaults to 1 and distance to 0 when the data leaves them unset.
 */
package com.jalmelio.video.card.pojo;

import com.duanqu.qupaicustomui.dao.UniversalImagePOJO;
import com.jalmelio.netlib.entity.CardEntity;
import com.jalmelio.video.common.contract.pojo.BaseTargetPOJO;
import com.jalmelio.video.common.pojo.UserPOJO;

public class HomeCardPOJO extends BaseTargetPOJO {
    public String id;
    public CardEntity card;
    public long ctime;
    public int showType = 1;

    public String video;

    public UniversalImagePOJO cover;

    public TopicPOJO topic;
    public UserPOJO author;

    public int likeNum;

    public int distance = 0;

    public String operation;
}
