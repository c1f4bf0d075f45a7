/*
 * Backs a RecyclerView whose first positions are fixed head items, built from parallel text and
 * image resource arrays, followed by one item per asset in the order of the last setAssets list.
 * Head positions use their own index as view type, so onCreateViewHolder can pick that head's
 * resources, while every asset shares TYPE_ASSET. setAssets and setActive each rebind the whole
 * list. Taps are turned back into either a head index or an AssetInfo for the listener given to
 * setOnItemClickListener.
 */
package com.duanqu.qupaicustomui.editor;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.duanqu.qupai.asset.AssetID;
import com.duanqu.qupai.asset.AssetInfo;
import com.duanqu.qupaicustomui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of an effect tab: fixed head items (the first one means "no effect") followed by the
 * assets. The item of the active asset, or the first head item when none is active, is shown
 * selected.
 */
public class EffectListMediator extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    public interface OnItemClickListener {
        void onHeadClick(int head);

        void onAssetClick(AssetInfo asset);
    }

    /**
     * Negative so it cannot clash with the head view types, which are positions counted from 0.
     */
    private static final int TYPE_ASSET = -1;

    private final int[] headTexts;
    /**
     * Read with the same indexes as headTexts, so it must be at least as long; headTexts alone
     * sets the head count.
     */
    private final int[] headImages;
    private final List<AssetInfo> assets = new ArrayList<>();
    private AssetID active;
    private OnItemClickListener listener;

    public EffectListMediator(int[] headTexts, int[] headImages) {
        this.headTexts = headTexts;
        this.headImages = headImages;
    }

    public static View getNullItemView(ViewGroup root) {
        return getNullItemView(root, R.string.effect_none, R.drawable.effect_none);
    }

    public static View getNullItemView(ViewGroup root, int textId, int imgId) {
        View view = LayoutInflater.from(root.getContext()).inflate(R.layout.effect_chooser_item_null, root, false);
        ((TextView) view.findViewById(R.id.effect_chooser_item_text)).setText(textId);
        ((ImageView) view.findViewById(R.id.effect_chooser_item_img)).setImageResource(imgId);
        return view;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setAssets(List<? extends AssetInfo> list) {
        assets.clear();
        if (list != null) {
            assets.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void setActive(AssetID active) {
        this.active = active;
        notifyDataSetChanged();
    }

    /** Adapter position of the asset, or -1. */
    public int indexOf(AssetID id) {
        // A null id maps to position 0, the first head item.
        if (id == null) {
            return 0;
        }
        for (int i = 0; i < assets.size(); i++) {
            AssetInfo a = assets.get(i);
            // Matches on the numeric id only; with one head, the asset at list index 2 gives
            // position 3.
            if (a.getID() == id.id) {
                return headTexts.length + i;
            }
        }
        return -1;
    }

    @Override
    public int getItemViewType(int position) {
        return position < headTexts.length ? position : TYPE_ASSET;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == TYPE_ASSET) {
            holder = new AssetItemViewMediator(parent, R.layout.effect_chooser_item);
        } else {
            holder = new AssetNullViewHolder(parent, headTexts[viewType], headImages[viewType]);
        }
        holder.itemView.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Among heads, only position 0 can show as selected, and only while no asset is active;
        // the other heads are always bound unselected.
        if (position < headTexts.length) {
            ((AssetNullViewHolder) holder).onBind(position == 0 && active == null, headTexts[position], headImages[position]);
        } else {
            AssetInfo asset = assets.get(position - headTexts.length);
            boolean selected = active != null && active.id == asset.getID();
            ((AssetItemViewMediator) holder).onBind(asset, selected);
        }
    }

    @Override
    public int getItemCount() {
        return headTexts.length + assets.size();
    }

    @Override
    public void onClick(View v) {
        // Relies on the item view's tag holding its ViewHolder.
        RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) v.getTag();
        int position = holder.getAdapterPosition();
        // NO_POSITION occurs when the item was removed or the data was reset before this click was
        // handled, so there is nothing to map.
        if (listener == null || position == RecyclerView.NO_POSITION) {
            return;
        }
        if (position < headTexts.length) {
            listener.onHeadClick(position);
        } else {
            listener.onAssetClick(assets.get(position - headTexts.length));
        }
    }
}
