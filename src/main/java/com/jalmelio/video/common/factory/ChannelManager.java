/*
 * Keeps per-key lists of channel settings in a static map shared by all callers, and turns one
 * entry into the fragment that shows it. loadChannels fetches the list for a key, drops entries
 * whose type is not one of the three supported names or that need a login the user lacks, and
 * stores what remains. The title, count and fragment lookups read that stored list by key and
 * position, so loadChannels must run for a key before any of them.
 */
package com.jalmelio.video.common.factory;

import android.content.Context;

import com.jalmelio.authlib.AuthHelper;
import com.jalmelio.video.common.fragment.BaseLoadFragment;
import com.jalmelio.video.common.fragment.StaggeredFragment;
import com.jalmelio.video.common.fragment.VideosGridFragment;
import com.jalmelio.video.misc.configure.ChannelConfigManager;
import com.jalmelio.video.misc.configure.pojo.ChannelPOJO;
import com.jalmelio.video.presentation.mine.fragment.MineH5Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ChannelManager {
	public static final List<String> CHANNEL_TYPES = new ArrayList<String>() {{
		add("HTML");
		add("STAGGERED");
		add("GRID");
    }};
	/**
	 * Replaced per key on each load; a key never loaded maps to null, so the lookups below throw
	 * NullPointerException for it.
	 */
	public static Map<String, List<ChannelPOJO>> channelsByKey = new HashMap<>();

	/**
	 * Picks the fragment by the entry's type, ignoring case: an HTML page or a grid gets the
	 * channel url, a staggered list gets the url and the data type, and any other type gives null.
	 */
	public static BaseLoadFragment createChannelView(String key,int position) {
        String type = channelsByKey.get(key).get(position).type;
		if ("HTML".equals(type.toUpperCase())) {
			return MineH5Fragment.newInstance(channelsByKey.get(key).get(position).url);
		} else if ("STAGGERED".equals(type.toUpperCase())) {
            ChannelPOJO channel = channelsByKey.get(key).get(position);
			return StaggeredFragment.newInstance(channel.url,channel.dataType);
		} else if ("GRID".equals(type.toUpperCase())) {
			return VideosGridFragment.newInstance(channelsByKey.get(key).get(position).url);
		}

		return null;
	}

	public static CharSequence getChannelTitle(String key,int position) {
		return channelsByKey.get(key).get(position).title;
	}

	public static int getChannelCount(String key) {
		return channelsByKey.get(key).size();
	}

	public static void loadChannels(Context context, String key) {
		List<ChannelPOJO> channels = ChannelConfigManager.getInstance().loadChannels(context, key);

		// Filters the fetched list in place through its iterator, so the stored list is the same
		// object the config manager returned.
		Iterator<ChannelPOJO> iChannels = channels.iterator();
		while(iChannels.hasNext()) {
			ChannelPOJO one = iChannels.next();
			// This membership test compares the type as written, so a type is kept only if it
			// matches one of the three names exactly.
			if (!ChannelManager.CHANNEL_TYPES.contains(one.type)) {
				iChannels.remove();
			} else if (one.needLogin) {
                // Login is checked once, at load time; a user who logs in later sees those
                // channels only after another load.
                if (!AuthHelper.isLogin(context)) {
                    iChannels.remove();
                }
			}
		}

		channelsByKey.put(key, channels);
	}
}
