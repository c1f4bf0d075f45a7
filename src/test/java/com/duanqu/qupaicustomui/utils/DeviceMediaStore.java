package com.duanqu.qupaicustomui.utils;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's media store as it takes and lists files for an app of targetSdk 23: rows with the
 * file's path (_data). Robolectric's own refuses a path, as a device does for apps of targetSdk 29
 * and later.
 */
public class DeviceMediaStore extends ContentProvider {

    private final List<Uri> tables = new ArrayList<>();
    private final List<ContentValues> rows = new ArrayList<>();

    public static DeviceMediaStore install() {
        DeviceMediaStore store = new DeviceMediaStore();
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, store);
        return store;
    }

    /** Enters a row for the file at path in the table, with pairs of column and number. */
    public void add(Uri table, String path, Object... pairs) {
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, path);
        for (int i = 0; i < pairs.length; i += 2) row.put((String) pairs[i], (Integer) pairs[i + 1]);
        insert(table, row);
    }

    /** The rows entered in the table (e.g. MediaStore.Video.Media.EXTERNAL_CONTENT_URI). */
    public List<ContentValues> rows(Uri table) {
        List<ContentValues> list = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            if (tables.get(i).equals(table)) list.add(rows.get(i));
        }
        return list;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        tables.add(uri);
        rows.add(new ContentValues(values));
        return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor c = new MatrixCursor(projection);
        for (ContentValues row : rows(uri)) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) values[i] = row.get(projection[i]);
            c.addRow(values);
        }
        return c;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
