/*
 * Body of a staggered list response: an optional header card, home cards, raw card entities and
 * the paging data.
 */
package com.jalmelio.video.common.pojo;

import com.jalmelio.netlib.entity.CardEntity;
import com.jalmelio.video.card.pojo.CardHeaderPOJO;
import com.jalmelio.video.card.pojo.HomeCardPOJO;

import java.util.ArrayList;

public class StaggeredPOJO {
	public CardHeaderPOJO listHeader;
	public ArrayList<HomeCardPOJO> list;
	public ArrayList<CardEntity> cards;
    public ApiListMetaPOJO meta;
}
