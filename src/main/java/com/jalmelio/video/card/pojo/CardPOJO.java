/*
 * Abstract base that adds an id and a header to BaseTargetPOJO for card types such as ListTopPOJO.
 */
package com.jalmelio.video.card.pojo;

import com.jalmelio.video.common.contract.pojo.BaseTargetPOJO;

public abstract class CardPOJO extends BaseTargetPOJO {
    public String id;
    public CardHeaderPOJO header;
}
