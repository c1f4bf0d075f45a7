/*
 * Adapter for a conversation screen. It holds a list of DialogItem, the peer and self authors, and
 * an optional loading footer shown as the last row. View types come from DialogItemFactory by item
 * type and sender, and the footer uses type 1000. Creation and binding are delegated to
 * createMessageViewHolder and bindMessageViewHolder. Either footer setter inflates the footer view
 * once and reuses it. List changes are reported either as precise row notifications or as a full
 * refresh.
 */
package com.jalmelio.video.presentation.message.adapter;

import aimoxiu.theme.zg.R;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalmelio.video.common.view.RecyclerFooterView;
import com.jalmelio.video.log.LogUtils;
import com.jalmelio.video.presentation.message.callbacks.ResultListener;
import com.jalmelio.video.presentation.message.pojo.DialogItem;
import com.jalmelio.video.presentation.message.pojo.MessagePOJO;
import com.jalmelio.video.presentation.message.view.DialogItemFactory;
import com.jalmelio.video.presentation.message.view.DialogItemView;

import java.util.ArrayList;

public class MessageAdapter extends RecyclerView.Adapter {
    private static final String TAG = MessageAdapter.class.getName();

    private Context context;
    /**
     * Starts as an empty list. setDialog, appendItems and insertItems can adopt the caller's list
     * itself, so later changes the caller makes to it appear here.
     */
    private ArrayList<DialogItem> items;
    private MessagePOJO.Author peerAuthor;
    private MessagePOJO.Author selfAuthor;
    private ResultListener itemListener;
    /**
     * While true, getItemCount adds one trailing row for the footer.
     */
    boolean footerVisible = false;
    protected RecyclerFooterView footerView;
    /**
     * Returned for the last position while the footer is visible. createMessageViewHolder uses
     * footerView only if footerVisible is still true when the holder is created.
     */
    public final int FOOTER_VIEW_TYPE = 1000;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindMessageViewHolder((MessageViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMessageViewHolder(parent, viewType);
    }

    public MessageAdapter(Context context, ResultListener listener) {
        this.context = context;
        this.itemListener = listener;

        items = new ArrayList<DialogItem>();
    }

    public void setFooterVisible(boolean footerVisible) {
        // The footer is made non-focusable so it does not take focus inside the list.
        if (footerView == null) {
            footerView = (RecyclerFooterView) LayoutInflater.from(context).inflate(R.layout.tm_common_recycler_footer, null);
            footerView.setFocusable(false);
            footerView.setFocusableInTouchMode(false);
        }

        // The notification is sent before the flag changes. When hiding, getItemCount still counts
        // the footer, so 5 items give a count of 6 and position 5 is removed. When showing, the
        // footer is inserted at items.size(), which is 5. Updating the flag afterwards keeps the
        // counts consistent with what RecyclerView was told.
        if (footerVisible != this.footerVisible) {
            if (!footerVisible) {
                // to hide footer
                if (items != null) {
                    notifyItemRemoved(getItemCount() - 1);
                }
            } else if (items != null) {
                notifyItemInserted(items.size());
            }
        }

        this.footerVisible = footerVisible;
    }

    /**
     * Sets the flag and refreshes every row, whether or not the value changed.
     */
    public void setFooterVisibleAndRefresh(boolean footerVisible) {
        if (footerView == null) {
            footerView = (RecyclerFooterView) LayoutInflater.from(context).inflate(R.layout.tm_common_recycler_footer, null);
            footerView.setFocusable(false);
            footerView.setFocusableInTouchMode(false);
        }

        this.footerVisible = footerVisible;

        notifyDataSetChanged();
    }

    public boolean isFooterVisible() {
        return footerVisible;
    }

    public void setDialog(ArrayList<DialogItem> items, MessagePOJO.Author peerAuthor,
                          MessagePOJO.Author selfAuthor) {
        // A null list keeps the current items, but both authors are always replaced, even with
        // null.
        if (items != null)
            this.items = items;

        this.peerAuthor = peerAuthor;
        this.selfAuthor = selfAuthor;

        notifyDataSetChanged();
    }

    /**
     * Inserts at index 0 and refreshes everything, because every position shifts. The return value
     * is that insertion index, 0.
     */
    public int addItemAtTop(DialogItem item) {
        items.add(0, item);
        notifyDataSetChanged();

        return 0;
    }

    public void updateItemStatus(int position, int status) {
        // Positions at or beyond the item count are ignored; only the changed row is rebound.
        if (items != null && position < items.size()) {
            DialogItem item = items.get(position);
            item.status = status;

            notifyItemChanged(position);
        }
    }

    /**
     * When no list exists yet, the argument itself is adopted. The new items are notified as
     * inserted after the old items, before the footer.
     */
    public void appendItems(ArrayList<DialogItem> items) {
        int pos = 0;

        if (this.items == null) {
            this.items = items;
        } else {
            pos = this.items.size();
            this.items.addAll(items);
        }

        // The count comes from the argument. For example, 3 existing items plus 2 new ones notify
        // the range starting at 3 with length 2.
        notifyItemRangeInserted(pos, items.size());
    }

    /**
     * location is an index into the item list. A full refresh follows because the rows after it
     * shift.
     */
    public void insertItems(int location, ArrayList<DialogItem> items) {
        if (this.items == null) {
            this.items = items;
        } else {
            this.items.addAll(location, items);
        }

        notifyDataSetChanged();
    }

    public static class MessageViewHolder extends RecyclerView.ViewHolder {

        MessageViewHolder(View itemView) {
            super(itemView);
        }
    }

    public MessageViewHolder createMessageViewHolder(ViewGroup parent,
                                                     int viewType) {

        LogUtils.debug(TAG, "onCreateViewHolder(), viewType = " + viewType);

        LinearLayout itemView = null;
        // Any other view type is built by DialogItemFactory.
        if (footerVisible && viewType == FOOTER_VIEW_TYPE) {
            itemView = footerView;
        } else {
            itemView = DialogItemFactory.create(context, parent, viewType);
        }

        return new MessageViewHolder(itemView);
    }

    public void bindMessageViewHolder(MessageViewHolder holder,
                                      int position) {

        LogUtils.debug(TAG, "onBindViewHolder(): position = " + position);

        // The footer row is found with the same last-position rule as getItemViewType, and it is
        // set to its loading state on every bind.
        if (footerVisible && position == getItemCount() - 1 && footerView !=
                null) {
            footerView.showLoading();
        } else {
            DialogItem item = items.get(position);
            Log.i("MX", "onBindViewHolder----->" + item.message
                    + "    " + item.timestamp);
            View itemView = holder.itemView;
            if (itemView instanceof DialogItemView) {
                DialogItemView messageView = (DialogItemView) itemView;
                // Gives the view its position and the listener passed to the constructor.
                messageView.attach(position, itemListener);

                // Items sent by self use selfAuthor. Other items use their own author when
                // present, and peerAuthor otherwise.
                MessagePOJO.Author author = item.isSender() ? selfAuthor : item
                        .author != null ? item.author : peerAuthor;

                messageView.bind(author, item);
                // The tag holds the position at bind time. Rows shifted by a full refresh are
                // rebound, so their tags are reset.
                messageView.setTag(position);
            }
        }
    }

    @Override
    public int getItemCount() {
        // For example, 4 items with the footer visible give 5. A null list gives 0 even when the
        // footer is visible.
        return items == null ? 0 : footerVisible ? items.size() + 1 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (footerVisible && position == getItemCount() - 1) {
            return FOOTER_VIEW_TYPE;
        } else {
            DialogItem item = items.get(position);
            return DialogItemFactory.getViewType(item.getType(),
                    item.isSender());
        }
    }
}
