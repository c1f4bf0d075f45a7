/*
 * Message-list adapter built on FooterRecyclerAdapter. It reports view type 10 for every position
 * passed to getCustomViewType and inflates tm_message_list_item for that type. Any other type is
 * created by the superclass. Binding runs the superclass first, then tags the view with its
 * position.
 */
package com.jalmelio.video.presentation.message.adapter;

import aimoxiu.theme.zg.R;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalmelio.video.common.adapter.FooterRecyclerAdapter;
import com.jalmelio.video.presentation.message.view.MessageItemView;

public class MessageListAdapter extends FooterRecyclerAdapter {

    public final int MESSAGE_VIEW_TYPE = 10;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((ItemViewHolder) holder, position);
    }

    public MessageListAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getCustomViewType(int position) {
        return MESSAGE_VIEW_TYPE;
    }

    public void removeItem(int pos) {
        // Removes from the superclass's item list and notifies only that row. Rows after it are
        // not rebound here, so their tags keep their earlier positions until they are rebound.
        items.remove(pos);
        notifyItemRemoved(pos);
    }

    @Override
    protected View createItemView(ViewGroup parent, int viewType) {

        View itemView = null;
        if (viewType == MESSAGE_VIEW_TYPE) {
            // Inflating with the parent but without attaching gives the view the parent's layout
            // params and leaves attaching to RecyclerView.
            itemView = LayoutInflater.from(context).inflate(R.layout.tm_message_list_item,
                    parent, false);
        } else {
            itemView = super.createItemView(parent, viewType);
        }

        return itemView;
    }

    @Override
    public void bindItemViewHolder(ItemViewHolder holder, int position) {

        super.bindItemViewHolder(holder, position);

        View itemView = holder.itemView;
        // Only MessageItemView rows get the position tag; any other view is left untagged.
        if (itemView instanceof MessageItemView) {
            MessageItemView messageView = (MessageItemView) itemView;
            messageView.setTag(position);
        }
    }
}
