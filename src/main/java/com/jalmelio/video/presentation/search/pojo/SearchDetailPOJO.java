package com.jalmelio.video.presentation.search.pojo;

import com.jalmelio.video.common.contract.pojo.BaseTargetPOJO;

/**
 * One search result row: the name shown and the targetUri a tap opens.
 */
public class SearchDetailPOJO extends BaseTargetPOJO {
    public String name;
}
