/*
 * Feeds the keyword list in ContributeActivity, where each row shows an item's name and desc.
 * setItems swaps the list being shown and refreshes the view. A null or empty list yields zero
 * rows, so getItem and getView are only asked for positions below items.size().
 */
package com.jalmelio.video.presentation.publish.suggest;

import aimoxiu.theme.zg.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalmelio.video.presentation.publish.pojo.SuggestWordPOJO;

import java.util.List;

public class SuggestWordAdapter extends BaseAdapter {
    private Context context;
    private List<SuggestWordPOJO> items;

    public SuggestWordAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<SuggestWordPOJO> items) {
        // Keeps the caller's list reference, so ContributeActivity's suggestWords.list and these
        // items are the same object and row positions line up.
        this.items = items;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (items == null || items.size() == 0)
            return 0;
        else
            return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup group) {
        ViewHolder viewHolder;
        // A new row is inflated only when no recycled view is passed in; otherwise its ViewHolder
        // comes back from the tag.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.px_contribute_keyword_list_item, null);
            viewHolder.nameView = (TextView) view.findViewById(R.id.name);
            viewHolder.descView = (TextView) view.findViewById(R.id.desc);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        viewHolder.nameView.setText(items.get(i).name);
        viewHolder.descView.setText(items.get(i).desc);
        return view;
    }

    class ViewHolder {
        public TextView nameView;
        public TextView descView;
    }
}
