/*
 * Shows a paged grid of videos whose list endpoint comes from the launching intent. onCreate and
 * onNewIntent both run parseUrlParam and, when it finds a url, call loadFirstPage. Its response
 * fills the adapter and stores the next-page link in nextUrl. A scroll listener calls loadNextPage
 * near the end of the grid to append pages. The isLoading flag, shared by that listener and the
 * request callbacks, stops the listener from starting a second next-page request while one is
 * pending. Errors and empty results are reported through onChildUpdated with status 2, and the
 * toolbar title appears only once the app bar has collapsed.
 */
package com.jalmelio.video.presentation.mine.activities;

import aimoxiu.theme.zg.R;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.jalmelio.netlib.request.RequestHelper;
import com.jalmelio.video.common.NetErrAndLoadView;
import com.jalmelio.video.common.activity.ChannelActivity;
import com.jalmelio.video.common.pojo.VideoListPOJO;
import com.jalmelio.video.common.swipe.RefreshLayout;
import com.jalmelio.video.common.view.appbar.CompatToolbar;
import com.jalmelio.video.common.view.videolist.VideoListAdapter;
import com.jalmelio.video.log.DisplayUtils;
import com.jalmelio.video.presentation.mine.adapter.GridSpacingDecoration;

import java.util.HashMap;

import rx.Subscriber;

/**
 * 我喜欢的列表
 */
public class MineLikeActivity extends ChannelActivity {

    private static String TAG = MineLikeActivity.class.getName();

    private RefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private VideoListAdapter adapter;

    private AppBarLayout appBarLayout;
    private CompatToolbar toolbar;
    private TextView titleView;

    private GridLayoutManager gridLayoutManager;
    /**
     * url is the first-page endpoint taken from the intent. nextUrl holds the following page's
     * endpoint from the last response's meta.next, and is null once the server reports no further
     * page.
     */
    private String url;
    private String nextUrl;

    @Override
    public void initLayout() {
        setContentView(R.layout.tm_channel_activity_grid_list);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setPageName("/mine/like/");
        super.onCreate(savedInstanceState);

        // Views and the app bar are set up before parseUrlParam runs, because parseUrlParam may
        // write to titleView and the callbacks of loadFirstPage write to the adapter.
        initViews();
        initAppBar();

        if (parseUrlParam()) {
            loadFirstPage();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The stored intent must be replaced because parseUrlParam reads getIntent(); without this
        // a relaunch would reload the old url.
        setIntent(intent);
        if (parseUrlParam()) {
            loadFirstPage();
        }
    }

    private String title;

    /**
     * Returns true only when a non-empty url was found. When the intent carries a data URI, only
     * its url query parameter is used and the url extra is ignored, so a URI without that
     * parameter fails even if the extra is set. The url is recorded as the page params before the
     * check, even when null or empty, and on failure status 2 is reported with a parameter-error
     * message.
     */
    private boolean parseUrlParam() {
        Uri urlParam = getIntent().getData();
        if (urlParam != null) {
            url = urlParam.getQueryParameter("url");
            if (title != null) {
                titleView.setText(title);
            }
        } else {
            url = getIntent().getStringExtra("url");
        }

        setPageParams(new HashMap<String, String>() {
            {
                put("url", url);
            }
        });

        if (TextUtils.isEmpty(url)) {
            onChildUpdated(2, "参数错误");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Requests the first page from url and passes the parsed VideoListPOJO to handleFirstPage. Any
     * request error is reported as status 2 with the exception's message. Unlike loadNextPage, it
     * does not raise isLoading.
     */
    private void loadFirstPage() {
        RequestHelper
                .request(url, VideoListPOJO.class)
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleFirstPage((VideoListPOJO) o);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        onChildUpdated(2, e.getMessage());
                    }

                    // A null response throws from checkResponse before any state changes.
                    // Otherwise the next link sets nextUrl and the footer visibility. The list
                    // goes to adapter.setData: an empty list reports status 2 with a no-content
                    // message, and a non-empty one calls onChildRemoved(1).
                    public void handleFirstPage(VideoListPOJO response) {
                        checkResponse(response);

                        if (!TextUtils.isEmpty(response.meta.next)) {
                            nextUrl = response.meta.next;
                            adapter.setFooterVisible(true);
                        } else {//没有下一页了
                            nextUrl = null;
                            adapter.setFooterVisible(false);
                        }
                        // The flag is cleared here as well, so scroll loading works again when
                        // onNewIntent reloads after an earlier loadNextPage ran out of pages and
                        // left the flag set.
                        isLoading = false;

                        if (response.list.size() == 0) {
                            onChildUpdated(2, "(°ㅂ°\u00a0 )没有内容啦");
                        } else {
                            onChildRemoved(1);
                        }
                        adapter.setData(null, null, response.list);
                    }
                });

    }

    /**
     * Throws a RuntimeException for a null response. It is called only from handleFirstPage, so
     * appended pages are not checked.
     */
    private void checkResponse(VideoListPOJO response) {
        if (response == null) throw new RuntimeException("接口数据错误");
    }

    /**
     * isLoading is set first so the scroll listener cannot start a second request. It is cleared
     * in onCompleted or onError (and when a first page arrives), so once nextUrl is empty it stays
     * true and scrolling stops triggering loads.
     */
    private void loadNextPage() {
        isLoading = true;
        if (TextUtils.isEmpty(nextUrl)) {
            showMessage("(°ㅂ°\u00a0 )没有内容啦");
            adapter.setFooterVisible(false);
        } else {
            RequestHelper
                    .request(nextUrl, VideoListPOJO.class)
                    .subscribe(new Subscriber() {
                        @Override
                        public void onNext(Object o) {
                            appendPage((VideoListPOJO) o);
                        }

                        @Override
                        public void onCompleted() {
                            isLoading = false;
                        }

                        @Override
                        public void onError(Throwable e) {
                            // nextUrl is left unchanged and isLoading is cleared, so the next
                            // qualifying scroll retries the same page.
                            adapter.showFooterText(e.getMessage());
                            isLoading = false;
                        }

                        // When the response has no next link, nextUrl becomes null but the footer
                        // stays visible. The next scroll near the end then takes the empty branch
                        // of loadNextPage, which hides the footer, shows the no-content message
                        // and leaves isLoading true.
                        public void appendPage(VideoListPOJO response) {
                            adapter.addItems(response.list);
                            if (!TextUtils.isEmpty(response.meta.next)) {
                                nextUrl = response.meta.next;
                                adapter.setFooterVisible(true);
                            } else {//没有下一页了
                                nextUrl = null;
                            }
                        }
                    });
        }
    }


    private boolean isLoading = false;

    private void initViews() {
        initComponentView((NetErrAndLoadView) findViewById(R.id.netErrAndLoad));

        refreshLayout = (RefreshLayout) findViewById(R.id.mainView);
        // Pull-to-refresh is turned off, so pages load only through intent handling and scrolling.
        refreshLayout.setEnabled(false);
        bindContent(refreshLayout, this);

        adapter = new VideoListAdapter(this);
        // The column count and each position's span both come from the adapter, so the adapter
        // decides how many columns each item occupies.
        gridLayoutManager = new GridLayoutManager(this, adapter.getSpanCount());
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.getSpanSize(position);
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.listContainer);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new GridSpacingDecoration(DisplayUtils.dpToPx(4.0F), 3));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward or zero scrolls are checked. RecyclerView also calls onScrolled
                // with dy 0 after a layout change, so a first page that ends within three
                // positions of the last visible one can start the next load without the user
                // scrolling.
                if (!isLoading && dy >= 0) {
                    int lastVisiblePosition = gridLayoutManager.findLastVisibleItemPosition();
                    int totalItemCount = gridLayoutManager.getItemCount();
                    // Loads when lastVisiblePosition comes within 3 of totalItemCount, e.g. 27 of
                    // 30.
                    if (lastVisiblePosition >= totalItemCount - 3) {
                        loadNextPage();
                    }
                }
            }
        });
    }

    private void initAppBar() {
        appBarLayout = (AppBarLayout) findViewById(R.id.appBar);
        titleView = (TextView) findViewById(R.id.toolbarTitle);
        toolbar = (CompatToolbar) findViewById(R.id.toolbar);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                Log.d(TAG, String.format("verticalOffset %d mToolBar height %d mAppBarLayout %d"
                        , verticalOffset, toolbar.getMeasuredHeight()
                        , MineLikeActivity.this.appBarLayout.getMeasuredHeight()));
                // The title shows when the app bar has nothing to collapse, meaning its height
                // equals the toolbar's, or when it has scrolled up by more than the toolbar
                // height. With a 56px toolbar, an offset of -60 shows the title and -40 hides it.
                if (
                        (
                                MineLikeActivity.this.appBarLayout.getHeight()
                                        == MineLikeActivity.this.toolbar.getHeight()
                        ) || (
                                verticalOffset < -MineLikeActivity.this.toolbar.getMeasuredHeight())) {
                    MineLikeActivity.this.titleView.setVisibility(View.VISIBLE);
                } else {
                    MineLikeActivity.this.titleView.setVisibility(View.GONE);
                }
            }
        });
    }


}
