/*
 * Shows one tab of network music as a scrolling list, loading pages from a server and letting the
 * user pick a track to edit. When the host activity is created, the fragment sets up the
 * RecyclerView and calls onInit, which requests the first page from mData.api through
 * RequestHelper's Rx observable. Each response stores its meta.next link in mLoadUrl. The scroll
 * listener then calls onLoadMore near the list end to append further pages, and mIsLoading blocks
 * overlapping requests. setData must be called before onActivityCreated, because onInit reads
 * mData there.
 */
package com.duanqu.qupaicustomui.editor.music.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.duanqu.qupaicustomui.R;
import com.duanqu.qupaicustomui.editor.music.activity.MusicEditActivity;
import com.duanqu.qupaicustomui.editor.music.activity.SelectNetMusicActivity;
import com.duanqu.qupaicustomui.editor.music.adapter.MusicloaderAdapter;
import com.duanqu.qupaicustomui.editor.music.adapter.RecyclerViewClickListener;
import com.duanqu.qupaicustomui.editor.music.pojo.MusicListPOJO;
import com.duanqu.qupaicustomui.editor.music.pojo.MusicPOJO;
import com.duanqu.qupaicustomui.editor.music.pojo.NetMusicPojo;
import com.duanqu.qupaicustomui.editor.music.view.RecyclerViewItemDecoration;
import com.jalmelio.netlib.request.RequestHelper;

import java.io.Serializable;
import java.util.List;

import rx.Subscriber;

public class NetMusicTabFragment extends Fragment {
    private RecyclerView mListContainer;
    private SelectNetMusicActivity mActivity;
    /**
     * URL of the next page, taken from the last response's meta.next; null stops the scroll
     * listener from requesting more.
     */
    private String mLoadUrl;
    private MusicloaderAdapter mAdapter;
    /**
     * True while a page request from onLoadMore is in flight, so scroll events during the request
     * start no duplicate load.
     */
    private boolean mIsLoading;
    private NetMusicPojo.MusicTabPojo mData;
    private LinearLayoutManager    mLayoutManager;
    /**
     * Passed to the host activity's startActivityForResult, so the result arrives at the activity
     * with code 2, not at this fragment.
     */
    private static final int REQUEST_CODE_PICK_MUSIC = 0x02;
    /**
     * Filled from the first page's response; the click handler looks up the tapped item in it by
     * adapter position.
     */
    private List<MusicPOJO> musicInfos;
    public NetMusicTabFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so the root is not attached here and the fragment manager
        // adds it.
        View view=inflater.inflate(R.layout.common_fragment_net_music,null);
        mListContainer=(RecyclerView)view.findViewById(R.id.listContainer);
        return view;
    }

    /**
     * Supplies the tab whose api URL onInit loads; data set after onActivityCreated is not
     * requested.
     */
    public void setData(NetMusicPojo.MusicTabPojo data){
        mData=data;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must be a SelectNetMusicActivity, otherwise this cast throws
        // ClassCastException.
        mActivity=(SelectNetMusicActivity)getActivity();
        mLayoutManager = new LinearLayoutManager(mActivity);
        mAdapter = new MusicloaderAdapter(mActivity);
        mListContainer.setAdapter(mAdapter);
        mListContainer.setLayoutManager(mLayoutManager);
        mListContainer.addItemDecoration(new RecyclerViewItemDecoration(getResources().getDrawable(R.drawable.px_recycler_viewline)));
        mListContainer.addOnItemTouchListener(new RecyclerViewClickListener(mActivity, mListContainer, new RecyclerViewClickListener.OnItemClickListener() {
            @Override
            public boolean onItemClick(final View view, final int position) {
                Intent intent = new Intent(mActivity, MusicEditActivity.class);
                // The tapped item goes to the editor as a Serializable extra, and isLocal=false
                // marks it as a network track.
                intent.putExtra("musicInfo", (Serializable) musicInfos.get(position));
                intent.putExtra("isLocal", false);
                mActivity.startActivityForResult(intent, REQUEST_CODE_PICK_MUSIC);
                return true;
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));

        mListContainer.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView,
                                   int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // load the next page when scrolling down near the end of the list
                if (mLoadUrl != null && !mIsLoading && dy >=0 && (mLayoutManager.findLastVisibleItemPosition() >= mLayoutManager.getItemCount() -3)) {
                    onLoadMore();
                }
            }
        });
        // Runs last so the adapter exists before the first response calls setMusicInfos on it.
        onInit();
    }

    /**
     * Sets the busy flag before checking the URL. The request's onCompleted or onError clears it.
     */
    private void onLoadMore() {
        mIsLoading = true;
        if(TextUtils.isEmpty(mLoadUrl)){
            Toast.makeText(getActivity(),"木有更多了",Toast.LENGTH_SHORT).show();
        }else{
            RequestHelper.request(mLoadUrl, MusicListPOJO.class)
                    .subscribe(new Subscriber<MusicListPOJO>() {
                        @Override
                        public void onCompleted() {
                            mIsLoading = false;
                        }

                        @Override
                        public void onError(Throwable e) {
                            mIsLoading = false;
                            Toast.makeText(getActivity(), e.getMessage(),
                                    Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onNext(MusicListPOJO musicListPOJO) {
                            // Appends rather than replaces, and the next link then overwrites
                            // mLoadUrl for the following scroll.
                            mAdapter.addListData(musicListPOJO.list);
                            if(!TextUtils.isEmpty(musicListPOJO.meta.next)){
                                mLoadUrl=musicListPOJO.meta.next;
                            }else{
                                mLoadUrl=null;
                            }
                        }
                    });
        }
    }

    private void onInit(){
        // With no tab data or no api URL nothing is requested, and mLoadUrl stays null, so
        // scrolling never pages.
        if(mData!=null&&mData.api!=null){
            RequestHelper.request(mData.api, MusicListPOJO.class)
                    .subscribe(new Subscriber<MusicListPOJO>() {
                        @Override
                        public void onCompleted() {
                        }
                        @Override
                        public void onError(Throwable e) {
                            // The empty-string concatenation turns a null error message into the
                            // text "null" rather than passing null to the Toast.
                            Toast.makeText(mActivity, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onNext(MusicListPOJO musicListPOJO) {
                            musicInfos=musicListPOJO.list;
                            // Replaces the adapter's contents with the first page, and musicInfos
                            // shares the same list object.
                            mAdapter.setMusicInfos(musicListPOJO.list);
                            if(!TextUtils.isEmpty(musicListPOJO.meta.next)){
                                mLoadUrl=musicListPOJO.meta.next;
                            }else{
                                mLoadUrl=null;
                            }
                        }
                    });
        }
    }

}
