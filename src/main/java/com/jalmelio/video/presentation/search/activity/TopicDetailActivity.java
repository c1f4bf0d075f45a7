/*
 * Shows a topic page: a header with a name, a count text and a blurred cover image, above a
 * three-column staggered grid of items fetched page by page. The first request uses the "url"
 * extra of the launching Intent. Each response's meta.next becomes nextUrl, which the scroll
 * listener follows through loadMore to append further pages. The loading flag keeps one load-more
 * request in flight at a time. An AppBarLayout offset listener swaps the toolbar's title and back
 * icon as the header collapses.
 */
package com.jalmelio.video.presentation.search.activity;

import aimoxiu.theme.zg.R;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.duanqu.qupaicustomui.editor.custom.blur.UniversalImageView;
import com.jalmelio.netlib.request.RequestHelper;
import com.jalmelio.video.common.activity.BaseActivity;
import com.jalmelio.video.common.view.appbar.CompatToolbar;
import com.jalmelio.video.presentation.search.adapter.OnRcvScrollListener;
import com.jalmelio.video.presentation.search.adapter.TopicRecommendAdapter;
import com.jalmelio.video.presentation.search.pojo.TopicDetailPOJO;

import rx.Subscriber;

public class TopicDetailActivity extends BaseActivity{

    private Context context;
    private StaggeredGridLayoutManager layoutManager;
    private RecyclerView listView;
    private ProgressDialog progressDialog;
    private TopicRecommendAdapter adapter;
    /**
     * URL of the next page to fetch; null once a response carries no next link, which loadMore
     * treats as the end.
     */
    private String nextUrl;
    private TextView nameView;
    private UniversalImageView thumbView;
    /**
     * Latest response page. Load-more responses also replace it, though only the first load
     * rebinds the header from it.
     */
    private TopicDetailPOJO topic;
    private TextView countView;
    /**
     * True from the start of a load-more until its response or error arrives; blocks further
     * onLoadMore fetches.
     */
    private boolean loading ;
    private UniversalImageView headerBgView;
    private AppBarLayout appBar;
    private CompatToolbar toolbar;
    private TextView toolbarTitleView;
    private RelativeLayout headerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setPageName("/topicDetail/");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_detail);
        context = this;
        initViews();
        loadData();
    }


    private void initViews() {

        // backIcon is shown while the header is collapsed, backIconNormal while it is expanded.
        final Drawable backIcon = getResources().getDrawable(R.drawable.common_tm_icon_back);
        final Drawable backIconNormal = getResources().getDrawable(R.mipmap.px_mine_home_back_normal);
        countView = (TextView) findViewById(R.id.tvCount);
        nameView = (TextView) findViewById(R.id.tvName);
        thumbView = (UniversalImageView) findViewById(R.id.ivThumb);
        headerBgView = (UniversalImageView) findViewById(R.id.header_bg);
        headerView = (RelativeLayout) findViewById(R.id.headerView);
        adapter = new TopicRecommendAdapter(context);
        listView = (RecyclerView) findViewById(R.id.listView);
        layoutManager = new StaggeredGridLayoutManager(3,
                StaggeredGridLayoutManager.VERTICAL);
        listView.setLayoutManager(layoutManager);
        listView.setAdapter(adapter);
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("loading....");

        toolbar = (CompatToolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbarTitleView = (TextView) findViewById(R.id.toolbarTitle);
        appBar = (AppBarLayout) findViewById(R.id.appBar);
        // Show the toolbar title and dark back icon once the header is collapsed
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {


            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset is 0 when fully expanded and grows negative as the bar collapses.
                // With a 168-pixel toolbar, an offset of -200 shows the title, and -100 hides it.
                // A bar as short as the toolbar with the header gone also counts as collapsed.
                if ((appBar.getHeight() == toolbar.getHeight() && headerView.getVisibility() == View.GONE) || verticalOffset < -toolbar.getMeasuredHeight()) {
                    toolbarTitleView.setVisibility(View.VISIBLE);
                    // Compares by reference so setNavigationIcon runs only when the held icon
                    // differs, not on every offset callback.
                    if (toolbar.getNavigationIcon() != backIcon) {
                        toolbar.setNavigationIcon(backIcon);
                    }
                } else {
                    toolbarTitleView.setVisibility(View.GONE);
                    if (toolbar.getNavigationIcon() != backIconNormal) {
                        toolbar.setNavigationIcon(backIconNormal);
                    }
                }
            }
        });
    }

    private void loadData() {
        Intent intent = getIntent();
        // nextUrl takes the "url" extra only when the Intent carries extras.
        if (intent != null && intent.getExtras() != null) {
            nextUrl = intent.getExtras().getString("url");
        }
        // The dialog stays up until the first page answers or fails.
        progressDialog.show();
        // A raw Subscriber, so onNext receives Object and casts it to TopicDetailPOJO.
        RequestHelper.request(nextUrl, TopicDetailPOJO.class).subscribe(new Subscriber() {


            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onNext(Object o) {
                handleResponse((TopicDetailPOJO) o);
            }

            public void handleResponse(TopicDetailPOJO page) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                topic = page;
                // The first page replaces the grid contents; later pages append through addItems.
                adapter.setItems(page.list);
                // A null or empty next link clears nextUrl, ending paging.
                if (!TextUtils.isEmpty(page.meta.next)) {
                    nextUrl = page.meta.next;
                } else {
                    nextUrl = null;
                }
                // Runs after topic is assigned, since bindHeader reads it.
                bindHeader();
            }

        });
        // Registered as soon as the first request is sent, without waiting for its result. A fetch
        // starts only when loading is false.
        listView.setOnScrollListener(new OnRcvScrollListener(){
            @Override
            public void onLoadMore() {
                super.onLoadMore();
                if(!loading){
                    loadMore();
                    loading = true;
                }
            }
        });
    }

    /**
     * Puts the header name in both the toolbar title and the name view, falling back to a fixed
     * toolbar title when the name is empty. The first item's cover URL becomes the blurred
     * background and the circular thumbnail. Both images are left unset when the list is empty or
     * that cover has no URL.
     */
    private void bindHeader() {
        if (!TextUtils.isEmpty(topic.header.name)) {
            toolbarTitleView.setText(topic.header.name);
            nameView.setText(topic.header.name);

        } else {
            toolbarTitleView.setText("兴趣站");
        }
        // The header's title field is what fills the count view.
        countView.setText(topic.header.title);
        if(topic.list != null && topic.list.size() > 0 && topic.list.get(0) != null) {

            if (topic.list.get(0).cover != null && !TextUtils.isEmpty(topic.list.get(0).cover.url)) {

                headerBgView.setImageUrl(topic.list.get(0).cover.url);
                headerBgView.setImageBlur();
                thumbView.setAsCircle(true);
                thumbView.setImageUrl(topic.list.get(0).cover.url);
            }
        }

    }

    private void loadMore() {


        loading = true;
        // Without a next URL, only a toast is shown and no request is sent.
        if(TextUtils.isEmpty(nextUrl)){

            Toast.makeText(context,"木有更多了",Toast.LENGTH_SHORT).show();
        }else {
            RequestHelper.request(nextUrl, TopicDetailPOJO.class).subscribe(new Subscriber() {


                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    // Cleared on failure so a later scroll end can retry.
                    loading = false;
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }

                @Override
                public void onNext(Object o) {
                    handleResponse((TopicDetailPOJO) o);
                }

                public void handleResponse(TopicDetailPOJO page) {
                    // Cleared on an answer or a failure, so the next scroll end can fetch again.
                    loading = false;
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // The header is not rebound here, so it keeps the first page's data.
                    topic = page;
                    adapter.addItems(page.list);
                    if (!TextUtils.isEmpty(page.meta.next)) {
                        nextUrl = page.meta.next;
                    } else {
                        nextUrl = null;
                    }
                }

            });
        }
    }
}
