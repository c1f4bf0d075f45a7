/*
 * Opens, or creates on first use, the SQLite database search_history.db at version 1. onCreate
 * builds the records table with an autoincrement id and a name column. onUpgrade does nothing, so
 * raising the version leaves the schema unchanged.
 */
package com.jalmelio.video.presentation.search.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class HistoryDbHelper extends SQLiteOpenHelper {

    private static String DATABASE_NAME = "search_history.db";

    private static Integer DATABASE_VERSION = 1;

    public HistoryDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLite does not enforce the 200 in varchar(200), so longer names are stored whole.
        db.execSQL("create table " + "records" + "(id integer primary key autoincrement,"
                + "name varchar(200)" + ")");
    }
}
