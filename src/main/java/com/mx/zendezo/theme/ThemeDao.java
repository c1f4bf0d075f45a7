/*
 * Keeps theme download records in table_theme_local through the shared DatabaseHelper and rebuilds
 * ThemeEntity objects from its rows. insertTheme writes a whole row. updateStatus and
 * updateProgress change that row in place, getTheme, getTotalSize and getUnfinishedThemes read it,
 * and deleteTheme removes it. getTheme looks rows up by _id, while the updates, the delete and
 * getTotalSize match on theme_cateid. Reads pick columns by position, so they depend on the
 * table's column order, and they turn stored status and module text back into enums through the
 * inherited DownloadEnumParser methods.
 */
package com.mx.zendezo.theme;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.mx.zendezo.db.DatabaseHelper;
import com.mx.zendezo.entity.BaseEntity;
import com.mx.zendezo.entity.ThemeEntity;

import java.util.ArrayList;

public class ThemeDao extends DownloadEnumParser {
    private static final String TAG = ThemeDao.class.getName();

    /**
     * Static fields shared by every ThemeDao object: the object handed out by getInstance, the
     * helper set by the latest constructor call, and the last database handle fetched, which each
     * method overwrites before use.
     */
    public static ThemeDao instance;
    public static DatabaseHelper dbHelper;
    public static SQLiteDatabase database;

    /**
     * Because dbHelper is static, calling this constructor directly also replaces the helper used
     * by the shared instance.
     */
    public ThemeDao(Context context) {
        dbHelper = DatabaseHelper.getInstance(context);
    }

    /**
     * Creates the object on the first call and returns that same object afterwards; the context
     * passed on later calls is not used.
     */
    public static ThemeDao getInstance(Context context) {
        if (instance == null) {
            instance = new ThemeDao(context);
        }
        return instance;
    }

    public long insertTheme(ThemeEntity entity) {
        Log.e(TAG, "insertTheme()");

        try {
            database = dbHelper.getWritableDatabase();
            // The 32 placeholders line up one to one with the 32 column names and with the args
            // array below, so a column added here needs its value at the same position in args.
            String sql =
                    "insert into table_theme_local(_id,file_name,file_path,temp_path,file_path_folder,temp_path_folder,file_type,module_type,download_url,file_status,is_open_file,request_time,is_cover_download,is_notification,progress_size,total_size,theme_cateid,is_view,package_name,last_modified,themeTag,have_apk_install,is_delete,author,create_time,down_num,grade,thumbUrl1,thumbUrl2,preview1,preview2,preview3) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            Object args[] =
                    new Object[]{entity.getId(),
                            entity.getFileName(),
                            entity.getFilePath(),
                            entity.getTempPath(),
                            entity.getFilePathFolder(),
                            entity.getTempPathFolder(),
                            entity.getFileType(),
                            entity.getModuleType(),
                            entity.getDownloadUrl(),
                            entity.getFileStatus(),
                            entity.isOpenFile(),
                            entity.getRequestTime(),
                            entity.isCoverDownload(),
                            entity.isNotification(),
                            entity.getProgressSize(),
                            entity.getTotalSize(),
                            entity.getThemeCateId(),
                            entity.getIsView(),
                            entity.getPackageName(),
                            entity.getLastModified(),
                            entity.getThemeTag(),
                            entity.getHaveApkInstall(),
                            entity.getIsDelete(),
                            entity.getAuthor(),
                            entity.getCreateTime(),
                            entity.getDownNum(),
                            entity.getGrade(),

                            entity.getThumbUrl1(),
                            entity.getThumbUrl2(),
                            entity.getPreview1(),
                            entity.getPreview2(),
                            entity.getPreview3()
                    };
            // execSQL binds args in order; any exception is caught and printed below, leaving no
            // row and no sign of it to the caller beyond the log.
            database.execSQL(sql, args);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The result is 0 whether or not the insert ran.
        return 0;
    }

    /**
     * Reads the theme row with the given _id; null when there is none or the query fails.
     */
    public ThemeEntity getTheme(String id) {
        Cursor cursor = null;
        try {
            // Passing null for the columns returns every column in table order, which the
            // positional getString, getInt and getLong calls below rely on.
            database = dbHelper.getWritableDatabase();
            String[] parms = {id};
            cursor = database.query("table_theme_local", null, "_id=?", parms, null, null, null);


            if (cursor != null) {
                // Only the first matching row is used; with no match the cursor is empty and
                // control falls through to return null.
                if (cursor.moveToFirst()) {
                    ThemeEntity entity = new ThemeEntity();

                    // Indices 0 to 26 follow the column order of the insert statement; for
                    // example, 16 is theme_cateid and 9 is file_status.
                    entity.setThemeCateId(cursor.getString(16));
                    entity.setFileName(cursor.getString(1));
                    entity.setPackageName(cursor.getString(18));
                    entity.setFilePath(cursor.getString(2));
                    entity.setTempPath(cursor.getString(3));
                    entity.setFilePathFolder(cursor.getString(4));
                    entity.setTempPathFolder(cursor.getString(5));
                    entity.setThemeTag(cursor.getString(20));
                    entity.setHaveApkInstall(cursor.getString(21));
                    entity.setIsView(cursor.getString(17));
                    entity.setLastModified(cursor.getString(19));
                    entity.setIsDelete(cursor.getString(22));

                    // Boolean flags are read as integers, and any non-zero value counts as true.
                    entity.setCoverDownload(cursor.getInt(12) != 0);
                    entity.setProgressSize(cursor.getLong(14));
                    entity.setTotalSize(cursor.getLong(15));
                    entity.setDownloadUrl(cursor.getString(8));
                    // Status and module text goes through toFileState and toModuleType, so
                    // unrecognised text leaves the field null rather than throwing.
                    entity.setFileStatus(toFileState(cursor.getString(9)));
                    entity.setFileType(cursor.getString(6));
                    entity.setId(cursor.getString(0));
                    entity.setModuleType(toModuleType(cursor.getString(7)));
                    entity.setNotification(cursor.getInt(13) != 0);
                    entity.setOpenFile(cursor.getInt(10) != 0);
                    entity.setRequestTime(cursor.getLong(11));
                    entity.setAuthor(cursor.getString(23));
                    entity.setCreateTime(cursor.getString(24));
                    entity.setDownNum(cursor.getString(25));
                    entity.setGrade(cursor.getString(26));
                    entity.setThumbUrl1(cursor.getString(31));
                    entity.setThumbUrl2(cursor.getString(32));
                    entity.setPreview1(cursor.getString(33));
                    entity.setPreview2(cursor.getString(34));
                    entity.setPreview3(cursor.getString(35));
                    return entity;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed in finally, which also runs after the early return of the
            // entity above.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Sets the status of every row that shares the entity's theme_cateid, not its _id, to the
     * enum's toString text, which is the form toFileState and getUnfinishedThemes match against.
     */
    public long updateStatus(ThemeEntity entity) {
        try {
            String sql = "update table_theme_local set file_status = ? where table_theme_local.theme_cateid = ?";
            Object[] args = new Object[]{entity.getFileStatus().toString(), String.valueOf(entity.getThemeCateId())};
            database = dbHelper.getWritableDatabase();
            database.execSQL(sql, args);
            Log.e(TAG, "updateThemeStatus:" + entity.getFileStatus());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Writes the progress and total sizes as strings to every row with the entity's theme_cateid
     * and leaves file_status untouched; errors are printed and 0 is returned.
     */
    public long updateProgress(ThemeEntity entity) {
        try {
            String sql = "update table_theme_local set progress_size = ?,total_size = ? where table_theme_local.theme_cateid = ?";
            Object[] args = new Object[]{String.valueOf(entity.getProgressSize()), String.valueOf(entity.getTotalSize()),
                    String.valueOf(entity.getThemeCateId())};
            database = dbHelper.getWritableDatabase();
            database.execSQL(sql, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns the stored total size of the theme, null when it is missing,
     * or the error message when the query fails.
     */
    public String getTotalSize(String theme_cateid) {
        String value = null;
        Cursor cursor = null;
        try {
            database = dbHelper.getReadableDatabase();
            String[] parms = {theme_cateid};
            cursor = database.query("table_theme_local", null, "theme_cateid=?", parms, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // Index 15 is total_size, read as text, so a stored 2048 comes back as "2048";
                    // only the first row with that theme_cateid is consulted.
                    value = cursor.getString(15);
                    return value;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            value = e.getMessage();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return value;
    }


    /**
     * Removes every row with that theme_cateid; errors are printed and swallowed, and nothing
     * reports whether any row existed.
     */
    public void deleteTheme(String theme_cateid) {
        try {
            database = dbHelper.getWritableDatabase();
            String[] parms = {theme_cateid};
            database.delete("table_theme_local", "theme_cateid=?", parms);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Themes whose download is pending, in progress, paused or failed, newest first.
     */
    public ArrayList<BaseEntity> getUnfinishedThemes() {
        ArrayList<BaseEntity> themelist = new ArrayList<BaseEntity>();
        ThemeEntity entity;
        Cursor cursor = null;
        try {
            database = dbHelper.getWritableDatabase();
            // The four status names fill the four placeholders in order, in the text form that
            // updateStatus stores.
            String[] parms = {"STATUS_DOWNLOAD_PENDING", "STATUS_DOWNLOAD_PROGRESS", "STATUS_DOWNLOAD_PAUSE", "STATUS_DOWNLOAD_FAIL"};
            // ORDER BY is appended to the selection because the orderBy argument is null; the
            // WHERE clause built from the selection then ends with the sort, newest create_time
            // first.
            cursor = database.query("table_theme_local", null, "file_status=? or file_status=? or file_status=?  or file_status=? ORDER BY create_time DESC", parms, null, null, null);

            // Each row becomes a new ThemeEntity filled from the same column positions as
            // getTheme; if query returned null, moveToNext throws and the catch below lets the
            // method return the list built so far.
            while (cursor.moveToNext()) {
                entity = new ThemeEntity();
                entity.setThemeCateId(cursor.getString(16));
                entity.setFileName(cursor.getString(1));
                entity.setPackageName(cursor.getString(18));
                entity.setFilePath(cursor.getString(2));
                entity.setTempPath(cursor.getString(3));
                entity.setFilePathFolder(cursor.getString(4));
                entity.setTempPathFolder(cursor.getString(5));
                entity.setThemeTag(cursor.getString(20));
                entity.setHaveApkInstall(cursor.getString(21));
                entity.setIsView(cursor.getString(17));
                entity.setLastModified(cursor.getString(19));
                entity.setIsDelete(cursor.getString(22));

                entity.setCoverDownload(cursor.getInt(12) != 0);
                entity.setProgressSize(cursor.getLong(14));
                entity.setTotalSize(cursor.getLong(15));
                entity.setDownloadUrl(cursor.getString(8));
                entity.setFileStatus(toFileState(cursor.getString(9)));
                entity.setFileType(cursor.getString(6));
                entity.setId(cursor.getString(0));
                entity.setModuleType(toModuleType(cursor.getString(7)));
                entity.setNotification(cursor.getInt(13) != 0);
                entity.setOpenFile(cursor.getInt(10) != 0);
                entity.setRequestTime(cursor.getLong(11));

                entity.setAuthor(cursor.getString(23));
                entity.setCreateTime(cursor.getString(24));
                entity.setDownNum(cursor.getString(25));
                entity.setGrade(cursor.getString(26));
                entity.setThumbUrl1(cursor.getString(31));
                entity.setThumbUrl2(cursor.getString(32));
                entity.setPreview1(cursor.getString(33));
                entity.setPreview2(cursor.getString(34));
                entity.setPreview3(cursor.getString(35));

                themelist.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return themelist;
    }
}
