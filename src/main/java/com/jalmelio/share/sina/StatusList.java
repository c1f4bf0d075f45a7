package com.jalmelio.share.sina;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the Weibo timeline: {"statuses": [...], "total_number": n}.
 */
public class StatusList {
    public List<JSONObject> statuses;
    public int totalNumber;

    /**
     * Null for empty input or input that is not such a page.
     */
    public static StatusList parse(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(jsonString);
            StatusList list = new StatusList();
            list.totalNumber = json.optInt("total_number");
            list.statuses = new ArrayList<>();
            JSONArray array = json.optJSONArray("statuses");
            for (int i = 0; array != null && i < array.length(); i++) {
                list.statuses.add(array.getJSONObject(i));
            }
            return list;
        } catch (JSONException e) {
            return null;
        }
    }
}
