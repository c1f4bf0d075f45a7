/*
 * Shows a list of VideoEditBean items as icon cells in a RecyclerView and reports taps to a
 * listener by adapter position. Each holder stores itself as its item view's tag, so the one click
 * handler shared by all rows can get back to the holder and its position. Binding only loads the
 * item's icon through the shared ImageLoader with the DISK options.
 */
package com.duanqu.qupaicustomui.editor.custom;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.duanqu.qupai.uil.UILOptions;
import com.duanqu.qupaicustomui.R;
import com.duanqu.qupaicustomui.editor.download.VideoEditBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 自定义Edit特效列表RecyclerView适配器
 */
public class DIYFitlerListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    /**
     * Kept as given, not copied. getItemCount treats null as an empty list, but getItem and
     * onBindViewHolder index into it directly.
     */
    List<VideoEditBean> mList;
    private OnItemClickListener _OnItemClickListener;

    public DIYFitlerListAdapter(List<VideoEditBean> mList) {
        this.mList = mList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.icon_layout_with_text, parent, false);
        DIYItemHolder holder = new DIYItemHolder(view);
        // The adapter is the click listener for every row; onClick relies on the tag that the
        // holder constructor sets.
        holder.itemView.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DIYItemHolder diyItemHolder = (DIYItemHolder) holder;
        // The cast holds because onCreateViewHolder only ever creates DIYItemHolder.
        diyItemHolder.bindItem(mList.get(position));

    }


    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public void onClick(View v) {
        // getAdapterPosition gives the row's current position, or RecyclerView.NO_POSITION (-1) if
        // the row is no longer bound to an adapter position.
        int position = ((RecyclerView.ViewHolder) v.getTag()).getAdapterPosition();
        if (_OnItemClickListener != null) {
            if (!_OnItemClickListener.onItemClick(this, position)) {

            }
        }
    }

    public VideoEditBean getItem(int position) {
        return mList.get(position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        _OnItemClickListener = listener;
    }


    /**
     * Gets the adapter as well as the position, so the receiver can call getItem(position).
     */
    public interface OnItemClickListener {
        boolean onItemClick(DIYFitlerListAdapter adapter, int position);
    }


    class DIYItemHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView text;

        public DIYItemHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.diy_icon);
            text = (TextView) itemView.findViewById(R.id.diy_text);
            // Lets onClick get from the clicked view back to this holder.
            itemView.setTag(this);
        }

        public void bindItem(VideoEditBean item) {

            ImageLoader.getInstance().displayImage(item.icon, image, UILOptions.DISK);

        }
    }
}
