/*
 * The user tab of the search screen, built like the topic tab but pointed at the user endpoint.
 * When no keyword is stored, onResume loads a default user list. Otherwise it repeats the last
 * keyword search. Each request first checks the network and shows a state-2 message when offline.
 * A response replaces the adapter's rows, shows content or an empty message, and notifies the
 * SearchCallback. A failure shows its message in state 2 and also notifies the callback.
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

public class UserSearchFragment extends LoadStateFragment {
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
        // The activity is kept here and cast to SearchActivity when the adapter is created, so the
        // host must be a SearchActivity.
        context = getActivity();
    }

    public void setCallback(SearchCallback callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View userRoot = inflater.inflate(R.layout.fragment_topic, container, false);
        // Both tabs inflate the same layout. The list doubles as the content view that showState
        // toggles.
        bindViews((NetErrAndLoadView) userRoot.findViewById(R.id.netErrAndLoad), userRoot.findViewById(R.id.listview));
        tipsView = (TextView) userRoot.findViewById(R.id.tv_tips);
        adapter = new SearchListAdapter((SearchActivity) context);
        listView = (ListView) userRoot.findViewById(R.id.listview);
        listView.setAdapter(adapter);
        return userRoot;
    }

    @Override
    public void onResume() {
        super.onResume();
        // An empty keyword means no online search has been started yet, so the default list is
        // fetched.
        if (TextUtils.isEmpty(keyword)) {
            loadData();
        } else {
            search(keyword);
        }

    }


    @Override
    public void search(String keywords) {
        // Hidden for keyword results. Only loadData shows the tips.
        tipsView. setVisibility(View.GONE);
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            // When offline, the keyword stays unchanged and the callback is not called.
            showState(2, "网络断掉了 Ծ‸Ծ\n点击重试");
        } else {
            // Stored before the request starts, so a later resume repeats this query whether or
            // not it succeeds.
            keyword = keywords;
            // The user endpoint is queried with the keyword, and each item returned is cast to
            // SearchResultPOJO.
            SearchApi.search("https://search.example/json.php?do=Search.User", keywords).subscribe(new Subscriber() {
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
                    // The exception's own message is shown with the no-data image, not through the
                    // network-error state 3.
                    showState(2, e.getMessage());
                    callback.onSearchFinished();
                }

                public void handleResult(final SearchResultPOJO pojo) {
                    UserSearchFragment.this.result = pojo;
                    // Zero users shows the empty message, but the empty list still replaces the
                    // old rows below.
                    if (pojo.list.size() == 0) {
                        showState(2, "(°ㅂ°\u00a0 )没有内容啦");
                    } else {
                        showState(1);
                    }
                    adapter.setItems(pojo.list);
                    // onSearchFinished runs after every response, so setCallback has to happen
                    // before the request finishes.
                    callback.onSearchFinished();
                }
            });
        }

    }

    public void loadData() {
        // Shows the tips view for the default list, unlike a keyword search.
        tipsView.setVisibility(View.VISIBLE);
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            showState(2, "网络断掉了 Ծ‸Ծ\n点击重试");
        } else {
            // Fetches the user endpoint with no keyword and parses the body as a SearchResultPOJO.
            RequestHelper.request("https://search.example/json.php?do=Search.User", SearchResultPOJO.class).subscribe(new Subscriber() {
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
                    // The callback runs even when the request fails, so the caller always gets a
                    // finish signal.
                    callback.onSearchFinished();
                }

                public void handleResult(final SearchResultPOJO pojo) {
                    UserSearchFragment.this.result = pojo;
                    // An empty result shows a message, and any other result shows the list. Either
                    // way the adapter then gets the new rows.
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
