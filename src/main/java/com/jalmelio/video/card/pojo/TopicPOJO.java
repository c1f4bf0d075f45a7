/*
 * Target data holding a topic name; HomeCardPOJO refers to it through its topic field.
 */
package com.jalmelio.video.card.pojo;

import com.jalmelio.video.common.contract.pojo.BaseTargetPOJO;

public class TopicPOJO extends BaseTargetPOJO {
    public String name;
}
