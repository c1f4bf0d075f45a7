/*
 * Stores a DownloadState in an INTEGER database column as its value() number and rebuilds it with
 * DownloadState.valueOf when a row is read.
 */
package com.duanqu.qupaicustomui.editor.custom.mxdownload;

import android.database.Cursor;

import com.duanqu.qupaicustomui.xutils.db.converter.ColumnConverter;
import com.duanqu.qupaicustomui.xutils.db.sqlite.ColumnDbType;

public class DownloadStateConverter implements ColumnConverter<DownloadState> {
    @Override
    public DownloadState getFieldValue(Cursor cursor, int index) {
        return DownloadState.valueOf(cursor.getInt(index));
    }

    @Override
    public Object fieldValue2DbValue(DownloadState downloadState) {
        // This number must be one valueOf accepts, so a state survives a write and a read.
        return downloadState.value();
    }

    @Override
    public ColumnDbType getColumnDbType() {
        return ColumnDbType.INTEGER;
    }
}
