/*
 * A ListView adapter that shows the name of each SearchDetailPOJO, one per row. Tapping a row
 * hands that item to the host SearchActivity's navigateToTarget. setItems swaps in a whole new
 * list and refreshes the view.
 */
package com.jalmelio.video.presentation.search.adapter;

import aimoxiu.theme.zg.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalmelio.video.presentation.search.activity.SearchActivity;
import com.jalmelio.video.presentation.search.pojo.SearchDetailPOJO;

import java.util.List;


public class SearchListAdapter extends BaseAdapter {
    private List<SearchDetailPOJO> items;
    private SearchActivity activity;

    public SearchListAdapter(SearchActivity activity) {
        this.activity = activity;
    }

    /**
     * Keeps the list reference as given rather than copying it, then redraws every row.
     */
    public void setItems(List<SearchDetailPOJO> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the ListView can be attached before any data
        // arrives.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Valid only after setItems. The ListView asks only for positions below getCount.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the row id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        SearchItemHolder holder;
        // A new row is inflated once and its TextView is cached in the holder, which is stored as
        // the view tag. Recycled rows read the holder back from the tag.
        if (convertView == null) {
            holder = new SearchItemHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.px_search_list_item, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(holder);
        } else {
            holder = (SearchItemHolder) convertView.getTag();
        }
        holder.nameView.setText(items.get(position).name);

        // The listener is replaced on every bind, so a recycled row opens the item at its current
        // position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The list may have been replaced by a shorter one after this row was bound. In
                // that case a stale position is skipped instead of read.
                if (items.size() - 1 >= position) {
                    activity.navigateToTarget(items.get(position));
                }

            }
        });

        return convertView;
    }

    class SearchItemHolder {
        public TextView nameView;
    }

}
