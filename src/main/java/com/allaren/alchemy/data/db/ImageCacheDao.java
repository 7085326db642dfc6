/*
 * Maps a file's MD5 digest to a URL in the image_cache table, so a file already recorded can be
 * looked up by its content. Lookups run from findByFile to findByMd5, and writes run from saveFile
 * to saveUrl to saveRecord, all on the one shared database from BaseDao. findByMd5 and saveUrl are
 * synchronized on the class, so a read and a write never overlap.
 */
package com.allaren.alchemy.data.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.allaren.alchemy.App;
import com.allaren.alchemy.data.db.base.BaseDao;
import com.allaren.alchemy.data.db.model.ImageCache;
import com.allaren.alchemy.utils.FileUtils;
import com.allaren.base.util.tools.HashUtils;

import java.io.File;

public class ImageCacheDao extends BaseDao {

    @Nullable
    @WorkerThread
    public static ImageCache findByFile(File file) {
        return findByMd5(HashUtils.md5(file));
    }

    @Nullable
    @WorkerThread
    public synchronized static ImageCache findByMd5(String md5) {
        if (TextUtils.isEmpty(md5)) {
            return null;
        }

        SQLiteDatabase db = getDatabase();
        if (db == null) {
            return null;
        }

        String url = null;

        Cursor cursor = null;
        try {
            String[] projections = new String[]{
                    "image_cache.url"
            };
            cursor = db.query(true, "image_cache", projections, "image_cache.md5 = ?", new String[]{md5}, null, null, null, "1");
            while (cursor.moveToNext()) {
                url = cursor.getString(indexOfIgnoreCase(projections, "image_cache.url"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return TextUtils.isEmpty(url) ? null : new ImageCache(md5, url);
    }

    @WorkerThread
    private static boolean saveRecord(SQLiteDatabase db, String md5, String url) {
        if (db == null || md5 == null || url == null) {
            return false;
        }

        String[] ids = new String[]{md5};

        // md5 is not a unique column in the schema, so an existing row is found by counting before
        // choosing between insert and update.
        Cursor cursor = db.query(true, "image_cache", new String[]{"count(*)"}, "image_cache.md5 = ?", ids,
                null, null, null, null);

        int count = 0;
        while (cursor.moveToNext()) {
            count = cursor.getInt(0);
        }

        cursor.close();

        ContentValues cv = new ContentValues();
        cv.put("url", url);

        int result;
        if (count == 0) {
            cv.put("md5", md5);
            // insert returns the new row id or -1, and update returns the number of rows changed,
            // so result > 0 means a write took effect. An update rewrites every row that shares
            // the md5.
            result = (int) db.insert("image_cache", null, cv);
        } else {
            result = db.update("image_cache", cv, "image_cache.md5=?", ids);
        }

        return result > 0;
    }

    @WorkerThread
    public static boolean saveFile(File file, String url) {
        if (TextUtils.isEmpty(url) || FileUtils.isEmptyFile(file)) {
            return false;
        }

        // The result of commitFile is not checked, so the return value reflects only the database
        // write.
        FileUtils.commitFile(App.appContext, url, file, false);

        return saveUrl(HashUtils.md5(file), url);
    }

    @WorkerThread
    public synchronized static boolean saveUrl(String md5, String url) {
        if (TextUtils.isEmpty(md5) || TextUtils.isEmpty(url)) {
            return false;
        }

        SQLiteDatabase db = getDatabase();
        if (db == null) {
            return false;
        }

        db.beginTransaction();

        boolean result = false;

        try {
            result = saveRecord(db, md5, url);
            // This is marked successful even when saveRecord returns false. An exception skips
            // this line, so endTransaction rolls back and false is returned.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

        return result;
    }
}
