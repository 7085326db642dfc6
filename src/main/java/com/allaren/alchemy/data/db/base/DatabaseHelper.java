/*
 * Opens the app's SQLite database through a single lazily created SQLiteOpenHelper, built from
 * App.appContext at schema version 1. The only table, image_cache, holds an autoincrement dbID
 * with md5 and url text columns.
 */
package com.allaren.alchemy.data.db.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.allaren.alchemy.App;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static DatabaseHelper instance;

    private DatabaseHelper(Context context, String name) {
        super(context, name, null, 1);
    }

    public static synchronized DatabaseHelper getInstance() {
        if (instance == null) {
            instance = new DatabaseHelper(App.appContext, "alchemy_db");
        }

        return instance;
    }

    private void createTables(SQLiteDatabase db) {
        // "if not exists" lets the same statement run from both onCreate and onUpgrade without
        // failing when the table is already there, and it leaves that table's columns unchanged.
        String catchTableCreateSql = "create table if not exists image_cache ("
                + "dbID integer primary key autoincrement , "
                + "md5 text, "
                + "url text "
                + ")";
        db.execSQL(catchTableCreateSql);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        createTables(db);
    }
}
