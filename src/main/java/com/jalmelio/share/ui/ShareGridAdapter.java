/*
 * Supplies the six fixed cells of the share grid, each an icon and a label from resources, in the
 * order QQ, WeChat, Qzone, WeChat moments, copy and more. A position indexes both arrays directly,
 * and BaseShareActivity's click listener relies on the same order. Row views are recycled through
 * a ViewHolder kept in each view's tag.
 */
package com.jalmelio.share.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalmelio.share.R;
import com.jalmelio.share.pojo.SharePOJO;

/**
 * 分享栏条目的转换器
 * 
 */
public class ShareGridAdapter extends BaseAdapter {
	private Context context;
	private SharePOJO sharePojo;
	private ViewHolder holder;
	
	/**
	 * Both arrays must keep the same length and order. getCount uses icons.length, so a shorter
	 * labels array would throw in getView.
	 */
	private String[] labels;
	private int[] icons;
	
	public ShareGridAdapter(Context context, SharePOJO sharePojo) {
		this.context = context;
		this.sharePojo = sharePojo;
		
		labels = new String[]{
				context.getString(R.string.share_QQ), 
				context.getString(R.string.share_WeChat),
				context.getString(R.string.share_QQZone),
				context.getString(R.string.share_WeChatCircle),
				context.getString(R.string.share_copy),
				context.getString(R.string.share_More)
		};

		icons = new int[]{
				R.drawable.share_qq, 
				R.drawable.share_weixin, 
				R.drawable.share_qzone,
				R.drawable.share_circle,
				R.drawable.share_copy,
				R.drawable.share_more
		};
	}

	@Override
	public int getCount() {
		return icons.length;
	}

	@Override
	public Object getItem(int position) {
		// Items carry no data, so both getItem and getItemId return the position itself.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Child views are inflated and looked up only for a new row. A recycled row reuses the
		// holder stored in its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.share_item, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.umeng_socialize_shareboard_image);
			holder.label = (TextView) convertView.findViewById(R.id.umeng_socialize_shareboard_pltform_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.icon.setImageResource(icons[position]);
		
		holder.label.setText(labels[position]);
		return convertView;
	}
	class ViewHolder {
		ImageView icon;
		TextView label;
	}
}
