/*
 * Opens the SQLite database "jalmelio_download.db" through one shared SQLiteOpenHelper. Its only
 * table, table_theme_local, holds downloaded theme rows keyed by a text _id. Each getInstance call
 * also turns on write-ahead logging on API 11 and above, which opens the writable database. A
 * version change drops the table and recreates it empty.
 */
package com.mx.zendezo.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

import java.util.concurrent.atomic.AtomicInteger;

public class DatabaseHelper extends SQLiteOpenHelper {
    
    private static final String TAG= DatabaseHelper.class.getName();

    private static DatabaseHelper instance;

    private static final String DATABASE_NAME = "jalmelio_download.db";

    private static final int DATABASE_VERSION = 2;

    private static final String CREATE_TABLE_THEME = "CREATE TABLE table_theme_local(_id TEXT PRIMARY KEY,file_name text,file_path text,temp_path text,file_path_folder text,temp_path_folder text,file_type text,module_type text,download_url text,file_status text,is_open_file INTEGER,request_time LONG,is_cover_download INTEGER,is_notification INTEGER,progress_size LONG,total_size LONG,theme_cateid TEXT,is_view text,package_name TEXT,last_modified TEXT,themeTag TEXT,have_apk_install INTEGER,is_delete text,author TEXT,create_time TEXT,down_num TEXT,grade TEXT,title1 TEXT,title2 TEXT,title3 TEXT,title4 TEXT,thumbUrl1 TEXT,thumbUrl2 text,preview1 text,preview2 text,preview3 text)";

    private AtomicInteger idCounter;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        idCounter = new AtomicInteger();
    }

    /**
     * Synchronized so that concurrent first calls build one helper. Errors from opening the
     * database or enabling WAL are only printed, and the instance is still returned.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        try {
            if (instance == null) {
                instance = new DatabaseHelper(context);
            }
            int sdk = Build.VERSION.SDK_INT;  
			if(sdk>=Build.VERSION_CODES.HONEYCOMB){
				instance.getWritableDatabase().enableWriteAheadLogging();
			}
        } catch (Exception e) {
            e.printStackTrace();
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
		try {
			Log.i(TAG, "theme_local路径：" + CREATE_TABLE_THEME);
			// A failing statement is printed and not rethrown, so the helper continues without the
			// table.
			db.execSQL(CREATE_TABLE_THEME);
		} catch (SQLException e) {
			e.printStackTrace();
		}
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
			// Every upgrade, from any old version, drops all stored rows before onCreate rebuilds
			// the schema.
			db.execSQL("DROP TABLE IF EXISTS table_theme_local");
			onCreate(db);
		} catch (SQLException e) {
			e.printStackTrace();
		}
    }
}
