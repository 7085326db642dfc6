/*
 * Gives DAO subclasses one lazily opened writable database, reused across calls and reopened once
 * it is closed, plus a column lookup for query projections.
 */
package com.allaren.alchemy.data.db.base;

import android.database.sqlite.SQLiteDatabase;

public class BaseDao {

    private static SQLiteDatabase database;

    protected static synchronized SQLiteDatabase getDatabase() {
        if (database == null || !database.isOpen()) {
            DatabaseHelper helper = DatabaseHelper.getInstance();
            if (helper != null) {
                database = helper.getWritableDatabase();
            }
        }

        return database;
    }

    protected static int indexOfIgnoreCase(String[] array, String value) {
        for (int i = 0; i < array.length; i++) {
            if (value.equalsIgnoreCase(array[i])) {
                return i;
            }
        }
        // Returns 0 when nothing matches, so an unknown name reads the first column.
        return 0;
    }
}
