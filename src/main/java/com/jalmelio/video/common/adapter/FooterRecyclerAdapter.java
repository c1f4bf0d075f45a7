package com.jalmelio.video.common.adapter;

import aimoxiu.theme.zg.R;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalmelio.video.common.adapter.view.AdapterView;
import com.jalmelio.video.common.view.RecyclerFooterView;
import com.jalmelio.video.log.LogUtils;

import java.util.ArrayList;

/**
 * Description : Adapter with footer view in the last item
 */
public class FooterRecyclerAdapter extends RecyclerView.Adapter {
	private String logTag = FooterRecyclerAdapter.class.getName();

	protected ArrayList<Object> items;
	private RecyclerFooterView footerView;
	/** Message the footer shows, or null while it shows loading. */
	private String footerMessage;
	private Boolean footerEnabled = false;
	protected Context context;
	/**
	 * Footer view type. getItemViewType and createItemViewHolder use the literal 1, not this
	 * field.
	 */
	public final int viewType = 1;

	public FooterRecyclerAdapter(Context context) {
		this.context = context;
		// Stands for the footer until a footer row is bound; each footer holder has its own view.
		footerView = (RecyclerFooterView) LayoutInflater.from(this.context)
				.inflate(R.layout.tm_common_recycler_footer, null);
	}

	/** footer view 动作 **/
	public void setFooterEnabled(boolean enable) {
		LogUtils.debug(logTag,"footerEnable()");
		// notifyItemRemoved runs while footerEnabled is still true, so getItemCount() - 1 is the
		// footer index. With 5 items it removes position 5, and enabling inserts it there.
		if (enable != footerEnabled) {
			if (!enable && items != null) {
				LogUtils.debug(logTag, "notifyItemRemoved");
				notifyItemRemoved(getItemCount() - 1);
			} else if (enable && items != null) {
				notifyItemInserted(items.size());
			}
		}
		footerEnabled = enable;
	}

	public void resetFooter() {
		LogUtils.debug(logTag,"footerReset()");
		footerMessage = null;
		footerView.reset();
	}

	public void setFooterMessage(String message) {
		LogUtils.debug(logTag, "footerMessage(String)");
		footerMessage = message;
		footerView.showMessage(message);
	}

	public void setData(ArrayList<Object> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	public void addData(ArrayList<Object> items) {
		// The first call keeps the caller's list itself, and later calls append into it, so the
		// caller's list changes too.
		if (this.items == null) {
			this.items = items;
		} else {
			this.items.addAll(items);
		}
		notifyDataSetChanged();
	}

	/**
	 * Creates a holder for the footer view (view type 1) or for an item view
	 */
	public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
		LogUtils.debug(logTag,"onCreateViewHolder(), viewType = "+viewType);
		// View type 1 gets a new footer view. Other types come from createItemView.
		View view = (viewType == 1) ? LayoutInflater.from(context).inflate(R.layout.tm_common_recycler_footer, null)
				: createItemView(parent,viewType);
		return new ItemViewHolder(view);
	}

	/**
	 * Replace the contents of a view (invoked by the layout manager)
	 */
	public void bindItemViewHolder(ItemViewHolder holder, int position) {
		LogUtils.debug(logTag,"onBindViewHolder(): position = "+position);
		View v = holder.itemView;
		// Only AdapterView items are bound, each with items.get(position).
		if(v instanceof AdapterView) {
			((AdapterView)v).bindData(items.get(position));
		} else if (v instanceof RecyclerFooterView) {
			// The footer bound last is the one shown: it takes the current state and later messages.
			footerView = (RecyclerFooterView) v;
			if (footerMessage == null) footerView.reset(); else footerView.showMessage(footerMessage);
		}
	}

	// Return the size of dataSet (invoked by the layout manager)
	@Override
	public int getItemCount() {
		int count;
		// A null list counts as empty, even with the footer enabled.
		if (items == null) {
			count = 0;
		} else {
			count = items.size();
			if (footerEnabled) {
				count += 1;
			}
		}
		return count;
	}

	@Override
	public int getItemViewType(int position) {
		int viewType;
		// The footer sits at index items.size(), just past the last item.
		if (footerEnabled && position == items.size()) {
			LogUtils.debug(logTag, "mFooterEnable && position == mCardData.size(): position = " + items.size());
			// footer view type
			viewType = 1;
		}
		else {
			viewType = getCustomViewType(position);
		}
		return viewType;
	}

	/**
	 * Override this function to let the parent
	 * create and init a derived type
	 */
	protected int getCustomViewType(int position) {
		// Subclasses must not return 1, which is taken by the footer.
		return  -1;
	}

	protected View createItemView(ViewGroup parent, int viewType){
		return new View(context);
	}

	public static class ItemViewHolder extends RecyclerView.ViewHolder {
		ItemViewHolder(View itemView) {
			super(itemView);
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindItemViewHolder((ItemViewHolder)holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createItemViewHolder(parent, viewType);
	}
}
