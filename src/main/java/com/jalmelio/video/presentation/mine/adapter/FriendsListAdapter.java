/*
 * Adapter for a friends list that reports view type 10 for every position it is asked about and
 * inflates the same list-item layout for it, leaving any other view type to FooterRecyclerAdapter.
 */
package com.jalmelio.video.presentation.mine.adapter;

import aimoxiu.theme.zg.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalmelio.video.common.adapter.FooterRecyclerAdapter;

public class FriendsListAdapter extends FooterRecyclerAdapter {
    public FriendsListAdapter(Context context) {
        super(context);
    }

    public final int friendsViewType = 10;

    @Override
    protected int getCustomViewType(int position) {
        return friendsViewType;
    }

    @Override
    protected View createItemView(ViewGroup parent, int viewType) {
        if(viewType == friendsViewType){
            return LayoutInflater.from(context).inflate(R.layout.tm_mine_friends_list_item, parent, false);
        }else{
            return super.createItemView(parent, viewType);
        }
    }
}
