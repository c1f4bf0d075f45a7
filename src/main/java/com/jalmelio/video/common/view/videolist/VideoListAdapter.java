/*
 * Binds video list items into grid cells for a recycler adapter whose base class holds the items,
 * a prefix offset, extra card entities, a footer and a navigation callback. Each position is
 * mapped into the item list by subtracting prefixCount, and that same mapping drives span size,
 * binding and lookup by position. Binding sets a fixed-size cover image and a picture badge, and
 * when possible a click that forwards the cover and the item to the callback.
 */
package com.jalmelio.video.common.view.videolist;

import aimoxiu.theme.zg.R;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.duanqu.qupaicustomui.editor.custom.blur.UniversalImageView;
import com.google.gson.Gson;
import com.jalmelio.video.common.pojo.VideoListPOJO;
import com.jalmelio.video.common.view.adapter.CardRecyclerAdapter;
import com.jalmelio.video.log.LogUtils;

/**
 * Adapter for the video list grid
 */
public class VideoListAdapter extends CardRecyclerAdapter<VideoListPOJO.VideoListItem> {

    public final int columnSpan = 4;
    private static String TAG = VideoListAdapter.class.getName();

    public VideoListAdapter(Context context) {
        super(context);
    }

    @Override
    protected View createItemView(ViewGroup parent, int viewType) {
        // Inflated without a parent; the RecyclerView attaches the view itself.
        return LayoutInflater.from(context).inflate(R.layout.px_video_list_item, null);
    }

    @Override
    protected int getItemSpan(int position) {
        // Position 5 with a prefixCount of 2 reads items[3]; the span comes from that item's
        // getSpan with 1 as its argument.
        return items.get(position - prefixCount).getSpan(1);
    }

    @Override
    protected int getCustomViewType(int position) {
        // A one-column grid gets view type 4 and any wider grid gets type 1, so changing the span
        // count needs a full rebind.
        return getSpanCount() == 1 ? 4 : 1;
    }

    public Object getItemAt(int position) {
        Object o = null;
        // Returns null past the end, or on the footer row, which is the last position while
        // showFooter is set.
        if (position > getItemCount() || (showFooter && position == getItemCount() - 1)) {
            return o;
        }
        // Positions below cardCount come from entities; later ones come from items, or give null
        // when the offset index is out of range.
        if (position < cardCount) {
            o = entities.get(position);
        } else {
            if (items != null && items.size() > position - prefixCount) {
                o = items.get(position - prefixCount);
            }
        }
        return o;
    }

    @Override
    protected void bindItemView(final CardViewHolder holder, int position) {
        final VideoListPOJO.VideoListItem item = items.get(position - prefixCount);
        LogUtils.debug(TAG, new Gson().toJson(item));
        UniversalImageView view = (UniversalImageView) holder.itemView.findViewById(R.id.mine_video_bg);
        // The cover size is overwritten with 320 by 320 before setData reads it.
        item.cover.height = 320;
        item.cover.width = 320;
        try {
            // A colour that fails to parse is ignored, which leaves the background as it was.
            view.setBackgroundColor(Color.parseColor("#" + item.cover.color));
        } catch (Exception e) {
        }
        view.setData(item.cover);

        ImageView logoImage = (ImageView) holder.itemView.findViewById(R.id.mine_video_picture_logo);
        if (item.operation != null && "Picture".equals(item.operation)) {
            logoImage.setVisibility(View.VISIBLE);
        } else {
            logoImage.setVisibility(View.GONE);
        }

        // A click handler is attached only when the item has a target and a callback is set;
        // otherwise an earlier bind's handler is cleared.
        if (item.isTargetAvailable() && callback != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The bundle goes to the callback before navigateToTarget is called with the
                    // item.
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("video", item.cover);
                    callback.navigateWithBundle(bundle);
                    callback.navigateToTarget(item);
                }
            });
        } else {
            view.setOnClickListener(null);
        }
    }
}
