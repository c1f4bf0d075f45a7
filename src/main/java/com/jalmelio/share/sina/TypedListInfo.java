package com.jalmelio.share.sina;

import org.json.JSONObject;

/**
 * 表示类别信息。
 */
public class TypedListInfo {
    /**
     * 类型，缺省为 0。
     */
    public int type;

    /**
     * 列表编号。
     */
    public int listId;

    /**
     * 从 JSONObject 构建类别信息。
     *
     * @param obj JSONObject 对象
     * @return 类别信息
     */
    public static TypedListInfo parse(JSONObject obj) {
        if (null == obj) {
            return null;
        }
        TypedListInfo listInfo = new TypedListInfo();
        // Absent or non-numeric values fall back to 0 for both type and listId.
        listInfo.type = obj.optInt("type", 0);
        listInfo.listId = obj.optInt("list_id", 0);
        return listInfo;
    }

}
