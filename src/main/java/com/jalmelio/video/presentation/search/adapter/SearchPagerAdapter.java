/*
 * Supplies the two search tabs to a ViewPager: position 0 is the topic search and position 1 is
 * the user search. Both fragments get the same SearchCallback. currentFragment always points at
 * the page on screen, so callers can send a new keyword to it through LoadStateFragment.search.
 * The length of titles sets the page count.
 */
package com.jalmelio.video.presentation.search.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.jalmelio.video.presentation.search.SearchCallback;
import com.jalmelio.video.presentation.search.fragment.LoadStateFragment;
import com.jalmelio.video.presentation.search.fragment.TopicSearchFragment;
import com.jalmelio.video.presentation.search.fragment.UserSearchFragment;

public class SearchPagerAdapter extends FragmentPagerAdapter {
    private Context context;
    private String[] titles = new String[] {"兴趣站", "用户"};
    private SearchCallback callback;
    /**
     * Set both when a page is created and when the pager makes a page primary. It can be null
     * before the pager creates its first page.
     */
    public LoadStateFragment currentFragment;

    public SearchPagerAdapter(FragmentManager fm, Context context, SearchCallback callback) {
        super(fm);
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Every position other than 0 is cast to UserSearchFragment, which matches the two-page
        // count.
        if (position == 0) {
            currentFragment = (TopicSearchFragment) object;
        } else {
            currentFragment = (UserSearchFragment) object;
        }
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                TopicSearchFragment topicSearchFragment = new TopicSearchFragment();
                topicSearchFragment.setCallback(callback);
                currentFragment = topicSearchFragment;
                return topicSearchFragment;
            case 1:
                UserSearchFragment userSearchFragment = new UserSearchFragment();
                userSearchFragment.setCallback(callback);
                currentFragment = userSearchFragment;
                return userSearchFragment;
        }
        // Only reached for a position past 1, which getCount (2) never allows.
        return null;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Indexed directly by position, in the same order as the cases in getItem.
        return titles[position];
    }
}
