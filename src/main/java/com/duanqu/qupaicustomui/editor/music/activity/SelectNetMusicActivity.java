/*
 * Builds a pager of NetMusicTabFragments, one per tab in the server's tab list, with a TabLayout
 * showing the tab names. It also opens the search and local music pages and waits for their
 * result. onCreate wires the views and an adapter over an empty list, then loadTabs fills the
 * shared tabs list and refreshes the adapter. A result carrying a data Uri from either child page
 * is passed back unchanged, and this page closes.
 */
package com.duanqu.qupaicustomui.editor.music.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.duanqu.qupaicustomui.R;
import com.duanqu.qupaicustomui.editor.music.fragment.NetMusicTabFragment;
import com.duanqu.qupaicustomui.editor.music.pojo.NetMusicPojo;
import com.jalmelio.netlib.request.RequestHelper;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

/**
 * Online music: one tab per music list of the server, plus search and the device's own songs.
 * A song cut on one of these pages is this page's result (RESULT_OK with the editor action).
 */
public class SelectNetMusicActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The request loadTabs sends to get the tab list.
     */
    static final String TABS_URL = "https://music-api.example/tool.php?do=Music.Tabs";
    /**
     * Shared by the search and local pages; onActivityResult ignores the request code, so both
     * answers are handled alike.
     */
    private static final int REQUEST_CODE_PICK_MUSIC = 2;

    /**
     * Backing list of the pager adapter, read by getItem, getCount and getPageTitle. ViewPager
     * requires notifyDataSetChanged after its size changes.
     */
    private final List<NetMusicPojo.MusicTabPojo> tabs = new ArrayList<>();
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ImageView backView;
    private View searchView;
    private View localView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_net_music);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.px_music_online);
        title.setVisibility(View.VISIBLE);
        backView = (ImageView) findViewById(R.id.back);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(this);
        searchView = findViewById(R.id.tv_search);
        searchView.setOnClickListener(this);
        localView = findViewById(R.id.tv_local_music);
        localView.setOnClickListener(this);
        tabLayout = (TabLayout) findViewById(R.id.music_tabs);
        viewPager = (ViewPager) findViewById(R.id.music_pager);
        // getItem runs only when a page is first created, and reads the tab at that position at
        // that moment.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                NetMusicTabFragment fragment = new NetMusicTabFragment();
                fragment.setData(tabs.get(position));
                return fragment;
            }

            @Override
            public int getCount() {
                return tabs.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabs.get(position).name;
            }
        });
        // Linking the TabLayout to the pager makes the tabs follow the adapter's titles, including
        // after the refresh in loadTabs.
        tabLayout.setupWithViewPager(viewPager);
        loadTabs();
    }

    private void loadTabs() {
        // The pager shows no tabs until onNext delivers the list.
        RequestHelper.request(TABS_URL, NetMusicPojo.class).subscribe(new Subscriber<NetMusicPojo>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // The concatenation turns a null message into the text "null" instead of passing
                // null to makeText.
                Toast.makeText(SelectNetMusicActivity.this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(NetMusicPojo pojo) {
                // Replaces the list rather than appending to it, so a repeated delivery doesn't
                // duplicate tabs; a null answer or a null list leaves no tabs.
                tabs.clear();
                if (pojo != null && pojo.list != null) {
                    tabs.addAll(pojo.list);
                }
                // Must follow the list change: the pager compares its page count with the
                // adapter's, and the TabLayout rebuilds its tabs on this notification.
                viewPager.getAdapter().notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == backView) {
            finish();
        } else if (v == searchView) {
            startActivityForResult(new Intent(this, SearchMusicActivity.class), REQUEST_CODE_PICK_MUSIC);
        } else if (v == localView) {
            startActivityForResult(new Intent(this, SelectLocalMusicActivity.class), REQUEST_CODE_PICK_MUSIC);
        }
    }

    /** A song was cut (RESULT_OK): it goes on to the editor. Any other answer keeps this page. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Needs RESULT_OK and a data Uri; the same Intent is forwarded, so the caller also gets
        // every extra the child page set.
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
