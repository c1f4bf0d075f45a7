/*
 * Shows a pull-to-refresh, paged list of users. fetchFriends requests url, gives the first page to
 * the adapter and records the next-page URL from the response meta. It reports an empty or failed
 * result to the state listener with code 2, and a successful one with onChildRemoved(1). Scrolling
 * down to the last item calls loadMore, which appends the next page while the loadingMore flag
 * blocks overlapping loads. A first-page request starts on setRequest or when notifyChild receives
 * event 0.
 */
package com.jalmelio.video.presentation.mine.view;

import aimoxiu.theme.zg.R;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Toast;

import com.jalmelio.netlib.request.RequestHelper;
import com.jalmelio.video.common.contract.ChildViewContracts;
import com.jalmelio.video.common.swipe.RefreshLayout;
import com.jalmelio.video.common.view.adapter.DividerItemDecoration;
import com.jalmelio.video.log.LogUtils;
import com.jalmelio.video.presentation.mine.adapter.FriendsListAdapter;
import com.jalmelio.video.presentation.mine.pojo.MineFriendsListPOJO;

import rx.Subscriber;

public class MineFriendsMainView extends RefreshLayout implements  ChildViewContracts.ChildViewHost, RefreshLayout.RefreshListener{
    private Context context;

    private FriendsListAdapter adapter;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;

    /**
     * Address of the first page; set by setRequest and read by fetchFriends and loadMore.
     */
    private String url;
    private String title;

    private ChildViewContracts.ChildViewListener stateListener;

    /**
     * Next-page URL from the latest response's meta; null or empty means loadMore has nothing to
     * fetch.
     */
    private String nextUrl;
    private boolean loadingMore = false;

    private static String TAG = MineFriendsMainView.class.getName();

    public MineFriendsMainView(Context context) {
        this(context, null);
    }

    public MineFriendsMainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        initAdapter();
        initScrollListener();
    }

    @Override
    public void setOnChildViewListener(ChildViewContracts.ChildViewListener listener) {
        this.stateListener = listener;
    }

    @Override
    public void notifyChild(int event) {
        // Only event 0 starts a fetch, and that fetch uses whatever url holds at that moment.
        if (event == 0){//init
            fetchFriends();
        }
    }

    public void setRequest (String title, String url){
        this.title = title;
        // Fields are assigned first because fetchFriends reads url.
        this.url = url;
        fetchFriends();
    }

    private void fetchFriends (){
        Log.i("MX", "url:" + url);
        // The raw Subscriber delivers Object, so onNext casts to the POJO class passed to the
        // request.
        RequestHelper.request(url, MineFriendsListPOJO.class).subscribe(new Subscriber() {
            @Override
            public void onNext (Object object) {
                handleResult((MineFriendsListPOJO) object);
            }

            @Override
            public void onCompleted() {
                LogUtils.debug(TAG, "onInit onCompleted");

            }

            @Override
            public void onError(Throwable e) {
                LogUtils.debug(TAG, "onInit onError:" + e.getMessage());
                if (stateListener != null){
                    stateListener.onChildUpdated(2, e.getMessage());
                }
            }

            public void handleResult(MineFriendsListPOJO friendsListPOJO){
                LogUtils.info(TAG, "onNext:" + friendsListPOJO.toString());
                if (stateListener != null){
                    // An empty first page is shown as the no-data tip with code 2, and the adapter
                    // is not given the list.
                    if (null == friendsListPOJO || friendsListPOJO.list == null || friendsListPOJO.list.size() == 0){
                        stateListener.onChildUpdated(2,
                                context.getResources().getString(R.string.tm_page_no_data_tips));
                        return;
                    }

                    // Code 1 is reported only once the page has items, before they reach the
                    // adapter.
                    stateListener.onChildRemoved(1);
                }
                adapter.setData(friendsListPOJO.list);
                if (friendsListPOJO.meta != null){
                    // Recording meta.next here is what lets loadMore continue from this page;
                    // without meta the earlier nextUrl is kept.
                    nextUrl = friendsListPOJO.meta.next;
                }
            }
        });
    }

    /**
     * Same request as fetchFriends, but it always enables the adapter footer, picks the footer
     * text by whether the page is empty, and calls onChildRemoved(1) on completion rather than
     * when data arrives.
     */
    private void getThemeDownUsers(){
        RequestHelper.request(url, MineFriendsListPOJO.class).subscribe(new Subscriber() {
            @Override
            public void onNext(Object object) {
                handleResult((MineFriendsListPOJO) object);
            }

            @Override
            public void onCompleted() {
                LogUtils.debug(TAG, "onInit onCompleted");
                if (stateListener != null){
                    stateListener.onChildRemoved(1);
                }
            }

            @Override
            public void onError(Throwable e) {
                LogUtils.debug(TAG, "onInit onError:" + e.getMessage());
                if (stateListener != null){
                    stateListener.onChildUpdated(2, e.getMessage());
                }
            }

            public void handleResult(MineFriendsListPOJO friendsListPOJO){
                adapter.setFooterEnabled(true);
                if (friendsListPOJO.list == null || friendsListPOJO.list.size() == 0){
                    adapter.setFooterMessage("啊哦，下载的小伙伴没有登录，看不到啦");
                } else {
                    adapter.setFooterMessage("其余下载小伙伴还未登录");
                }
                adapter.setData(friendsListPOJO.list);
                if (friendsListPOJO.meta != null){
                    nextUrl = friendsListPOJO.meta.next;
                }
            }
        });
    }

    private void loadMore(){
        // With no next page nothing is requested; the only feedback is a toast, shown just for
        // URLs containing ViewUser.
        if (TextUtils.isEmpty(nextUrl)){
            if (!TextUtils.isEmpty(url)){
                if (url.contains("ViewUser")){
                    Toast.makeText(context, "只显示最近100名登录的小伙伴哦~", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            // The footer is reset before the request so it does not still show text from an
            // earlier load or error.
            adapter.resetFooter();
            // Set before the request so scroll events cannot start a second load; onCompleted or
            // onError clears it.
            loadingMore = true;
            RequestHelper.request(nextUrl, MineFriendsListPOJO.class).subscribe(new Subscriber() {
                @Override
                public void onNext(Object object) {
                    handleMore((MineFriendsListPOJO) object);
                }

                @Override
                public void onCompleted() {
                    loadingMore = false;
                }

                @Override
                public void onError(Throwable e) {
                    // A failure puts the error text in the footer and clears the flag, so a later
                    // scroll can try again.
                    adapter.setFooterMessage(e.getMessage());
                    loadingMore = false;
                }

                public void handleMore(MineFriendsListPOJO pojo){
                    // Appends the page and advances nextUrl; a response whose meta.next is empty
                    // ends paging.
                    adapter.addData(pojo.list);
                    nextUrl = pojo.meta.next;
                    adapter.setFooterEnabled(true);
                    adapter.setFooterMessage("其余下载小伙伴还未登录");
                }
            });
        }
    }

    @Override
    public void onRefresh() {
        // Pulling to refresh requests no data here; it only calls refreshWithMessage.
        refreshWithMessage(false, "找到了（｡ò ∀ ó｡）", 500);
    }

    /*
        RecycleView
     */
    private void initAdapter(){
        // Looks up listContainer, so it has to run after inflation, from onFinishInflate.
        adapter = new FriendsListAdapter(context);
        layoutManager = new LinearLayoutManager(context);
        recyclerView = (RecyclerView) findViewById(R.id.listContainer);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL));
    }

    private void initScrollListener(){

        // The view registers itself, so onRefresh above receives pull-to-refresh events.
        this.setOnRefreshListener(this);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if(loadingMore){
                    return;
                }

                // Upward scrolls (negative dy) never trigger paging.
                if(dy<0){
                    return;
                }

                // Triggers when the last visible position is at least the item count - 1, e.g.
                // with 20 items any position of 19 or more.
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                if (lastVisibleItemPosition >= layoutManager.getItemCount() - 1){
                    loadMore();
                    return;
                }

            }
        });
    }
}
