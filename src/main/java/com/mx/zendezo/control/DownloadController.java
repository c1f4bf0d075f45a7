/*
 * Routes persistence of download entities to ThemeDao by module type. MODULE_THEME and
 * MODULE_OTHER entities are converted with ThemeEntity.of and stored in the theme table.
 * MODULE_PLUGIN and MODULE_AD fall through every switch without touching storage. The static store
 * is bound from the context given to the first constructor call, and getEntities supplies the
 * unfinished rows that DownloadTasks.loadPending turns back into requests.
 */
package com.mx.zendezo.control;

import android.content.Context;

import com.mx.zendezo.entity.BaseEntity;
import com.mx.zendezo.entity.ModuleType;
import com.mx.zendezo.entity.ThemeEntity;
import com.mx.zendezo.theme.ThemeDao;

import java.util.ArrayList;

public class DownloadController{

    private static final String TAG = DownloadController.class.getName();

    private static DownloadController instance;
    private static ThemeDao store;

    /**
     * store is static, so later constructions with other contexts keep the first ThemeDao.
     */
    public DownloadController(Context context) {
        if (store == null) {
            store = ThemeDao.getInstance(context);
        }
    }

    public static DownloadController getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadController(context);
        }
        return instance;
    }

    public void add(BaseEntity entity) {
        switch (entity.getModuleType()) {
            case MODULE_PLUGIN:
                break;
            case MODULE_OTHER:
            case MODULE_THEME:
                store.insertTheme(ThemeEntity.of(entity));
                break;
            case MODULE_AD:
                break;
        }
    }

    public void update(BaseEntity entity) {
        switch (entity.getModuleType()) {
            case MODULE_PLUGIN:
                break;
            case MODULE_OTHER:
            case MODULE_THEME:
                store.updateStatus(ThemeEntity.of(entity));
                break;
            case MODULE_AD:
                break;
        }
    }

    public void updateProgress(BaseEntity entity) {
        switch (entity.getModuleType()) {
            case MODULE_PLUGIN:
                break;
            case MODULE_OTHER:
            case MODULE_THEME:
                store.updateProgress(ThemeEntity.of(entity));
                break;
            case MODULE_AD:
                break;
        }
    }
    
    /**
     * Returns null for MODULE_PLUGIN and MODULE_AD, since only the theme store is consulted.
     */
    public String getTotalSize(ModuleType moduleType, String _idKey) {
    	String themeSize = null;
        switch (moduleType) {
            case MODULE_PLUGIN:
                break;
            case MODULE_OTHER:
            case MODULE_THEME:
				themeSize = store.getTotalSize(_idKey);
                break;
            case MODULE_AD:
                break;
        }
		return themeSize;
    }

    public ThemeEntity getTheme(String id) {
        return store.getTheme(id);
    }

    /**
     * These rows are read on each DownloadTasks.download call to rebuild pending tasks.
     */
    public ArrayList<BaseEntity> getEntities() {
        return store.getUnfinishedThemes();
    }

    public void removeEntity(ModuleType moduleType, String id) {
        switch (moduleType) {
            case MODULE_PLUGIN:
                break;
            case MODULE_OTHER:
            case MODULE_THEME:
				store.deleteTheme(id);
                break;
            case MODULE_AD:
                break;
        }
    }
    
}
