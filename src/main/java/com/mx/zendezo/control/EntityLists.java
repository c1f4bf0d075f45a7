/*
 * Static lookup, count and removal helpers for a list of BaseEntity, matched by id or module type.
 * Each method scans while holding the list's own monitor, so it excludes any other code that
 * synchronizes on the same list object.
 */
package com.mx.zendezo.control;

import com.mx.zendezo.entity.BaseEntity;
import com.mx.zendezo.entity.ModuleType;

import java.util.ArrayList;

public class EntityLists {

    private static final String TAG = EntityLists.class.getName();

    /**
     * 根据id删除实体类
     */
    public static void removeById(ArrayList<BaseEntity> downloadList, String id) {
        // Compares with getId().equals, so every entity in the list needs a non-null id.
        synchronized (downloadList) {
            if (downloadList == null || downloadList.size() == 0) {
                return;
            }
            for (int i = 0; i < downloadList.size(); i++) {
                if (downloadList.get(i).getId().equals(id)) {
                    downloadList.remove(i);
                }
            }
        }
    }

    /**
     * 根据模块ModuleType查询实体类
     */
    public static BaseEntity findByModuleType(ArrayList<BaseEntity> downloadList, ModuleType type) {
        // Returns the first entity of that type in list order, or null for an empty list or no
        // match.
        synchronized (downloadList) {
            if (downloadList == null || downloadList.size() == 0) {
                return null;
            }
            for (int i = 0; i < downloadList.size(); i++) {
                BaseEntity entity = downloadList.get(i);
                if (entity.getModuleType().equals(type)) {
                    return entity;
                }
            }
            return null;
        }
    }

    /**
     * 根据模块ModuleType查询实体类的总个数,比如，获取当前模块为插件的实体集合的总数
     */
    public static int countByModuleType(ArrayList<BaseEntity> downloadList, ModuleType type) {
        // Calls equals on type, so type must be non-null. Entities with a null module type are
        // simply not counted, and an empty list gives 0.
        synchronized (downloadList) {
            int count = 0;
            for (BaseEntity entity : downloadList) {
                if (type.equals(entity.getModuleType())) {
                    count++;
                }
            }
            return count;
        }
    }

    /**
     * 根据_id查询实体类
     */
    public static BaseEntity findById(ArrayList<BaseEntity> downloadList, String _idKey) {
        // Returns the first match by id, or null when the list is empty or no id matches.
        synchronized (downloadList) {
            if (downloadList == null || downloadList.size() == 0) {
                return null;
            }
            for (BaseEntity downloadBean : downloadList) {
                if (downloadBean.getId().equals(_idKey)) {
                    return downloadBean;
                }
            }
            return null;
        }
    }

    /**
     * 是否包含指定_id的实体类
     */
    public static boolean containsId(ArrayList<BaseEntity> downloadList, String _idKey) {
        // Same scan as findById, reduced to a yes or no.
        synchronized (downloadList) {
            if (downloadList == null || downloadList.size() == 0) {
                return false;
            }
            for (BaseEntity downloadBean : downloadList) {
                if (downloadBean.getId().equals(_idKey)) {
                    return true;
                }
            }
            return false;
        }
    }
}
