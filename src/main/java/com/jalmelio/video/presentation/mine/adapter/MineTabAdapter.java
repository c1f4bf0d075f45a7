/*
 * Pages a user's home tabs as fragments, one for each tab config whose type MineTabFragment
 * supports. The constructor filters out unsupported types. getItem builds a fresh fragment from
 * the config when the pager asks for one, and getPageTitle supplies each tab's title for the tab
 * strip.
 */
package com.jalmelio.video.presentation.mine.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.jalmelio.video.presentation.mine.fragment.MineTabFragment;
import com.jalmelio.video.presentation.mine.pojo.MineHomePOJO;

import java.util.ArrayList;

public class MineTabAdapter extends FragmentStatePagerAdapter {
    private ArrayList<MineHomePOJO.TabConfig> tabs;

    public MineTabAdapter(FragmentManager fm, ArrayList<MineHomePOJO.TabConfig> tabs) {
        super(fm);
        this.tabs = tabs;
        for(int i=0; i<this.tabs.size(); i++){
            if(!MineTabFragment.TAB_TYPES.contains(this.tabs.get(i).getType())){
                // Removes from the list that was passed in, so the caller's list shrinks too;
                // stepping i back rechecks the element that shifted into this slot.
                this.tabs.remove(i);
                i--;
            }
        }
    }

    @Override
    public int getCount() {
        return tabs == null ? 0 : tabs.size();
    }

    @Override
    public Fragment getItem(int position) {
        MineHomePOJO.TabConfig tabConfig = tabs.get(position);
        return MineTabFragment.createTabFragment(tabConfig.getType(), tabConfig);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs.get(position).title;
    }
}
