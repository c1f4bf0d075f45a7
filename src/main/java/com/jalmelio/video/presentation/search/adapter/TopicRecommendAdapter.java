/*
 * A RecyclerView adapter that shows each TopicItemPOJO's cover as a square image sized for three
 * per screen width. A tap sends a bundle holding the cover to the TargetNavigator, then sends the
 * item itself. The navigator is the constructor's context, when that context implements the
 * interface. setItems replaces the list and addItems appends to it, and both redraw everything.
 */
package com.jalmelio.video.presentation.search.adapter;

import aimoxiu.theme.zg.R;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalmelio.photopickerlib.image.UniversalImageView;
import com.jalmelio.video.common.contract.TargetNavigator;
import com.jalmelio.video.log.DisplayUtils;
import com.jalmelio.video.presentation.search.pojo.TopicItemPOJO;

import java.util.List;


public class TopicRecommendAdapter extends RecyclerView.Adapter {
    /**
     * This field is static, so all instances share it. The most recent constructor call decides
     * which context every adapter inflates with.
     */
    private static Context context;
    private static final String TAG = TopicRecommendAdapter.class.getName();
    private List<TopicItemPOJO> items;
    private TargetNavigator clickListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder always returns an ImageViewHolder.
        bindHolder((ImageViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public TopicRecommendAdapter(Context context) {
        this.context = context;
        // clickListener stays null when the context does not implement TargetNavigator.
        if (context instanceof TargetNavigator) {
            clickListener = (TargetNavigator) context;
        }

    }

    public ImageViewHolder createHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent, without attaching, gives the item view layout params, which
        // setSize later changes.
        View itemView = LayoutInflater.from(context).inflate(R.layout.px_topic_detail_list_item, parent, false);
        return new ImageViewHolder(itemView);
    }

    public void setItems(List<TopicItemPOJO> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void addItems(List<TopicItemPOJO> items) {
        // Appends to the list passed to setItems, so setItems must come first with a list that can
        // grow.
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void bindHolder(ImageViewHolder holder, int position) {

        final TopicItemPOJO item = items.get(position);

        Log.i(TAG, "mRecommendLists.size-->" + items.size());
        try {
            // The stored color has no leading '#', so one is added. A color that is malformed or
            // missing is ignored, and the image still loads over the default background.
            holder.image.setBackgroundColor(Color.parseColor("#" + item.cover.color));
        } catch (Exception e) {
        }

        holder.image.setImageUrl(item.cover.url);
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // The cover goes in under the key "video". The bundle is delivered before
                // navigateToTarget is called with the whole item.
                bundle.putParcelable("video", item.cover);
                clickListener.navigateWithBundle(bundle);
                clickListener.navigateToTarget(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    /**
     * The size is set once when the holder is built, so recycled holders keep the same square
     * size.
     */
    public static class ImageViewHolder extends RecyclerView.ViewHolder {
        public UniversalImageView image;

        ImageViewHolder(View itemView) {
            super(itemView);
            image = (UniversalImageView) itemView.findViewById(R.id.iv_recommend);

            // Screen width minus 8, split over three columns and cut to an integer. For example, a
            // width of 1080 gives 1072 / 3 = 357.
            int width = (int) ((DisplayUtils.getScreenWidth() - 8) / 3f);
            setSize(image, width);
        }

        /**
         * Width and height are written into the existing params object in place, which makes the
         * view square.
         */
        public void setSize(View view, int width) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = width;
            params.height = width;
        }
    }
}
