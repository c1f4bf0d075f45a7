/*
 * Keyword searches go through searchMusic, which replaces the adapter's rows with the first page,
 * keeps that page in mData for row taps, and stores the response's next-page address in mLoadUrl.
 * As the user nears the end of the list, the scroll listener calls onLoadMore, which appends each
 * fetched page and then moves mLoadUrl on, or sets it to null when the server gives no next
 * address. Both requests share mIsLoading, which stops the scroll listener from starting a second
 * page load while one is in flight. The spinner dialog is shown before a search and dismissed when
 * its result or an error arrives.
 */
package com.duanqu.qupaicustomui.editor.music.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.duanqu.qupaicustomui.R;
import com.duanqu.qupaicustomui.editor.music.adapter.MusicloaderAdapter;
import com.duanqu.qupaicustomui.editor.music.adapter.RecyclerViewClickListener;
import com.duanqu.qupaicustomui.editor.music.pojo.MusicListPOJO;
import com.duanqu.qupaicustomui.editor.music.pojo.MusicPOJO;
import com.duanqu.qupaicustomui.editor.music.view.RecyclerViewItemDecoration;
import com.jalmelio.netlib.request.RequestHelper;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;

/**
 * Searches online music by keyword and pages through the results. Tapping a row opens
 * MusicEditActivity, and the song cut there is passed on to this activity's caller.
 */
public class SearchMusicActivity extends AppCompatActivity implements View.OnClickListener {
    private LinearLayoutManager mLayoutManager;
    private MusicloaderAdapter mAdapter;
    private EditText mEdtSearch;
    private TextView mTvSearch;
    private RecyclerView mListContainer;
    private TextView mTvTitle;
    private ImageView mIvBack;
    private List<MusicPOJO> mData;
    /**
     * True from the moment onLoadMore starts until its request completes or fails; the scroll
     * listener checks it before loading another page.
     */
    private boolean mIsLoading;
    private ProgressDialog mLoadingDialog;
    private Context mContext;
    /**
     * Taken from the last response's meta.next; null switches off the scroll-triggered loading.
     */
    private String mLoadUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_music);
        mContext = this;

        // initView must run first, because initData sets the hint on mEdtSearch and that view is
        // only looked up in initView.
        initView();
        initData();
    }

    private void initData() {
        Intent i = getIntent();
        if(i != null && i.getExtras() != null){
            // The extra is read as any object and turned into text with toString, so a non-String
            // value still becomes the hint; a missing, null or empty value leaves the layout's own
            // hint in place.
            Object desc = i.getExtras().get("desc");
            String descStr = desc == null ? null : desc.toString();
            if(!TextUtils.isEmpty(descStr)){
                mEdtSearch.setHint(descStr);
            }
        }
        mLoadingDialog = new ProgressDialog(mContext);
        mLoadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mLoadingDialog.setTitle("加载中...");
        // Cancelable, so the back key can close the spinner.
        mLoadingDialog.setCancelable(true);
    }

    private void initView() {
        mEdtSearch = (EditText) findViewById(R.id.edt_search);
        mTvSearch = (TextView) findViewById(R.id.tv_search);
        mListContainer = (RecyclerView) findViewById(R.id.listContainer);
        mTvTitle = (TextView) findViewById(R.id.title);
        mIvBack = (ImageView) findViewById(R.id.back);

        mTvTitle.setText(getResources().getString(R.string.px_music_online));
        mTvTitle.setVisibility(View.VISIBLE);
        mIvBack.setVisibility(View.VISIBLE);

        mIvBack.setOnClickListener(this);
        mTvSearch.setOnClickListener(this);

        mLayoutManager = new LinearLayoutManager(mContext);
        mAdapter = new MusicloaderAdapter(mContext);

        mListContainer.setAdapter(mAdapter);
        mListContainer.setLayoutManager(mLayoutManager);
        mListContainer.addItemDecoration(new RecyclerViewItemDecoration(getResources().getDrawable(R.drawable.px_recycler_viewline)));

        mListContainer.addOnItemTouchListener(new RecyclerViewClickListener(mContext, mListContainer, new RecyclerViewClickListener.OnItemClickListener() {
            @Override
            public boolean onItemClick(View view, int position) {
                // Online entries are flagged isLocal=false. Request code 2 is not checked in
                // onActivityResult, so a song cut in the editor ends this screen.
                Intent intent = new Intent(mContext, MusicEditActivity.class);
                // The row position indexes mData, the list from the latest searchMusic response.
                intent.putExtra("musicInfo", (Serializable) mData.get(position));
                intent.putExtra("isLocal",false);
                startActivityForResult(intent,2);
                return true;
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
        mListContainer.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // load the next page when scrolling down near the end of the list
                if(null != mLoadUrl && !mIsLoading && (dy >= 0) ) {
                    // Besides downward scrolls, the check above accepts a dy of 0; RecyclerView
                    // also calls onScrolled with zero deltas after a layout pass, so a result list
                    // short enough to fit on screen can start a load without any scrolling.
                    int lastPos = mLayoutManager.findLastVisibleItemPosition();
                    // The next page loads once the last visible position comes within 3 of the item
                    // count. For example, with 20 items, positions 17 and up fire a load.
                    if(lastPos >= mLayoutManager.getItemCount() - 3){
                        onLoadMore();
                    }
                }
            }
        });
        mEdtSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // Only the Enter key's press (not its release too) starts a search. Returning false
                // still lets the EditText handle every key, including Enter.
                if (i == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    String keyword = mEdtSearch.getText().toString();
                    if (TextUtils.isEmpty(keyword)) {
                        Toast.makeText(mContext, "关键词不能为空哦", Toast.LENGTH_SHORT).show();
                    } else {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        // The keyboard is closed only on this Enter path; the search button in
                        // onClick leaves it open.
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        mLoadingDialog.show();
                        searchMusic(keyword);
                    }
                }
                return false;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cut song (RESULT_OK) is forwarded to the caller and this screen then closes; backing
        // out of the editor (result code 100) keeps the results.
        if (resultCode == RESULT_OK) {
            // The editor's result Intent is passed on unchanged as this activity's own result.
            this.setResult(RESULT_OK,data);
            finish();
        }
    }

    private void onLoadMore() {
        // Raised before the request, so later scroll events are ignored until onCompleted or
        // onError clears it.
        mIsLoading = true;
        if (TextUtils.isEmpty(mLoadUrl)) {
            Toast.makeText(mContext, "木有更多了", Toast.LENGTH_SHORT).show();
        } else {
            RequestHelper.request(mLoadUrl, MusicListPOJO.class).subscribe(new Subscriber<MusicListPOJO>() {
                @Override
                public void onCompleted() {
                    mIsLoading = false;
                }

                @Override
                public void onError(Throwable throwable) {
                    mIsLoading = false;
                    Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onNext(MusicListPOJO musicListPOJO) {
                    // Appends to the rows already shown, unlike searchMusic, which replaces them.
                    mAdapter.addListData(musicListPOJO.list);
                    // An empty or null meta.next ends paging, because mLoadUrl becomes null and
                    // the scroll listener stops calling onLoadMore.
                    if (!TextUtils.isEmpty(musicListPOJO.meta.next)) {
                        mLoadUrl = musicListPOJO.meta.next;
                    } else {
                        mLoadUrl = null;
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        // Both checks run on every click, and a view matches at most one of them.
        if(view == mIvBack){
            finish();
        }
        if(view == mTvSearch){
            String keyword = mEdtSearch.getText().toString();
            // Same validation as the Enter-key path in initView, with its own message for an empty
            // keyword.
            if(TextUtils.isEmpty(keyword)){
                Toast.makeText(mContext, "搜索内容不能为空哦", Toast.LENGTH_SHORT).show();
            }else{
                mLoadingDialog.show();
                searchMusic(keyword);
            }
        }
    }

    /**
     * Sends the keyword as the single request parameter "keyword" and shows the first page of
     * results; later pages come from onLoadMore through the stored next-page address.
     */
    private void searchMusic(String kyword) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("keyword", kyword);
        RequestHelper.request("https://music-api.example/tool.php?do=Music.Search", map, MusicListPOJO.class).subscribe(new Subscriber<MusicListPOJO>() {
            @Override
            public void onCompleted() {
                // Clears the paging flag shared with onLoadMore once the search request finishes.
                mIsLoading = false;
            }

            @Override
            public void onError(Throwable throwable) {
                if (mLoadingDialog != null) {
                    mLoadingDialog.dismiss();
                }
                Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(MusicListPOJO musicListPOJO) {
                if (mLoadingDialog != null) {
                    mLoadingDialog.dismiss();
                }
                // mData keeps this first page for row taps, while the adapter holds the rows that
                // are drawn.
                mData = musicListPOJO.list;
                mAdapter.setMusicInfos(musicListPOJO.list);
                if (!TextUtils.isEmpty(musicListPOJO.meta.next)) {
                    mLoadUrl = musicListPOJO.meta.next;
                } else {
                    mLoadUrl = null;
                }
            }
        });
    }
}
