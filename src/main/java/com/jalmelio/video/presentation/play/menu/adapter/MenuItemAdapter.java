/*
 * Backs a list of popup menu entries, where each row shows one MenuItemPOJO's title and rows are
 * recycled through a ViewHolder kept in the row's tag.
 */
package com.jalmelio.video.presentation.play.menu.adapter;

import aimoxiu.theme.zg.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalmelio.video.presentation.play.pojo.MenuItemPOJO;

import java.util.ArrayList;

/**
 * 菜单内容Adapter
 */
public class MenuItemAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<MenuItemPOJO> items;

	/**
	 * items is stored as given, not copied, so getCount and getView always read the caller's
	 * current list.
	 */
	public MenuItemAdapter(Context context, ArrayList<MenuItemPOJO> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids do not stay stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// A row is inflated only when no recycled view is offered, and the holder stored in its
		// tag spares later findViewById calls.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.px_play_popup_select_item, parent, false);
			holder = new ViewHolder();
			holder.titleView = (TextView) convertView.findViewById(R.id.tv_item_popupwindow);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.titleView.setText(items.get(position).title);
		return convertView;
	}

	class ViewHolder {
		TextView titleView;
	}
}
