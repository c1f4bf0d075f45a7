/*
 * Shows a pull-to-refresh grid of videos loaded page by page. loadData fetches the first page from
 * url and replaces the adapter's data, and loadMore then follows nextUrl each time a downward
 * scroll reaches the last position. The scroll listener and loadMore share the loading flag, and
 * both loads set nextUrl. Load outcomes go to the host through the child-view callback, and taps
 * are mapped to items through the adapter's getItemAt before they reach the click listeners. The
 * adapter and layout manager exist only after onFinishInflate, so setCategory and setSpanCount
 * must be called after inflation.
 */
package com.jalmelio.video.common.view.videolist;

import aimoxiu.theme.zg.R;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.jalmelio.netlib.request.RequestHelper;
import com.jalmelio.netlib.util.NetworkUtils;
import com.jalmelio.video.common.activity.BaseActivity;
import com.jalmelio.video.common.contract.ChildViewContracts;
import com.jalmelio.video.common.contract.TargetNavigator;
import com.jalmelio.video.common.pojo.VideoListPOJO;
import com.jalmelio.video.common.swipe.RefreshLayout;
import com.jalmelio.video.log.DisplayUtils;
import com.jalmelio.video.log.GestureItemTouchListener;
import com.jalmelio.video.log.LogUtils;
import com.jalmelio.video.presentation.mine.adapter.GridSpacingDecoration;

import rx.Observable;
import rx.Subscriber;

/**
 * 视频列表视图，支持下拉刷新和滑动到底部加载更多
 */
public class VideoListMainView extends RefreshLayout implements ChildViewContracts.ChildViewHost,
        RefreshLayout.RefreshListener {

    private RecyclerView recyclerView;
    private OnItemClickListener clickListener;
    private OnItemLongClickListener longClickListener;
    private VideoListAdapter adapter;
    private GridLayoutManager layoutManager;
    /**
     * url is the first page's address; nextUrl is the next page's address, taken from the last
     * response's meta.
     */
    private String url, nextUrl;
    private boolean loading = false;
    private Context context;
    /**
     * Load handling calls this without a null check, so it must be set before the first load
     * returns.
     */
    private ChildViewContracts.ChildViewListener callback;
    private TargetNavigator presenter;
    private final static String TAG = VideoListMainView.class.getName();

    public VideoListMainView(Context context) {
        this(context, null);
    }

    public VideoListMainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        presenter = BaseActivity.findRouter(context);
    }

    @Override
    public void setOnChildViewListener(ChildViewContracts.ChildViewListener callback) {
        this.callback = callback;
    }

    @Override
    public void notifyChild(int event) {
        // Event 0 reloads the first page without a message; any other event is ignored.
        if (event == 0) loadData(false);
    }

    /**
     * url is stored before loadData reads it, and the span count is applied before the data
     * arrives.
     */
    public void setCategory(String url, int spanCount) {
        this.url = url;
        setSpanCount(spanCount);
        loadData(false);
    }

    public void setSpanCount(int spanCount) {
        // The adapter and the layout manager must hold the same count. The adapter picks its view
        // type and span sizes from it, while the layout manager lays out that many columns. The
        // full notify then rebinds every cell with the new type.
        adapter.setSpanCount(spanCount);
        layoutManager.setSpanCount(spanCount);
        adapter.notifyDataSetChanged();
    }

    public int getSpanCount() {
        return adapter.getSpanCount();
    }

    @Override
    public void onRefresh() {
        // A user refresh passes true, so the outcome is shown as a message on the refresh layout.
        loadData(true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
        initListeners();
    }

    /**
     * 请求数据
     */
    private Observable<VideoListPOJO> requestVideoList(final String url) {
        // A null url yields no request, and loadData then does nothing.
        if (url != null) {
            return RequestHelper.request(url, VideoListPOJO.class);
        }
        return null;
    }

    private void loadData(final boolean withMessage) {
        Log.i("MX", "onInit" + url);
        // With no network, only a user refresh reports it; a quiet load just returns.
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            if (withMessage) {
                refreshWithMessage(false, "网络断掉了 Ծ‸Ծ", 1000);
            }
            return;
        }
        Observable<VideoListPOJO> observable = requestVideoList(url);
        if (observable != null) {
            observable.subscribe(new Subscriber<VideoListPOJO>() {
                @Override
                public void onNext(VideoListPOJO pojo) {
                    handlePojo(pojo);
                }

                @Override
                public void onCompleted() {
                    if (withMessage) {
                        refreshWithMessage(false, "找到了（｡ò ∀ ó｡）", 1000);
                    }
                }

                @Override
                public void onError(Throwable error) {
                    // Without a message, the error goes to the host via onChildUpdated with code
                    // 2, the same code that is used for an empty list.
                    LogUtils.info("MX", "onInit onError: " + error.getMessage());
                    if (withMessage) {
                        refreshWithMessage(false, error.getMessage(), 1000);
                    } else {
                        callback.onChildUpdated(2, error.getMessage());
                    }
                }

                public void handlePojo(VideoListPOJO pojo) {
                    LogUtils.info("MX", "onInit onNext " + pojo.toString());
                    if (pojo != null && pojo.list != null) {
                        // An empty list reports a no-content text to the host with code 2; a
                        // non-empty one calls onChildRemoved with 1.
                        if (pojo.list.size() == 0) {
                            callback.onChildUpdated(2, "(°ㅂ°\u00a0 )没有内容啦");
                        } else {
                            callback.onChildRemoved(1);
                        }
                        // A non-empty meta.next becomes the next page's address; otherwise the
                        // footer is hidden, since no further page is known.
                        if (pojo.meta != null && !TextUtils.isEmpty(pojo.meta.next)) {
                            nextUrl = pojo.meta.next;
                        } else {
                            adapter.setFooterVisible(false);
                        }
                        // setData replaces the list with this page, unlike loadMore, which
                        // appends.
                        adapter.setData(null, null, pojo.list);
                    }
                }
            });
        }
    }

    /**
     * An empty nextUrl ends paging. Otherwise the loading flag blocks repeat requests from the
     * scroll listener until the request completes or fails.
     */
    private void loadMore() {
        if (TextUtils.isEmpty(nextUrl)) {
            adapter.setFooterVisible(false);
        } else {
            // The footer shows loading before the request starts.
            adapter.showLoading();
            loading = true;
            RequestHelper.request(nextUrl, VideoListPOJO.class).subscribe(new Subscriber<VideoListPOJO>() {
                @Override
                public void onNext(VideoListPOJO pojo) {
                    handlePojo(pojo);
                }

                @Override
                public void onCompleted() {
                    loading = false;
                }

                @Override
                public void onError(Throwable error) {
                    // An error ends the request too, so a later scroll asks for the page again.
                    loading = false;
                    adapter.showFooterText(error.getMessage());
                }

                public void handlePojo(VideoListPOJO pojo) {
                    // Appends the page and takes meta.next as the following address; an empty next
                    // hides the footer at the next scroll to the end.
                    adapter.addItems(pojo.list);
                    nextUrl = pojo.meta.next;
                }
            });
        }
    }

    /***
     * 初始化View
     */
    private void initViews() {
        adapter = new VideoListAdapter(context);
        // The layout manager starts with the adapter's span count, and the lookup asks the adapter
        // for each position's span so that items can cover several columns.
        layoutManager = new GridLayoutManager(context, adapter.getSpanCount());
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.getSpanSize(position);
            }
        });
        // listContainer must be in the inflated layout, because initViews runs from
        // onFinishInflate.
        recyclerView = (RecyclerView) findViewById(R.id.listContainer);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        // The spacing is 4 dp, converted to pixels for the current screen.
        GridSpacingDecoration itemDecoration = new GridSpacingDecoration(DisplayUtils.dpToPx(4), 3);
        recyclerView.addItemDecoration(itemDecoration);
    }

    /***
     * 注册监听方法
     */
    private void initListeners() {
        setOnRefreshListener(this);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Skips while a page is loading and on upward scrolls (negative dy), so only
                // downward scrolls near the end fetch more.
                if (loading || dy < 0) return;
                int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                // With 20 positions (0 to 19), loadMore runs once position 19 is visible.
                int totalItemCount = layoutManager.getItemCount();
                // Asks for the next page once the last visible row is the last or the one before it.
                if (lastVisiblePosition >= totalItemCount - 1) {
                    loadMore();
                }
            }
        });

        // touch listener that intercepts nothing
        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView recycleView, MotionEvent e) {
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean unUse) {
            }
        });

        recyclerView.addOnItemTouchListener(new GestureItemTouchListener(context, recyclerView, new GestureItemTouchListener.ItemClickListener() {
            @Override
            public boolean onItemClick(View view, int position) {
                // Maps the tapped position through getItemAt, so footer and out-of-range positions
                // give null and are not forwarded; the listener's result decides whether the tap
                // is consumed.
                Object obj = adapter.getItemAt(position);
                if (clickListener != null && obj != null) {
                    return clickListener.onItemClick(obj);
                }
                return false;
            }

            @Override
            public void onItemLongPress(View view, int position) {
                // Unlike a tap, a long press is forwarded even when getItemAt returns null, and
                // the listener's return value is ignored.
                if (longClickListener != null) {
                    longClickListener.onItemLongClick(adapter.getItemAt(position), position);
                }
            }
        }));
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.longClickListener = listener;
    }

    /**
     * Returning true consumes the tap, so the RecyclerView intercepts that gesture.
     */
    public interface OnItemClickListener {
        boolean onItemClick(Object obj);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(Object obj, int position);
    }
}
