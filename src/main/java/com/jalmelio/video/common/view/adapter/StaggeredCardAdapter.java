/*
 * Fills the base adapter's item rows with HomeCardPOJO entries for a staggered grid. An entry
 * either wraps a backend card, which is built and bound like the cards above it, or is shown
 * through one of three home layouts chosen by its showType. Backend cards at the top are set to
 * full width before the base class binds them. Tapping a home item hands it to the context's
 * navigator.
 */
package com.jalmelio.video.common.view.adapter;

import aimoxiu.theme.zg.R;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalmelio.video.analytics.AnalyticsAgent;
import com.jalmelio.video.card.pojo.HomeCardPOJO;
import com.jalmelio.video.card.view.CardView;
import com.jalmelio.video.common.factory.CardViewFactory;
import com.jalmelio.video.presentation.home.view.HomeBaseItemView;

public class StaggeredCardAdapter extends CardRecyclerAdapter {
    /**
     * Home layout types are all 1 or more, so the base adapter routes them to createItemView.
     */
    public final int TYPE_FEED = 11;
    public final int TYPE_FOLLOW = 12;
    public final int TYPE_LOCAL = 13;

    public StaggeredCardAdapter(Context context) {
        super(context);
    }

    @Override
    protected View createItemView(ViewGroup parent, int viewType) {
        View v;
        switch (viewType) {
            case TYPE_FOLLOW:
                v = LayoutInflater.from(context).inflate(R.layout.px_home_follow_item_view, null);
                break;
            case TYPE_LOCAL:
                v = LayoutInflater.from(context).inflate(R.layout.px_home_local_item_view, null);
                break;
            case TYPE_FEED:
            // Any other type falls back to the feed layout.
            default:
                v = LayoutInflater.from(context).inflate(R.layout.px_home_feed_item_view, null);
                break;
        }
        return v;
    }

    @Override
    public void bindViewHolderAt(CardViewHolder holder, int position) {
        if (position < cardCount) {
            // Requires the list to use StaggeredGridLayoutManager; with any other layout manager
            // this cast fails.
            StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            lp.setFullSpan(true);
        }
        super.bindViewHolderAt(holder, position);
    }

    @Override
    protected int getItemSpan(int position) {
        // Two columns per item row; getSpanSize lowers this to spanCount if that is smaller.
        return 2;
    }

    @Override
    protected int getCustomViewType(int position) {  // 不是系统的 type
        // Example: 2 cards and a header make prefixCount 3, so position 5 reads items[2].
        int index = position - prefixCount;
        final HomeCardPOJO homeCard = (HomeCardPOJO) items.get(index);
        // An entry with a card uses its card's CardViewFactory type id; otherwise it uses its own
        // showType.
        if (homeCard.card != null) {
            return CardViewFactory.typeIdOf(homeCard.card.type);
        }
        return homeCard.showType;
    }

    @Override
    protected void bindItemView(CardViewHolder holder, int position) {
        int index = position - prefixCount;
        final HomeCardPOJO homeCard = (HomeCardPOJO) items.get(index);
        if (homeCard.card != null) {
            ((CardView) holder.itemView).bind(homeCard.card);
        } else {
            // Any exception, such as a view of the wrong class, is sent as an analytics event and
            // the row is left as it was.
            try {
                HomeBaseItemView item = (HomeBaseItemView) holder.itemView;
                item.setData(homeCard);
                // The click listener is only attached when the target is available and a navigator
                // exists; otherwise an earlier bind's listener is cleared.
                if (homeCard.isTargetAvailable() && callback != null) {
                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The cover goes out first through navigateWithBundle, and then
                            // navigateToTarget receives the whole entry.
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("video",homeCard.cover);
                            callback.navigateWithBundle(bundle);
                            callback.navigateToTarget(homeCard);

                        }
                    });
                } else {
                    item.setOnClickListener(null);
                }
            } catch (Exception e) {
                AnalyticsAgent.onEventWithParams(context, "RecyclerAdapterStaggeredListError", "error", e.toString());
            }

        }
    }
}
