/*
 * Maps plain objects to rows by reflection. Every public call first runs ensureTable, which issues
 * CREATE TABLE IF NOT EXISTS built from the class's instance fields, so a table appears on its
 * first use. columns() picks those fields and is the one rule used for writing, reading and
 * conditions. create turns field values into ContentValues, query reads each row back into a new
 * instance, and selection turns a condition map into an AND of "= ?" or "IS NULL" terms.
 */
package com.duanqu.qupaicustomui.dao.local.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Keeps objects of simple classes in the resources database: one table per class (named as the
 * class), one column per field (long, int, boolean, float, double or String). Conditions are
 * maps of column (field) name, in any case, to value; values go to SQLite as parameters.
 */
public class DBHelper<T> {

    private static final String DB_NAME = "editor_resources.db";

    /**
     * Shared by all instances; it is replaced, under the class lock, only when a different
     * application context arrives.
     */
    private static Opener opener;

    private final SQLiteDatabase db;

    public DBHelper(Context context) {
        synchronized (DBHelper.class) {
            if (opener == null || opener.context != context.getApplicationContext()) {
                opener = new Opener(context.getApplicationContext());
            }
            // Opens the database file, creating it on the first call.
            db = opener.getWritableDatabase();
        }
    }

    /** Adds obj as a new row of its class's table. */
    public void create(T obj) {
        Class<?> type = obj.getClass();
        ensureTable(type);
        ContentValues values = new ContentValues();
        for (Field f : columns(type)) {
            try {
                Object v = f.get(obj);
                // Uses the same mapping as ensureTable's column types: true is stored as 1, and a
                // Float 1.5f becomes the double 1.5.
                if (v == null) {
                    values.putNull(f.getName());
                } else if (v instanceof Boolean) {
                    values.put(f.getName(), ((Boolean) v) ? 1 : 0);
                } else if (v instanceof Long || v instanceof Integer) {
                    values.put(f.getName(), ((Number) v).longValue());
                } else if (v instanceof Number) {
                    values.put(f.getName(), ((Number) v).doubleValue());
                } else {
                    values.put(f.getName(), v.toString());
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        db.insert(table(type), null, values);
    }

    /** Deletes the rows matching all conditions; returns how many. */
    public int deleteForWhere(Class<T> type, Map<String, Object> where) {
        ensureTable(type);
        List<String> args = new ArrayList<>();
        // With a null or empty map the selection is null, so every row of the table is deleted.
        return db.delete(table(type), selection(type, where, args), args.toArray(new String[0]));
    }

    /** The first row matching all conditions, or null. */
    public T queryForWhere(Class<T> type, Map<String, Object> where) {
        // Limit "1" together with the rowid order gives the earliest inserted matching row.
        List<T> rows = query(type, where, "1");
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** All rows matching all conditions (all rows for an empty map), in insertion order. */
    public List<T> queryForAllWhere(Class<T> type, Map<String, Object> where) {
        return query(type, where, null);
    }

    private List<T> query(Class<T> type, Map<String, Object> where, String limit) {
        ensureTable(type);
        List<String> args = new ArrayList<>();
        String selection = selection(type, where, args);
        List<T> result = new ArrayList<>();
        // Ordered by rowid, so rows come back in insertion order; a null limit means no limit.
        Cursor c = db.query(table(type), null, selection, args.toArray(new String[0]), null, null, "rowid", limit);
        try {
            List<Field> fields = columns(type);
            while (c.moveToNext()) {
                // Needs an accessible no-argument constructor; otherwise the reflection error is
                // rethrown as IllegalStateException.
                T obj = type.newInstance();
                for (Field f : fields) {
                    int i = c.getColumnIndex(f.getName());
                    // A field with no column in the table, or with a NULL cell, keeps the value
                    // its constructor gave it.
                    if (i < 0 || c.isNull(i)) {
                        continue;
                    }
                    Class<?> t = f.getType();
                    if (t == long.class || t == Long.class) {
                        f.set(obj, c.getLong(i));
                    } else if (t == int.class || t == Integer.class) {
                        f.set(obj, c.getInt(i));
                    } else if (t == boolean.class || t == Boolean.class) {
                        // Booleans were stored as 1 or 0, so any non-zero value reads as true.
                        f.set(obj, c.getInt(i) != 0);
                    } else if (t == float.class || t == Float.class) {
                        f.set(obj, c.getFloat(i));
                    } else if (t == double.class || t == Double.class) {
                        f.set(obj, c.getDouble(i));
                    } else {
                        // Every other field type is read as text, matching the TEXT columns, so
                        // such a field has to accept a String or the set throws.
                        f.set(obj, c.getString(i));
                    }
                }
                result.add(obj);
            }
        } catch (InstantiationException e) {
            throw new IllegalStateException(e);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } finally {
            c.close();
        }
        return result;
    }

    private String selection(Class<?> type, Map<String, Object> where, List<String> args) {
        if (where == null || where.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> e : where.entrySet()) {
            // Keys are matched to fields ignoring case, and the field's own spelling goes into the
            // SQL, so "ResourceId" becomes resourceId. An unknown key throws
            // IllegalArgumentException.
            Field f = column(type, e.getKey());
            if (sb.length() > 0) {
                sb.append(" AND ");
            }
            Object v = e.getValue();
            // A null value becomes IS NULL and adds no argument, so the arguments stay in step
            // with the "?" marks.
            if (v == null) {
                sb.append(f.getName()).append(" IS NULL");
            } else {
                sb.append(f.getName()).append(" = ?");
                // Booleans are compared as "1" or "0", as create stored them; other values use
                // toString, so 42L gives "42".
                args.add(v instanceof Boolean ? (((Boolean) v) ? "1" : "0") : v.toString());
            }
        }
        return sb.toString();
    }

    private static Field column(Class<?> type, String name) {
        for (Field f : columns(type)) {
            if (f.getName().equalsIgnoreCase(name)) {
                return f;
            }
        }
        throw new IllegalArgumentException("no column " + name + " in " + type.getSimpleName());
    }

    private static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Field f : type.getDeclaredFields()) {
            int m = f.getModifiers();
            // Static, transient and compiler-made fields are left out; the rest, private ones
            // included, are made accessible.
            if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()) {
                continue;
            }
            f.setAccessible(true);
            fields.add(f);
        }
        return fields;
    }

    private static String table(Class<?> type) {
        return type.getSimpleName();
    }

    private void ensureTable(Class<?> type) {
        StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table(type)).append(" (");
        boolean first = true;
        for (Field f : columns(type)) {
            if (!first) {
                sb.append(", ");
            }
            first = false;
            Class<?> t = f.getType();
            // For example, ResourceCorrespondence's two long fields give a table
            // ResourceCorrespondence with INTEGER columns id and resourceId.
            String sqlType = (t == long.class || t == int.class || t == boolean.class
                    || t == Long.class || t == Integer.class || t == Boolean.class) ? "INTEGER"
                    : (t == float.class || t == double.class || t == Float.class || t == Double.class) ? "REAL" : "TEXT";
            sb.append(f.getName()).append(' ').append(sqlType);
        }
        sb.append(')');
        db.execSQL(sb.toString());
    }

    private static class Opener extends SQLiteOpenHelper {
        /**
         * Kept so the constructor can tell whether a new application context needs a new helper.
         */
        final Context context;

        Opener(Context context) {
            super(context, DB_NAME, null, 1);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // tables are made per class on first use (ensureTable)
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // version 1 only
        }
    }
}
