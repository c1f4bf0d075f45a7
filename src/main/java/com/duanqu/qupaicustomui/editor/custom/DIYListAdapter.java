/*
 * Shows downloadable effect resources as icon cells. It can add a leading head cell and a trailing
 * load-more footer, and it drives each item's download through the DownloadManager instance.
 * Tapping a row marks it selected. toggleEvent then checks the manager's cached DownloadInfo and
 * the file on disk, and either starts, resumes or restarts a download, or, when the archive passes
 * the MD5 check and unzips, passes the list index to the click listener. Each DIYItemHolder puts a
 * weak reference to itself on its download's callback, so download events re-run bindItem and
 * update the icon state.
 */
package com.duanqu.qupaicustomui.editor.custom;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.duanqu.qupai.uil.UILOptions;
import com.duanqu.qupaicustomui.R;
import com.duanqu.qupaicustomui.app.QupaiApplication;
import com.duanqu.qupaicustomui.editor.custom.mxdownload.DownloadInfo;
import com.duanqu.qupaicustomui.editor.custom.mxdownload.DownloadManager;
import com.duanqu.qupaicustomui.editor.custom.mxdownload.DownloadState;
import com.duanqu.qupaicustomui.editor.custom.mxdownload.ManagerCallBack;
import com.duanqu.qupaicustomui.editor.custom.mxdownload.RequestCallBack;
import com.duanqu.qupaicustomui.editor.download.VideoEditBean;
import com.duanqu.qupaicustomui.utils.ClickLimitUtils;
import com.duanqu.qupaicustomui.xutils.common.Callback;
import com.duanqu.qupaicustomui.xutils.ex.DbException;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 特效列表RecyclerView适配器
 */
public class DIYListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    /**
     * View types from getItemViewType. TYPE_HEAD and TYPE_ICON use the same layout and holder;
     * TYPE_MORE uses the footer view.
     */
    public static final int TYPE_HEAD = 100;
    public static final int TYPE_ICON = 101;
    public static final int TYPE_MORE = 102;
    List<VideoEditBean> mList;
    private OnItemClickListener _OnItemClickListener;
    /**
     * The head starts off and the footer starts on, so a new adapter over 3 items reports 4 rows.
     */
    boolean enableHead = false;
    boolean enableMore = true;
    // 底部FooterView
    private View footerView;
    /**
     * Adapter position of the last tapped row, counting the head row. It starts at 0, so the first
     * row shows as selected before any tap.
     */
    private int currentPosition;
    // 下载管理器
    DownloadManager mDownloadManager;

    /**
     * Uses the given list without copying it. The context argument is not stored.
     */
    public DIYListAdapter(Context context, List<VideoEditBean> mList) {
        this.mList = mList;
        mDownloadManager = DownloadManager.getInstance();
    }

    public void enableHead(boolean en) {
        enableHead = en;
        // A full refresh is used because turning the head on or off shifts every other row by one.
        notifyDataSetChanged();
    }

    public void enableMore(boolean en) {
        // Only turning the footer off with a non-empty list notifies a removal. getItemCount is
        // read before enableMore changes, so it still counts the footer: with 3 items and no head,
        // the count is 4 and row 3 is removed. Turning the footer on notifies nothing.
        if (en != enableMore && !en && mList != null && mList.size() > 0) {
            notifyItemRemoved(getItemCount() - 1);
        }
        enableMore = en;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == TYPE_HEAD || viewType == TYPE_ICON) { // 列表项
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.icon_layout, parent, false);
            DIYItemHolder dIYItemHolder = new DIYItemHolder(view);
            dIYItemHolder.itemView.setOnClickListener(this);
            holder = dIYItemHolder;
        } else { // 底部的下拉加载
            // The footer view is inflated once and then reused for every LoldMoreHolder.
            if (footerView == null) {
                footerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.loadmore, parent, false);
            }
            holder = new LoldMoreHolder(footerView);
        }
        return holder;
    }

    public static class LoldMoreHolder extends RecyclerView.ViewHolder {

        LoldMoreHolder(View itemView) {
            super(itemView);

        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == TYPE_HEAD || viewType == TYPE_ICON) {
            DIYItemHolder diyItemHolder = (DIYItemHolder) holder;
            // flag is true only for the head row, which gets no bean and instead shows the "默认"
            // label on its icon.
            boolean flag = false;
            if (enableHead && position == 0) {
                flag = true;
            } else {
                // Removes the head offset: with the head on, adapter position 1 maps to list index
                // 0, and Math.max keeps the index from going below 0.
                diyItemHolder.setVideoEditBean(mList.get(enableHead ? Math.max(0, position - 1) : position));
                diyItemHolder.bindItem();
            }

            diyItemHolder.image.setShowLabs(flag, "默认");
            // Compares adapter positions that include the head, the same way onClick stores
            // currentPosition.
            if(position == currentPosition){
                diyItemHolder.image.setIconSelect(true);
            }else{
                diyItemHolder.image.setIconSelect(false);
            }
        }
    }


    @Override
    public int getItemViewType(int position) {
        // The head check comes first, then the footer, otherwise icon. With head and footer on and
        // 2 items the count is 4: row 0 is the head, row 3 the footer, rows 1 and 2 icons. With an
        // empty list and both on, row 0 is the head and row 1 the footer.
        return enableHead && position == 0 ? TYPE_HEAD : enableMore && position == getItemCount() - 1 ? TYPE_MORE : TYPE_ICON;
    }

    @Override
    public int getItemCount() {
        int count = mList == null ? 0 : mList.size();
        count = enableHead ? count + 1 : count;
        if (enableMore) {
            count = count + 1;
        }

        return count;
    }

    @Override
    public void onClick(View v) {
        // Taps are dropped whenever ClickLimitUtils.canClick() returns false.
        if (ClickLimitUtils.canClick()) {
            // The tag is set in the DIYItemHolder constructor. Footer rows get no click listener,
            // so only item rows reach this point.
            RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) v.getTag();
            int position = holder.getAdapterPosition();
            if (_OnItemClickListener != null) {
                // 头部项被点击且已处理时不再继续
                if (enableHead && position == 0 && _OnItemClickListener.onMoreClick()) {
                    return;
                }
                // A head tap that onMoreClick does not handle continues here like any other row.
                // The selection is recorded and every row rebound before the download check, so
                // the tapped row is highlighted even when a download starts instead.
                currentPosition = position;
                notifyDataSetChanged();
                if (enableHead) {
                    // Turns the adapter position into a list index for the listener, the same
                    // mapping as in onBindViewHolder.
                    position = Math.max(0, position - 1);
                }
                // toggleEvent returns true while the resource is not ready, so the listener is
                // called only for a ready resource.
                if (toggleEvent((DIYItemHolder) holder)) return;
                if (!_OnItemClickListener.onItemClick(this, position)) {

                }
            }
        }
    }


    /**
     * 下载的事件处理, 返回false时表示资源已就绪
     */
    private synchronized boolean toggleEvent(DIYItemHolder diyItemHolder) {
        // Stays true unless one of the two ready paths below, a verified and unzipped file, sets
        // it to false. A holder with no bean returns true.
        boolean result = true;
        VideoEditBean bean = diyItemHolder.bean;
        if (bean != null) {
            // Download records are keyed by the bean's resourceUrl.
            DownloadInfo downloadInfo = mDownloadManager.getDownloadInfoFromeCache(bean.resourceUrl);
            if (downloadInfo != null) {
                DownloadState state = downloadInfo.getState();
                switch (state) {

                    case STOPPED:
                        // A paused download is resumed from its existing record.
                        diyItemHolder.resumeDownload(downloadInfo);
                        break;
                    case ERROR:
                        try {
                            // A failed download is dropped, and its partial file deleted, before
                            // starting again from scratch.
                            mDownloadManager.removeDownload(downloadInfo);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        if (bean.path.exists()) {
                            bean.path.delete();
                        }
                        diyItemHolder.startDownload();
                        break;
                    case FINISHED:
                        // A finished download counts only if the file still exists and matches its
                        // MD5. If unzipping fails, a toast is shown and result stays true.
                        if (bean.path.exists() && CustomEditorUtils.checkMd5(bean)) {
                            if (CustomEditorUtils.unzipFiles(bean)) {
                                result = false;
                            } else {
                                Toast.makeText(QupaiApplication.getBaseApplication(), "请检查SD卡存储是否满", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            try {
                                // A finished record whose file is missing or corrupt is discarded
                                // and downloaded again.
                                mDownloadManager.removeDownload(downloadInfo);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                            if (bean.path.exists()) {
                                bean.path.delete();
                            }
                            diyItemHolder.startDownload();
                        }

                        break;
                    // WAITING, STARTED and any other state do nothing, and the method returns
                    // true, so the tap is not passed on while a download is in progress.
                    default:
                        break;
                }
            } else {
                // 没有下载的记录
                if (bean.path.exists() && CustomEditorUtils.checkMd5(bean)) {
                    // 如果文件存在Md5也对得上,
                    if (CustomEditorUtils.unzipFiles(bean)) {
                        // With no record, a file already on disk that verifies is unzipped and
                        // reported to biaojiDownload. If the unzip fails, result stays true and no
                        // toast is shown.
                        mDownloadManager.biaojiDownload(bean);
                        result = false;
                    }
                } else {
                    // A missing or mismatched file with no record starts a new download.
                    diyItemHolder.startDownload();
                }
            }
        }

        return result;
    }

    public VideoEditBean getItem(int position) {
        return mList.get(position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        _OnItemClickListener = listener;
    }


    public interface OnItemClickListener {
        boolean onItemClick(DIYListAdapter adapter, int position);

        boolean onMoreClick();
    }


    /**
     * An inner class so it can reach the adapter's mDownloadManager.
     */
    class DIYItemHolder extends RecyclerView.ViewHolder {
        public IconView image;
        public TextView text;
        /**
         * Set by onBindViewHolder for non-head rows, and read by toggleEvent and the download
         * methods.
         */
        VideoEditBean bean;

        public DIYItemHolder(View itemView) {
            super(itemView);
            image = (IconView) itemView.findViewById(R.id.diy_icon);
            text = (TextView) itemView.findViewById(R.id.diy_text);
            itemView.setTag(this);
        }

        public void setVideoEditBean(VideoEditBean bean) {
            this.bean = bean;
        }

        public synchronized void startDownload() {
            if (bean != null) {
                try {
                    DownloadRequestCallBack callBack = new DownloadRequestCallBack();
                    // Starts with autoResume true and autoRename false. The weak tag is attached
                    // after this call returns, and until then refreshListItem finds no tag and
                    // does nothing.
                    mDownloadManager.startDownload(bean.resourceUrl, bean.videoName, bean.path.getAbsolutePath(), true, false, callBack);
                    callBack.setUserTag(new WeakReference<DIYItemHolder>(this));
                } catch (DbException e) {
                    // A DbException from the manager is shown as a toast.
                    Toast.makeText(QupaiApplication.getBaseApplication(), "添加下载失败", Toast.LENGTH_LONG).show();
                }

            }
        }

        public synchronized void resumeDownload(DownloadInfo downloadInfo) {
            if (bean != null) {
                try {
                    // Points the existing handler's callback at this holder, creating a callback
                    // if there is none. It then restarts the download with the record's url,
                    // label, save path and flags and a new callback.
                    ManagerCallBack managerCallBack = downloadInfo.getHandler();
                    if (managerCallBack != null) {
                        RequestCallBack callBack = managerCallBack.getBaseCallBack();
                        if (callBack == null) {
                            callBack = new DownloadRequestCallBack();
                            managerCallBack.setBaseCallBack(callBack);
                        }
                        callBack.setUserTag(new WeakReference<DIYItemHolder>(this));
                    }


                    DownloadRequestCallBack callBack = new DownloadRequestCallBack();
                    mDownloadManager.startDownload(downloadInfo.getUrl(), downloadInfo.getLabel(), downloadInfo.getFileSavePath(), downloadInfo.isAutoResume(), downloadInfo.isAutoRename(), callBack);
                    callBack.setUserTag(new WeakReference<DIYItemHolder>(this));
                } catch (DbException e) {
                    Toast.makeText(QupaiApplication.getBaseApplication(), "添加下载失败", Toast.LENGTH_LONG).show();
                }

            }
        }

        public void bindItem() {
            if (bean != null) {
                // Re-attaching the weak reference on every bind means that, after recycling,
                // events for this bean refresh the holder now showing it.
                DownloadInfo downloadInfo = mDownloadManager.getDownloadInfoFromeCache(bean.resourceUrl);
                if (downloadInfo != null) {
                    ManagerCallBack managerCallBack = downloadInfo.getHandler();
                    if (managerCallBack != null) {
                        RequestCallBack<File> callBack = managerCallBack.getBaseCallBack();
                        if (callBack == null) {
                            callBack = new DownloadRequestCallBack();
                            managerCallBack.setBaseCallBack(callBack);
                        }
                        callBack.setUserTag(new WeakReference<DIYItemHolder>(this));
                    }
                    // The icon state is read from the manager's cached record, not from callback
                    // arguments.
                    DownloadState state = downloadInfo.getState();
                    if (state != null) {
                        switch (state) {
                            // WAITING falls through and shows Downloading like STARTED.
                            case WAITING:
                                //处于等待
                            case STARTED:
                                //下载开始
                                image.setState(IconView.Downloading);
                                break;
                            case ERROR:
                                //下载失败
                                image.setState(IconView.DownloadFailed);
                                break;
                            case STOPPED:
                                // 停止
                                image.setState(IconView.DownloadPause);
                                break;
                            case FINISHED:
                                // 下载成功
                                image.setState(IconView.SuccessDownload);
                                break;
                            default:
                                // Any other state also shows Downloading. A download with no record
                                // or no state shows NotDownload.
                                image.setState(IconView.Downloading);
                                break;
                        }

                    } else {
                        // A record without a state shows as not downloaded.
                        image.setState(IconView.NotDownload);
                    }
                } else {
                    image.setState(IconView.NotDownload);
                }
                // Clears the previous drawable so a recycled cell does not show the old icon while
                // the new one loads.
                image.setImageDrawable(null);
                // The icon URL goes through TokenInterceptor.toServer before loading with the DISK
                // options.
                ImageLoader.getInstance().displayImage(com.jalmelio.netlib.api.TokenInterceptor.toServer(bean.icon), image, UILOptions.DISK);
                text.setText(bean.getTitle());
            }
        }
    }

    /**
     * 特效下载回调
     */
    private class DownloadRequestCallBack extends RequestCallBack<File> {
        /**
         * Every event below just rebinds the holder, if it is still referenced, and bindItem
         * re-reads the state from the manager.
         */
        private void refreshListItem() {
            if (getUserTag() != null) {
                WeakReference<DIYItemHolder> tag = (WeakReference<DIYItemHolder>) this.getUserTag();
                DIYItemHolder holder = tag.get();
                if (holder != null) {
                    holder.bindItem();
                }
            }
        }

        @Override
        public void onStarted() {
            refreshListItem();

        }

        @Override
        public void onLoading(long total, long current) {
            refreshListItem();

        }

        @Override
        public void onSuccess(File file) {
            refreshListItem();
        }

        @Override
        public void onError(Throwable throwable, boolean isOnCallback) {
            refreshListItem();
        }

        @Override
        public void onCancelled(Callback.CancelledException e) {
            refreshListItem();
        }

        @Override
        public void onWaiting() {
            refreshListItem();
        }
    }

}
