/*
 * Builds the home channel screen: a ViewPager fed by TabPagerAdapter with the "home:channels" key,
 * linked to a TabLayout whose tabs get custom text views. The starting page comes from the
 * "homepage" preference (default 1, clamped to the last index) and is saved back in onDestroy.
 * Tapping the tab already selected calls onShow on that page's fragment, and the search bar opens
 * SearchActivity. HomeActivity drives it through selectChannel.
 */
package com.jalmelio.video.presentation.home.fragment;

import aimoxiu.theme.zg.R;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalmelio.authlib.AuthHelper;
import com.jalmelio.video.common.adapter.TabPagerAdapter;
import com.jalmelio.video.misc.prefs.PrefsManager;
import com.jalmelio.video.presentation.search.activity.SearchActivity;

/**
 * 主页面频道
 */

public class HomeChannelFragment extends Fragment
{
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private LinearLayout searchBar;
    TabPagerAdapter channelAdapter;
    PrefsManager prefsManager;
    boolean isLoggedIn;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_main, container, false);

        tabLayout = (TabLayout) view.findViewById(R.id.home_tabs);
        viewPager = (ViewPager) view.findViewById(R.id.home_viewpager);
        searchBar = (LinearLayout)view.findViewById(R.id.search);

        // Keeps up to five pages on each side of the current one alive instead of rebuilding them
        // on swipe.
        viewPager.setOffscreenPageLimit(5);
        //这里是view下的viewPager
        channelAdapter = new TabPagerAdapter(getActivity() , "home:channels");
        viewPager.setAdapter(channelAdapter);
        isLoggedIn = AuthHelper.isLogin(getActivity());

        prefsManager = PrefsManager.getInstance();
        int savedPage = prefsManager.getInt("homepage" ,1);
        // Clamps to the last page: a saved 7 with 4 channels becomes 3.
        if(savedPage > (channelAdapter.getCount() - 1)){
            savedPage = channelAdapter.getCount() - 1;
        }
        viewPager.setCurrentItem(savedPage);

        //将tabLayout和ViewPager关联起来
        tabLayout.setupWithViewPager(viewPager);

        Log.i("MX", " mNavBarView.getTabCount()----->"  + tabLayout.getTabCount());

        // Each tab gets a custom text view using the TabLayout's color state list; since it is
        // added after setup, the initially selected tab is marked selected by hand.
        for (int j = 0; j < tabLayout.getTabCount(); j++){
            final TabLayout.Tab tab = tabLayout.getTabAt(j);
            if(tab != null){
                TextView textView = (TextView)LayoutInflater.from(getContext()).inflate(R.layout.design_layout_tab_text , null);
                tab.setCustomView(textView);
                textView.setTextColor(tabLayout.getTabTextColors());
                textView.setText(tab.getText());
                if(tabLayout.getSelectedTabPosition() == j){
                    textView.setSelected(true);
                }
                if(tab.getCustomView() != null){
                    View parentTabView = (View)(tab.getCustomView().getParent());
                    // The index tag is read back by tabClickListener.
                    parentTabView.setTag(j);
                    parentTabView.setOnClickListener(tabClickListener);
                }
            }
        }

        searchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity() , SearchActivity.class);
                startActivity(i);
            }
        });
        return view;
    }

    private View.OnClickListener tabClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            // Taps on other tabs do nothing here; only a tap on the page already shown asks its
            // fragment to refresh.
            int position = (int)v.getTag();
            //点击当前显示的频道时，刷新到最新
            if(position  == viewPager.getCurrentItem()){
                channelAdapter.getOrCreateFragment(viewPager.getCurrentItem()).onShow();
            }
        }
    };

    public void selectChannel(int position){
        // Ignored before onCreateView has run, and when position is not below the pager's child
        // view count.
        if(viewPager != null && position < viewPager.getChildCount()){
            viewPager.setCurrentItem(position);
        }
    }

    public void onChannelSelected() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if(prefsManager != null && viewPager != null){
            // Saved in onDestroy so the next onCreateView starts on this page.
            prefsManager.putInt("homepage",viewPager.getCurrentItem());
        }
    }
}
