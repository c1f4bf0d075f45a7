/*
 * Hosts a two-column staggered list inside a refresh layout. setCategory stores the channel url
 * and dataType and makes the first load. A pull to refresh, onShow or event 0 reloads the first
 * page and passes it to the adapter's setData. Scrolling down to the last item appends the page at
 * nextUrl. The callback must be set before any load that reports without a message.
 */
package com.jalmelio.video.common.view;

import aimoxiu.theme.zg.R;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.jalmelio.netlib.request.RequestHelper;
import com.jalmelio.netlib.util.NetworkUtils;
import com.jalmelio.video.card.pojo.HomeCardPOJO;
import com.jalmelio.video.common.contract.ChildViewContracts;
import com.jalmelio.video.common.pojo.StaggeredPOJO;
import com.jalmelio.video.common.swipe.RefreshLayout;
import com.jalmelio.video.common.view.adapter.StaggeredCardAdapter;
import com.jalmelio.video.log.LogUtils;

import java.util.ArrayList;

import rx.Subscriber;

/**
 * A channel's staggered feed: pull to refresh, and the next page (meta.next) when the list is
 * scrolled to its end. The channel's dataType (11 feed, 12 follow, 13 local) picks the item layout.
 */
public class StaggeredMainView extends RefreshLayout implements ChildViewContracts.ChildViewHost,
        RefreshLayout.RefreshListener {

    private final static String TAG = StaggeredMainView.class.getName();
    private RecyclerView recyclerView;
    private StaggeredCardAdapter adapter;
    private StaggeredGridLayoutManager layoutManager;
    private ChildViewContracts.ChildViewListener callback;
    private String url, nextUrl;
    private int dataType;
    /**
     * Set while a next-page request runs, so onScrolled starts no second one.
     */
    private boolean loading = false;

    public StaggeredMainView(Context context) {
        this(context, null);
    }

    public StaggeredMainView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        adapter = new StaggeredCardAdapter(getContext());
        // Kept equal to the layout manager's two columns.
        adapter.setSpanCount(2);
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView = (RecyclerView) findViewById(R.id.listContainer);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        setOnRefreshListener(this);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Upward scrolls never page. A dy of 0, as after a layout pass, still checks, so a
                // short list whose last item is visible loads more at once.
                if (loading || dy < 0) return;
                int last = 0;
                // Each column reports its own last visible position, and the largest is taken.
                // With columns at 18 and 19 and 20 items, 19 >= 19, so the next page loads.
                for (int position : layoutManager.findLastVisibleItemPositions(null)) {
                    last = Math.max(last, position);
                }
                if (last >= layoutManager.getItemCount() - 1) {
                    loadMore();
                }
            }
        });
    }

    @Override
    public void setOnChildViewListener(ChildViewContracts.ChildViewListener listener) {
        this.callback = listener;
    }

    @Override
    public void notifyChild(int event) {
        if (event == 0) loadData(false);
    }

    public void setCategory(String url, int dataType) {
        this.url = url;
        this.dataType = dataType;
        loadData(false);
    }

    /**
     * Shown again (its tab tapped): back to the top and refreshed with the header open.
     */
    public void onShow() {
        recyclerView.scrollToPosition(0);
        setRefreshing(true);
        loadData(true);
    }

    @Override
    public void onRefresh() {
        loadData(true);
    }

    /**
     * With withMessage the outcome shows in the refresh header; without it, in the load view of
     * the fragment through callback (2 empty, 3 network error).
     */
    private void loadData(final boolean withMessage) {
        // Without a network nothing is requested, and nextUrl and the adapter keep what they had.
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            if (withMessage) {
                refreshWithMessage(false, "网络断掉了 \u053e\u2038\u053e", 1000);
            } else {
                callback.onChildUpdated(3, null);
            }
            return;
        }
        RequestHelper.request(url, StaggeredPOJO.class).subscribe(new Subscriber<StaggeredPOJO>() {
            @Override
            public void onNext(StaggeredPOJO pojo) {
                boolean empty = pojo.list == null || pojo.list.isEmpty();
                // The reply counts as empty only when both list and cards are empty; cards alone
                // count as content. Either way the data still reaches setData.
                if (empty && (pojo.cards == null || pojo.cards.isEmpty())) {
                    callback.onChildUpdated(2, "(°ㅂ°\u00a0 )没有内容啦");
                } else {
                    callback.onChildUpdated(1, null);
                }
                // A missing meta or next link ends paging, since loadMore returns at once while
                // nextUrl is empty.
                nextUrl = pojo.meta != null ? pojo.meta.next : null;
                adapter.setData(pojo.cards, pojo.listHeader, withType(pojo.list));
            }

            @Override
            public void onCompleted() {
                // The success text shows only once the stream completes, after onNext has handled
                // the data.
                if (withMessage) {
                    refreshWithMessage(false, "找到了（｡ò ∀ ó｡）", 1000);
                }
            }

            @Override
            public void onError(Throwable error) {
                LogUtils.info(TAG, "loadData onError: " + error.getMessage());
                if (withMessage) {
                    refreshWithMessage(false, error.getMessage(), 1000);
                } else {
                    callback.onChildUpdated(3, error);
                }
            }
        });
    }

    private void loadMore() {
        // On failure nextUrl stays as it was, so the next scroll to the end asks for the same page
        // again.
        if (TextUtils.isEmpty(nextUrl)) {
            return;
        }
        // Set before subscribing and cleared in both onCompleted and onError.
        loading = true;
        RequestHelper.request(nextUrl, StaggeredPOJO.class).subscribe(new Subscriber<StaggeredPOJO>() {
            @Override
            public void onNext(StaggeredPOJO pojo) {
                nextUrl = pojo.meta != null ? pojo.meta.next : null;
                // A null list adds nothing, but nextUrl has already moved on.
                if (pojo.list != null) {
                    adapter.addItems(withType(pojo.list));
                }
            }

            @Override
            public void onCompleted() {
                loading = false;
            }

            @Override
            public void onError(Throwable error) {
                LogUtils.info(TAG, "loadMore onError: " + error.getMessage());
                loading = false;
            }
        });
    }

    /**
     * Items take the channel's dataType as their view type (StaggeredCardAdapter's TYPE_FEED,
     * TYPE_FOLLOW or TYPE_LOCAL).
     */
    private ArrayList<HomeCardPOJO> withType(ArrayList<HomeCardPOJO> list) {
        // The adapter always gets a list from here, never null.
        if (list == null) {
            return new ArrayList<HomeCardPOJO>();
        }
        // A dataType of 0 or below, which is the value before setCategory, leaves each item's own
        // showType as it is.
        if (dataType > 0) {
            for (HomeCardPOJO item : list) {
                item.showType = dataType;
            }
        }
        return list;
    }
}
