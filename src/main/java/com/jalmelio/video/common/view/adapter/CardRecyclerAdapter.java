/*
 * Lays out one list from up to four sections in a fixed order. The backend cards sit at positions
 * 0 to cardCount-1, an optional header sits at index cardCount, the subclass's items start at
 * prefixCount, and a footer row comes last while showFooter is set. getItemViewType, getSpanSize
 * and bindViewHolderAt all branch on this same position order, so a change to it must be made in
 * all three together. setData sets the counts the other methods read, and subclasses supply the
 * item rows through the four abstract methods.
 */
package com.jalmelio.video.common.view.adapter;

import aimoxiu.theme.zg.R;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalmelio.netlib.entity.CardEntity;
import com.jalmelio.video.card.pojo.CardHeaderPOJO;
import com.jalmelio.video.card.view.CardHeaderView;
import com.jalmelio.video.card.view.CardView;
import com.jalmelio.video.common.contract.TargetNavigator;
import com.jalmelio.video.common.factory.CardViewFactory;
import com.jalmelio.video.common.view.RecyclerFooterView;

import java.util.ArrayList;

public abstract class CardRecyclerAdapter<T> extends RecyclerView.Adapter {

    private static String TAG = CardRecyclerAdapter.class.getName();
    protected Context context;
    protected CardHeaderPOJO header;  // 列表头部
    protected ArrayList<CardEntity> entities;// 后台配置的数据
    protected ArrayList<T> items;  // 任意类型的数据

    /**
     * Set only when the context implements TargetNavigator; otherwise it stays null, so subclasses
     * check it before navigating.
     */
    protected TargetNavigator callback;
    protected RecyclerFooterView footer; // footerView
    /**
     * Columns of the grid; getSpanSize caps every row's span at this value.
     */
    protected int spanCount = 3;
    public final int TYPE_FOOTER = 3;
    public final int TYPE_CARD = 1;
    public final int TYPE_HEADER = 2;
    public final int TYPE_EXTRA = 3;
    protected int cardCount = 0;  // 后台数据的总数
    protected int prefixCount = 0; // 后台数据总数 + 头部总数     type  的开始
    protected Boolean showFooter = false;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolderAt((CardViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createViewHolderForType(parent,viewType);
    }

    public CardRecyclerAdapter(Context context) {
        this.context = context;
        if (context instanceof TargetNavigator) {
            this.callback = ((TargetNavigator) context);
        }
        // Stands for the footer until a footer row is bound; each footer holder has its own view.
        footer = (RecyclerFooterView) LayoutInflater.from(this.context).inflate(R.layout.tm_common_recycler_footer, null);
    }

    public void setFooterVisible(boolean visible) {
        // getItemCount() is read before showFooter changes: when hiding it still counts the footer,
        // so the removed index is the footer's; when showing it is the index the footer takes.
        if ((visible != showFooter) && !visible && items != null) {
            notifyItemRemoved(getItemCount() - 1);
        } else if ((visible != showFooter) && visible) {
            notifyItemInserted(getItemCount());
        }
        // The flag changes even when no notification was sent, for example when hiding while items
        // is null.
        this.showFooter = visible;
    }

    public void showLoading() {
        footer.showLoading();
    }

    public void showFooterText(String text){
        footer.showText(text);
    }

    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }

    /**
     * Keeps the given lists themselves and recomputes the counts; a null entities list counts as 0
     * cards. Example: 2 entities and a header give cardCount 2 and prefixCount 3, so items start
     * at position 3.
     */
    public void setData(ArrayList<CardEntity> entities, CardHeaderPOJO header, ArrayList<T> items) {
        this.entities = entities;
        this.header = header;
        this.items = items;
        cardCount = entities != null ? entities.size() : 0;
        prefixCount = cardCount;
        if (header != null)
            prefixCount += 1;
        notifyDataSetChanged();
    }

    public void addItems(ArrayList<T> newItems) {
        // Appends to the list passed to setData, so items must already be non-null here.
        this.items.addAll(newItems);
        notifyDataSetChanged();
    }

    public int getSpanCount() {
        return spanCount;
    }

    /**
     * Backend cards use their own span, the header and footer take a full row, and item rows ask
     * the subclass. With spanCount 3, a card asking for 4 columns is cut to 3 by the final min.
     */
    public int getSpanSize(int position) {
        int cardSpan;
        if (position < cardCount) {
            CardEntity card = entities.get(position);
            cardSpan = card.getSpan(spanCount);
        } else if (position == cardCount && header != null) {
            cardSpan = spanCount;
        } else if (showFooter && position == (getItemCount() - 1)) { // footer
            cardSpan = spanCount;
        } else {
            cardSpan = getItemSpan(position);
        }
        return Math.min(cardSpan, spanCount);
    }
    /**
     * Header (2) and footer (3) are checked first, so those two values never reach createItemView.
     * Other types of 1 or more go to the subclass, and types below 1 go to
     * CardViewFactory.createCard.
     */
    public CardViewHolder createViewHolderForType(ViewGroup parent, int viewType) {
        View v;
        if (viewType == TYPE_HEADER) {  // header
            v = LayoutInflater.from(context).inflate(R.layout.tm_card_header, null);
        } else if (viewType == TYPE_FOOTER) {  // footerView
            v = LayoutInflater.from(context).inflate(R.layout.tm_common_recycler_footer, null);
        }else if (viewType >= TYPE_CARD) {
            v = createItemView(parent, viewType);
        }else{
            v = CardViewFactory.createCard(context,parent,viewType);
        }
        return new CardViewHolder(v);
    }


    public void bindViewHolderAt(CardViewHolder holder, int position) {
        if (position < cardCount) {
            ((CardView) holder.itemView).bind(entities.get(position));
        } else if (position == cardCount && header != null) {
            ((CardHeaderView) holder.itemView).bindHeader(this.header);
        } else if (showFooter && (position == (getItemCount() - 1))) { // footer
            // The footer always shows loading when rebound, even after showFooterText. The row
            // bound last is the one shown, so later texts go to it.
            footer = (RecyclerFooterView) holder.itemView;
            footer.showLoading();
        } else {
            bindItemView(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        // Example: 2 cards, a header, 5 items and the footer give 3 + 5 + 1 = 9 rows, with the
        // footer at index 8.
        int total = prefixCount;
        if (items != null)
            total += items.size();
        if (showFooter)
            total += 1;
        return total;
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        if (position < cardCount) {
            CardEntity card = entities.get(position);
            type = CardViewFactory.typeIdOf(card.type);
        } else if (position == cardCount && header != null) {
            type = TYPE_HEADER;
        } else if (showFooter && position == (getItemCount() - 1)) { // footer
            type = TYPE_FOOTER;
        } else {
            type = getCustomViewType(position);
        }
        return type;
    }


    /**
     * 创建自定义的itemView  type不小于 1
     */
    protected abstract View createItemView(ViewGroup parent, int viewType);

    /**
     * Called for positions from prefixCount on that are not the footer; subtract prefixCount to
     * index items.
     */
    protected abstract void bindItemView(CardViewHolder holder, int position);

    protected abstract int getItemSpan(int position);

    /**
     * Must return 1 or more for rows built by createItemView; values below 1 send creation to
     * CardViewFactory.
     */
    protected abstract int getCustomViewType(int position);

    public static class CardViewHolder extends RecyclerView.ViewHolder {
        CardViewHolder(View itemView) {
            super(itemView);
        }
    }
}
