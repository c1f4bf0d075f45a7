package com.jalmelio.video.presentation.search.pojo;

import com.duanqu.qupaicustomui.dao.UniversalImagePOJO;
import com.jalmelio.video.common.contract.pojo.BaseTargetPOJO;

/**
 * One cover in a topic's grid; a tap opens its targetUri with the cover as the player's preview.
 */
public class TopicItemPOJO extends BaseTargetPOJO {
    public UniversalImagePOJO cover;
}
