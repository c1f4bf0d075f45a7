/*
 * Card data that adds a cover image to the id and header from CardPOJO.
 */
package com.jalmelio.video.card.pojo;

import com.duanqu.qupaicustomui.dao.UniversalImagePOJO;

public class ListTopPOJO extends CardPOJO {
    public UniversalImagePOJO cover;
}
