package com.duanqu.qupaicustomui.xutils.db.converter;

import android.database.Cursor;

import com.duanqu.qupaicustomui.xutils.db.sqlite.ColumnDbType;

/**
 * Turns a field's value into a database column value and back.
 */
public interface ColumnConverter<T> {

    T getFieldValue(Cursor cursor, int index);

    Object fieldValue2DbValue(T fieldValue);

    ColumnDbType getColumnDbType();
}
