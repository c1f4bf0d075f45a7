/*
 * Holds one page of friend entries plus the paging metadata returned with them.
 */
package com.jalmelio.video.presentation.mine.pojo;

import com.jalmelio.video.common.pojo.ApiListMetaPOJO;

import java.util.ArrayList;

public class MineFriendsListPOJO {

    public ArrayList<Object> list;
    public ApiListMetaPOJO meta;

}
