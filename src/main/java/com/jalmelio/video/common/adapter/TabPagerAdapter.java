/*
 * Supplies one fragment per channel to a view pager, taking page count, titles and new fragments
 * from ChannelManager for the channel string given at construction. Fragments are kept in a map by
 * position, so getItem returns the same instance for a position unless its entry is null. After
 * notifyDataSetChanged, getItemPosition reports the next getCount() pages as POSITION_NONE, so the
 * pager drops those pages and asks for them again.
 */
package com.jalmelio.video.common.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;

import com.jalmelio.video.common.factory.ChannelManager;
import com.jalmelio.video.common.fragment.BaseLoadFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * Description : TabPager Adapter
 */
public class TabPagerAdapter extends FragmentPagerAdapter{
	private Map<Integer, BaseLoadFragment> fragmentCache;
	private int pendingRefreshCount = 0;
	String channel;

	@Override
	public Fragment getItem(final int position) {
		return getOrCreateFragment(position);
	}
	
	public TabPagerAdapter(Context context, String channel) {
		// The context must be a FragmentActivity; any other context fails this cast.
		super(((FragmentActivity)context).getSupportFragmentManager());
		this.channel = channel;
		// Runs with the context before the cache is built; getCount, titles and new fragments are
		// then read from ChannelManager by channel alone.
		ChannelManager.loadChannels(context, channel);
		fragmentCache = new HashMap<Integer, BaseLoadFragment>();
	}

	@Override
	public int getCount() {
		return ChannelManager.getChannelCount(channel);
	}

	@Override
	public void notifyDataSetChanged() {
		// Marks every current page as stale. With 4 channels, the next 4 getItemPosition calls
		// return POSITION_NONE and the fifth falls through to super.
		pendingRefreshCount = getCount();
		super.notifyDataSetChanged();
	}

	// Returns POSITION_NONE for each page after a data change so all pages are rebuilt
	@Override
	public int getItemPosition(Object object) {
		if (this.pendingRefreshCount > 0) {
			this.pendingRefreshCount = this.pendingRefreshCount - 1;
			return POSITION_NONE;
		}
		return super.getItemPosition(object);
	}

	public BaseLoadFragment getOrCreateFragment(final int position){

		for(Map.Entry<Integer, BaseLoadFragment> entry : fragmentCache.entrySet()){
			Integer key = entry.getKey();
			if(key.intValue()==position){
				if(entry.getValue()!=null){
					return entry.getValue();
				}
				// A null entry is removed and the loop is left at once; breaking right after the
				// remove keeps the loop from advancing an iterator over the changed map.
				fragmentCache.remove(key);
				break;
			}
		}
		BaseLoadFragment f = ChannelManager.createChannelView(channel,
				position);
		// A new fragment replaces any removed null entry, so later calls for this position return
		// it.
		fragmentCache.put(position, f);
		return f;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return ChannelManager.getChannelTitle(channel, position);
	}
}
