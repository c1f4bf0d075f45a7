/*
 * Loads the channel list for a given key. It prefers a JSON array cached in SharedPreferences
 * under that key and falls back to the array under the same key in the bundled Configure.json
 * asset. loadChannels drives the flow: loadChannelArray picks the source, parseChannelArray pulls
 * the array out of the asset's top-level object, and Gson maps each element to a ChannelPOJO. One
 * shared instance is created lazily through the holder class.
 */
package com.jalmelio.video.misc.configure;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.jalmelio.video.log.AssetUtils;
import com.jalmelio.video.misc.configure.pojo.ChannelPOJO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChannelConfigManager {

    /**
     * The JVM initializes this holder only when getInstance first touches it, which gives lazy,
     * thread-safe creation without locking.
     */
    private static class InstanceHolder {
        static final ChannelConfigManager instance = new ChannelConfigManager();
    }

    public static ChannelConfigManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Never returns null: if neither source yields an array, the result is an empty list.
     * Otherwise channels come back in array order.
     */
    public List<ChannelPOJO> loadChannels(Context context, String key) {
        JSONArray array = loadChannelArray(context, key);
        Gson gson = new Gson();
        List<ChannelPOJO> channels = new ArrayList<>();
        if (array == null) return channels;
        for (int i = 0; i < array.length(); i++) {
            // Each array element is expected to be a JSON object. It is turned back into text so
            // Gson can bind it to ChannelPOJO fields by name.
            ChannelPOJO channelPOJO = gson.fromJson(array.optJSONObject(i)
                    .toString(), ChannelPOJO.class);
            channels.add(channelPOJO);
        }
        return channels;
    }

    // 优先使用缓存的配置，缓存不可用时读取 Configure.json
    private JSONArray loadChannelArray(Context context, String key) {
        // With nothing cached, json is null and the JSONArray constructor throws, which the catch
        // absorbs. A cached "[]" also falls through, so only a non-empty cached array is used.
        String json = getCachedJson(context, key);
        JSONArray channels;
        try {
            channels = new JSONArray(json);
            if (channels != null && channels.length() > 0) return channels;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Fallback: read the whole asset and take the array stored under the same key.
        String config = readConfigFile(context);
        channels = parseChannelArray(config, key);
        return channels;
    }

    private JSONArray parseChannelArray(String json, String key) {
        JSONArray channels = null;
        // Null or empty asset text yields null, which loadChannels turns into an empty list.
        if (TextUtils.isEmpty(json)) return channels;
        try {
            JSONObject object = new JSONObject(json);
            // getJSONArray throws when the key is missing or is not an array. The exception is
            // caught and null is returned.
            channels = object.getJSONArray(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return channels;
    }

    private String readConfigFile(Context context) {
        return AssetUtils.readAsset(context, "Configure.json");
    }

    private String getCachedJson(Context context, String key) {
        SharedPreferences preferences = getPreferences(context);
        return preferences != null ? preferences.getString(key, null) : null;
    }

    private SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("tm_configure",
                Context.MODE_APPEND);
    }
}
