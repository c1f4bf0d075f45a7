/*
 * Each constant carries the SQLite type name that its toString returns, e.g. REAL gives "REAL".
 */
package com.duanqu.qupaicustomui.xutils.db.sqlite;

/**
 * SQLite column types.
 */
public enum ColumnDbType {
    INTEGER("INTEGER"),
    REAL("REAL"),
    TEXT("TEXT"),
    BLOB("BLOB");

    private final String value;

    ColumnDbType(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
