package com.jalmelio.video.presentation.search.pojo;

import com.jalmelio.video.common.pojo.ApiListMetaPOJO;

import java.util.List;

/**
 * One page of topic or user search results, with the paging meta.
 */
public class SearchResultPOJO {
    public List<SearchDetailPOJO> list;
    public ApiListMetaPOJO meta;
}
