/*
 * The topic tab of the search screen. With no keyword it shows the default topic list through
 * loadData, and otherwise it runs a keyword search. onResume picks between the two based on the
 * last keyword stored, so coming back to the tab repeats the last search. Both paths first check
 * the network and show a state-2 message when it is down. When it is up, they subscribe to a
 * request whose result replaces the adapter's list, shows content or an empty message, and calls
 * the SearchCallback. The tips view shows only for the default list.
 */
package com.jalmelio.video.presentation.search.fragment;

import aimoxiu.theme.zg.R;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jalmelio.netlib.request.RequestHelper;
import com.jalmelio.netlib.util.NetworkUtils;
import com.jalmelio.video.api.SearchApi;
import com.jalmelio.video.common.NetErrAndLoadView;
import com.jalmelio.video.presentation.search.SearchCallback;
import com.jalmelio.video.presentation.search.activity.SearchActivity;
import com.jalmelio.video.presentation.search.adapter.SearchListAdapter;
import com.jalmelio.video.presentation.search.pojo.SearchResultPOJO;

import rx.Subscriber;

public class TopicSearchFragment extends LoadStateFragment {
    private Context context;
    private ListView listView;
    private SearchListAdapter adapter;
    private SearchCallback callback;
    private SearchResultPOJO result;
    private String keyword;
    private TextView tipsView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity is stored here. onCreateView later casts it to SearchActivity, so this
        // fragment must live in one.
        context = getActivity();
    }

    public void setCallback(SearchCallback callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parent = inflater.inflate(R.layout.fragment_topic, container, false);
        // The ListView is the content view itself, so showState hides and shows the list directly.
        bindViews((NetErrAndLoadView) parent.findViewById(R.id.netErrAndLoad), parent.findViewById(R.id.listview));
        tipsView = (TextView) parent.findViewById(R.id.tv_tips);
        adapter = new SearchListAdapter((SearchActivity) context);
        listView = (ListView) parent.findViewById(R.id.listview);
        listView.setAdapter(adapter);
        return parent;
    }

    @Override
    public void onResume() {
        super.onResume();
        // keyword stays empty until search runs with the network up, so the first resume loads the
        // default list.
        if (TextUtils.isEmpty(keyword)) {
            loadData();
        } else {
            search(keyword);
        }
    }

    @Override
    public void search(String keywords) {
        tipsView.setVisibility(View.GONE);
        // When offline, keyword is not stored and the callback is not notified.
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            showState(2, "网络断掉了 Ծ‸Ծ\n点击重试");
        } else {
            // The keyword is stored before the request, so a resume repeats it even if the request
            // fails.
            keyword = keywords;
            // The response is delivered as a plain Object and cast to SearchResultPOJO.
            SearchApi.search("https://search.example/json.php?do=Search.Topic", keywords).subscribe(new Subscriber() {
                @Override
                public void onNext(Object o) {
                    handleResult((SearchResultPOJO) o);
                }

                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    showState(2, e.getMessage());
                    // onSearchFinished runs on both failure and success. setCallback must be called
                    // before a response arrives, and getItem does that.
                    callback.onSearchFinished();
                }

                public void handleResult(final SearchResultPOJO pojo) {
                    TopicSearchFragment.this.result = pojo;
                    // An empty result shows a message. The empty list is still passed on, which
                    // clears rows left from the last query.
                    if (pojo.list.size() == 0) {
                        showState(2, "(°ㅂ°\u00a0 )没有内容啦");
                    } else {
                        showState(1);
                    }
                    adapter.setItems(pojo.list);
                    callback.onSearchFinished();
                }
            });
        }
    }

    public void loadData() {
        // Unlike search, this shows the tips view, which marks the default, unfiltered list.
        tipsView.setVisibility(View.VISIBLE);
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            showState(2, "网络断掉了 Ծ‸Ծ\n点击重试");
        } else {
            // The request goes to the same topic endpoint with no keyword, and the body is parsed
            // as a SearchResultPOJO.
            RequestHelper.request("https://search.example/json.php?do=Search.Topic", SearchResultPOJO.class).subscribe(new Subscriber() {
                @Override
                public void onNext(Object o) {
                    handleResult((SearchResultPOJO) o);
                }

                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    showState(2, e.getMessage());
                    // The callback is notified after a failure here as well, just as in search.
                    callback.onSearchFinished();
                }

                public void handleResult(final SearchResultPOJO pojo) {
                    TopicSearchFragment.this.result = pojo;
                    // Same handling as a keyword result: an empty list shows a message, and in
                    // every case the adapter's rows are replaced.
                    if (pojo.list.size() == 0) {
                        showState(2, "(°ㅂ°\u00a0 )没有内容啦");
                    } else {
                        showState(1);
                    }
                    adapter.setItems(pojo.list);
                    callback.onSearchFinished();
                }
            });
        }

    }
}
