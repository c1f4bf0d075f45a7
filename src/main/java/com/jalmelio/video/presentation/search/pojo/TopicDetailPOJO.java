package com.jalmelio.video.presentation.search.pojo;

import com.jalmelio.video.common.pojo.ApiListMetaPOJO;

import java.util.ArrayList;

/**
 * One page of a topic: its header, the covers of the page and the paging meta. list is an
 * ArrayList because later pages are appended to it.
 */
public class TopicDetailPOJO {
    public Header header;
    public ArrayList<TopicItemPOJO> list;
    public ApiListMetaPOJO meta;

    public class Header {
        public String name;
        public String title;
    }
}
