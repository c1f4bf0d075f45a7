/*
 * Answers the editor's asset lookups from two sources: filters come from a bundled JSON asset that
 * is parsed once and cached in memory, and every other type is read from the resources database
 * through DBHelper. Both sources are turned into VideoEditBean by toBean. find tells caption
 * packages from sticker packages of the same overlay type by whether findFont finds a .ttf or .otf
 * file under the local path. getTypeface chains resolveAsset and findFont to load a font. save
 * deletes any row with the same id and type before inserting, so repeated saves of one pair leave
 * a single row.
 */
package com.duanqu.qupaicustomui.provider;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import com.duanqu.qupai.asset.AssetID;
import com.duanqu.qupai.asset.AssetInfo;
import com.duanqu.qupai.asset.AssetRepository;
import com.duanqu.qupai.asset.FontResolver;
import com.duanqu.qupaicustomui.dao.bean.ResourcesBean;
import com.duanqu.qupaicustomui.dao.local.database.DBHelper;
import com.duanqu.qupaicustomui.editor.VideoEditResources;
import com.duanqu.qupaicustomui.editor.custom.CustomEditorUtils;
import com.duanqu.qupaicustomui.editor.download.VideoEditBean;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The editor's assets: the packages the user downloaded (captions have a font, stickers
 * pictures) and the songs cut for videos, kept in the resources database, and the filters that
 * come with the app (asset RESOURCES_JSON).
 */
public class PackageAssetRepository implements AssetRepository, FontResolver {

    /**
     * Type codes stored in the rows' type column and compared with AssetID.type.
     */
    public static final int TYPE_OVERLAY = 1;
    public static final int TYPE_MUSIC = 3;
    public static final int TYPE_FILTER = 4;
    public static final int TYPE_MV = 7;

    private static final String RESOURCES_JSON = "RESOURCES_JSON";

    private final Context context;
    private List<VideoEditBean> bundledFilters;

    public PackageAssetRepository(Context context) {
        // The application context is kept so the repository does not hold an Activity alive.
        this.context = context.getApplicationContext();
    }

    @Override
    public FontResolver getFontResolver() {
        return this;
    }

    @Override
    public AssetInfo resolveAsset(AssetID id) {
        if (id == null) {
            return null;
        }
        // Filters never reach the database: the cached list is searched one by one, and null comes
        // back when no id matches.
        if (id.type == TYPE_FILTER) {
            for (VideoEditBean filter : getBundledFilters()) {
                if (filter.getID() == id.id) {
                    return filter;
                }
            }
            return null;
        }
        Map<String, Object> where = new HashMap<>();
        where.put("id", id.id);
        where.put("type", id.type == 9 ? TYPE_MUSIC : id.type);
        VideoEditResources row = new DBHelper<VideoEditResources>(context).queryForWhere(VideoEditResources.class, where);
        return row == null ? null : toBean(row);
    }

    @Override
    public List<? extends AssetInfo> find(Kind kind) {
        switch (kind) {
            case FILTER:
                return getBundledFilters();
            case SOUND:
                return rows(TYPE_MUSIC, null);
            case FONT:
                // FONT and DIY read the same TYPE_OVERLAY rows and are told apart only by whether
                // a font file exists on disk; MV and any other kind read TYPE_MV rows.
                return rows(TYPE_OVERLAY, Boolean.TRUE);
            case DIY:
                return rows(TYPE_OVERLAY, Boolean.FALSE);
            case MV:
            default:
                return rows(TYPE_MV, null);
        }
    }

    /** Keeps a package the user applied, so it can be found again (e.g. when the project is reopened). */
    public void saveOverLayout(VideoEditBean bean) {
        VideoEditResources row = new VideoEditResources();
        row.id = bean.getID();
        row.type = bean.getType();
        row.name = bean.getTitle();
        row.icon = bean.getIconURIString();
        row.localPath = bean.getContentURIString();
        row.resourceUrl = bean.resourceUrl;
        save(context, row);
    }

    /** Stores the resource row, replacing the stored one of the same id and type. */
    public static void save(Context context, VideoEditResources row) {
        DBHelper<VideoEditResources> db = new DBHelper<>(context);
        Map<String, Object> key = new HashMap<>();
        key.put("id", row.id);
        key.put("type", row.type);
        // Deleting first makes create act as a replace for the id and type pair.
        db.deleteForWhere(VideoEditResources.class, key);
        db.create(row);
    }

    @Override
    public Typeface getTypeface(AssetID font) {
        AssetInfo info = resolveAsset(font);
        // A null asset, or a content path with no font file under it, gives a null typeface.
        File file = info == null ? null : findFont(info.getContentURIString());
        if (file == null) {
            return null;
        }
        try {
            // Typeface.createFromFile throws a RuntimeException when the font cannot be built;
            // that case is logged and yields null.
            return Typeface.createFromFile(file);
        } catch (RuntimeException e) {
            Log.w("PackageAssetRepository", "bad font " + file, e);
            return null;
        }
    }

    /** The rows of a type; withFont picks packages with (TRUE) or without (FALSE) a font file. */
    private List<VideoEditBean> rows(int type, Boolean withFont) {
        Map<String, Object> where = new HashMap<>();
        where.put("type", type);
        List<VideoEditBean> beans = new ArrayList<>();
        for (VideoEditResources row : new DBHelper<VideoEditResources>(context).queryForAllWhere(VideoEditResources.class, where)) {
            // With withFont null every row is kept; otherwise a row must match, e.g. FALSE drops a
            // row whose folder holds a .ttf. This walks the file system once per row.
            if (withFont != null && withFont != (findFont(row.localPath) != null)) {
                continue;
            }
            beans.add(toBean(row));
        }
        return beans;
    }

    private static VideoEditBean toBean(VideoEditResources row) {
        // categoryId is narrowed to int; localPath serves as both content path and pathRoot.
        VideoEditBean bean = new VideoEditBean(row.type, row.id, row.name, row.localPath, (int) row.categoryId, false);
        bean.icon = row.icon;
        bean.resourceUrl = row.resourceUrl;
        bean.pathRoot = row.localPath;
        return bean;
    }

    /**
     * synchronized so that concurrent first calls parse the asset once. The list is assigned
     * before parsing, so a failed read leaves an empty list cached and it is not retried.
     */
    private synchronized List<VideoEditBean> getBundledFilters() {
        if (bundledFilters == null) {
            bundledFilters = new ArrayList<>();
            try {
                ResourcesBean resources = new Gson().fromJson(CustomEditorUtils.getStringFromAssets(RESOURCES_JSON), ResourcesBean.class);
                if (resources != null && resources.filter != null) {
                    for (VideoEditResources row : resources.filter) {
                        // Bundled rows get TYPE_FILTER whatever type the JSON holds, so
                        // resolveAsset and find treat them as filters.
                        row.type = TYPE_FILTER;
                        bundledFilters.add(toBean(row));
                    }
                }
            } catch (IOException e) {
                Log.w("PackageAssetRepository", "no bundled filters", e);
            }
        }
        return bundledFilters;
    }

    /**
     * A plain file counts only with a .ttf or .otf ending, in any case. A directory is searched
     * depth first in listFiles order and the first match wins. A missing path, or one that cannot
     * be listed, gives null.
     */
    private static File findFont(String path) {
        if (path == null) {
            return null;
        }
        File f = new File(path);
        if (f.isFile()) {
            String name = f.getName().toLowerCase();
            return name.endsWith(".ttf") || name.endsWith(".otf") ? f : null;
        }
        File[] children = f.listFiles();
        if (children == null) {
            return null;
        }
        for (File child : children) {
            File found = findFont(child.getPath());
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
