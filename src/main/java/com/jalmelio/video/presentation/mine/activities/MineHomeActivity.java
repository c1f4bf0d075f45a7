/*
 * Shows a user's home page: a collapsing header, a tab strip over a ViewPager of per-tab fragments
 * and, on other users' pages, a button that opens a message dialog. loadData fetches the page by
 * uid or by URL from the current intent. On success it validates the data, fills the title and
 * header, builds the tabs and chooses the own-page or other-page display. It runs on create, on a
 * new intent, on a matching activity result, and on resume when needsRefresh is set; that refresh
 * path does not rebuild the tabs. initViews must run first because the subscriber writes into the
 * views it looks up.
 */
package com.jalmelio.video.presentation.mine.activities;

import aimoxiu.theme.zg.R;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duanqu.qupaicustomui.editor.custom.blur.UniversalImageView;
import com.jalmelio.authlib.AuthHelper;
import com.jalmelio.video.api.MineApi;
import com.jalmelio.video.common.activity.ChannelActivity;
import com.jalmelio.video.common.view.appbar.CompatCollapsingToolbarLayout;
import com.jalmelio.video.common.view.appbar.CompatToolbar;
import com.jalmelio.video.log.DisplayUtils;
import com.jalmelio.video.presentation.message.activities.DialogActivity;
import com.jalmelio.video.presentation.mine.adapter.MineTabAdapter;
import com.jalmelio.video.presentation.mine.pojo.MineHomePOJO;
import com.jalmelio.video.presentation.mine.view.MineHomeHeaderView;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscriber;

public class MineHomeActivity extends ChannelActivity {
    private AppBarLayout appBarLayout;
    private CompatCollapsingToolbarLayout collapsingToolbar;
    private CompatToolbar toolbar;
    private TextView toolbarTitle;
    private MineHomeHeaderView headerView;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private MineTabAdapter pagerAdapter;
    private UniversalImageView homeMessageView;

    /**
     * Set outside this class; the next onResume then reloads with forceRefresh and clears the
     * flag.
     */
    public boolean needsRefresh;

    private String TAG = MineHomeActivity.class.getName();

    @Override
    public void initLayout() {
        setContentView(R.layout.tm_mine_home_activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        loadData(false);

    }

    @Override
    public void onNewIntent(Intent intent){
        // Replaces the stored intent first because loadData reads uid and url from getIntent().
        setIntent(intent);
        loadData(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(needsRefresh){
            // A forced reload updates the header and title but keeps the current tabs and their
            // fragments.
            loadData(true);
            needsRefresh = false;
        }
    }

    private void loadData(final boolean forceRefresh) {
        Intent intent = getIntent();
        // A uid extra takes priority, and -1 means none was given, so the url extra is used
        // instead. With neither, nothing is loaded and the page stays as it is.
        int uid = intent.getIntExtra("uid", -1);
        Observable<MineHomePOJO> observable;
        if (uid != -1) {
            observable = MineApi.getUserHome(uid);
        } else {
            String url = intent.getStringExtra("url");
            if (url == null) {
                return;
            }
            observable = MineApi.getUserHomeByUrl(url);
        }
        observable.subscribe(new Subscriber() {
            @Override
            public void onNext(Object o) {
                handleHome((MineHomePOJO) o);
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                showMessage(e.getMessage());
            }

            public void handleHome(MineHomePOJO home){
                // Throws when any required field is missing, so the lines below never see a null
                // header, user, nickname or tab list.
                validate(home);
                toolbarTitle.setText(home.header.user.nickname);
                headerView.bindHeader(home.header, MineHomeActivity.this);
                if(!forceRefresh) {
                    setupTabs(home.tabs);
                }
                // Compares the page owner's uid with the signed-in user's id. On the owner's own
                // page the message button is hidden; on another user's page it is shown only when
                // a message URL is present.
                if (home.header.user.uid == AuthHelper.getUserAuthInfo(MineHomeActivity.this).getUser().id){
                    homeMessageView.setVisibility(View.GONE);
                    setPageName("/mineHome/");
                }else{
                    setPageName("/othersHome/");
                    if(home.header.message != null && !TextUtils.isEmpty(home.header.message.url)){
                        homeMessageView.setVisibility(View.VISIBLE);
                        bindMessageEntry(home.header.message);
                    }else{
                        homeMessageView.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    private void bindMessageEntry(final MineHomePOJO.UrlConfig config) {
        homeMessageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(config != null && !TextUtils.isEmpty(config.url)) {
                    Intent intent = new Intent(MineHomeActivity.this, DialogActivity.class);
                    intent.putExtra("url", config.url);
                    startActivity(intent);
                }
            }
        });
    }

    private void validate(MineHomePOJO home) {
        if (home == null ||
                home.header == null || home.header.user == null ||
                home.tabs == null || home.header.user.nickname == null) {
            throw new RuntimeException("接口数据错误");
        }
    }

    private void setupTabs(ArrayList<MineHomePOJO.TabConfig> tabConfigs) {
        pagerAdapter = new MineTabAdapter(getSupportFragmentManager(), tabConfigs);
        viewPager.setAdapter(pagerAdapter);
        // Keeps up to three pages on each side of the current one alive, so switching between
        // nearby tabs does not recreate their fragments.
        viewPager.setOffscreenPageLimit(3);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setVisibility(View.VISIBLE);
        // With more than one tab, the indicator is narrowed to a fifth of the screen width; on a
        // 1080-pixel-wide screen that is 216 pixels.
        if(tabConfigs.size() > 1){
            setBottomLineWidth(DisplayUtils.getScreenWidth(this)/5);
        }
    }

    /**
     * The indicator spans a whole tab, so each tab gets side margins that leave it lineWidth wide.
     * Runs after layout, when the tab widths are known.
     */
    private void setBottomLineWidth(final int lineWidth) {
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                // Child 0 of the TabLayout is the strip holding one view per tab.
                ViewGroup strip = (ViewGroup) tabLayout.getChildAt(0);
                for (int i = 0; i < strip.getChildCount(); i++) {
                    View tab = strip.getChildAt(i);
                    // For a 540-pixel tab and a 216-pixel line, the margin is (540 - 216) / 2 =
                    // 162 on each side; a tab narrower than the line gets no margin rather than a
                    // negative one.
                    int margin = Math.max(0, (tab.getWidth() - lineWidth) / 2);
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) tab.getLayoutParams();
                    params.leftMargin = margin;
                    params.rightMargin = margin;
                    tab.setLayoutParams(params);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this request and result code pair triggers a full reload, tabs included.
        if(requestCode == 30001 && resultCode == 30002){
            loadData(false);
        }
    }

    private void initViews(){
        // Drawables are loaded once so that the offset listener can compare them by identity.
        final Drawable backIcon = getResources().getDrawable(R.drawable.common_tm_icon_back);
        final Drawable topMessageIcon = getResources().getDrawable(R.mipmap.px_mine_home_top_message_normal);
        final Drawable backIconNormal = getResources().getDrawable(R.mipmap.px_mine_home_back_normal);
        final Drawable messageIconNormal = getResources().getDrawable(R.mipmap.px_mine_home_message_normal);
        collapsingToolbar = (CompatCollapsingToolbarLayout) findViewById(R.id.collapsingToolbar);
        appBarLayout = (AppBarLayout) findViewById(R.id.appBar);
        headerView = (MineHomeHeaderView) findViewById(R.id.mineHomeHeader);
        tabLayout = (TabLayout) findViewById(R.id.navBar);
        viewPager = (ViewPager) findViewById(R.id.pager);
        toolbar = (CompatToolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) findViewById(R.id.toolbarTitle);
        homeMessageView = (UniversalImageView) findViewById(R.id.homeMessage);


        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener(){

            @Override
            public void onOffsetChanged(AppBarLayout layout, int verticalOffset) {
                // The bar counts as collapsed when it has shrunk to the toolbar's height with the
                // header gone, or when it has scrolled up by more than the toolbar height.
                // Collapsed shows the title and the back and message icons meant for the collapsed
                // bar; otherwise the title hides and the normal icons return.
                if ((appBarLayout.getHeight() == toolbar.getHeight() && headerView.getVisibility() == View.GONE)
                        || verticalOffset < -toolbar.getMeasuredHeight()) {
                    toolbarTitle.setVisibility(View.VISIBLE);
                    // The identity checks skip resetting a drawable that is already in place,
                    // since this listener fires on every change of scroll offset.
                    if (toolbar.getNavigationIcon() != backIcon) {
                        toolbar.setNavigationIcon(backIcon);
                    }
                    if(homeMessageView.getBackground() != topMessageIcon){
                        homeMessageView.setBackgroundDrawable(topMessageIcon);
                    }
                } else {
                    toolbarTitle.setVisibility(View.GONE);
                    if (toolbar.getNavigationIcon() != backIconNormal) {
                        toolbar.setNavigationIcon(backIconNormal);
                    }
                    if(homeMessageView.getBackground() != messageIconNormal){
                        homeMessageView.setBackgroundDrawable(messageIconNormal);
                    }
                }
            }
        });
    }

    @Override
    protected void exitPage() {
        super.exitPage();
        overridePendingTransition(0, R.anim.self_out_right);
    }
}
