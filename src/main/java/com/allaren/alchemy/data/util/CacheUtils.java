/*
 * Resolves the app's storage folders: cache subfolders under the disk cache directory with
 * fallbacks, the external files folder and a public picture folder. It builds cache file paths
 * from url hashes and timestamped media file names. It also measures and clears cached files.
 * getTotalCacheSize and clearCache walk the files, temp, "alchemy" and web folders with filename
 * filters and add the image loader's disk cache. The directory getters create missing folders, so
 * callers receive a path that exists whenever mkdirs succeeds.
 */
package com.allaren.alchemy.data.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.allaren.alchemy.App;
import com.allaren.alchemy.utils.FileUtils;
import com.allaren.alchemy.utils.StringUtils;
import com.allaren.base.cache.disk.DiskCacheManager;
import com.allaren.base.util.Logger;
import com.allaren.base.util.tools.HashUtils;
import com.allaren.base.ServerClock;
import com.allaren.image.ImageLoader;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CacheUtils
{
    /**
     * 计算文件或文件夹大小 递归方法
     *
     * @param file   文件，文件夹
     * @param filter null or file list filter
     * @return 返回文件以及文件夹的大小
     */
    public static long getFolderSize(@NonNull File file, @Nullable FilenameFilter filter)
    {
        // Sizes are summed in bytes. An exception anywhere in the walk is caught and logged, and
        // the bytes counted up to that point are returned.
        long size = 0;
        try
        {
            File[] fileList = null;
            if (filter == null)
            {
                fileList = file.listFiles();
            } else
            {
                // The filter is applied at every level, including to subfolder names, so a
                // subfolder that fails it is skipped along with everything inside it.
                fileList = file.listFiles(filter);
            }
            for (File temp : fileList)
            {
                if (temp.isDirectory())
                {
                    size = size + getFolderSize(temp, filter);
                } else
                {
                    size = size + temp.length();
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return size;
    }

    @NonNull
    public static File getTempDir(@NonNull Context context)
    {
        return getCacheSubDir(context, "temp");
    }

    /**
     * Builds prefix + "yyyyMMdd-HHmmss" + ".jpg" when mediaType is 1, and ".mp4" for any other
     * value. Two calls with the same prefix in the same second produce the same name.
     */
    private static File buildMediaFileName(Context ctx, File destDir, String prefix, int mediaType)
    {
        String dateFormat = "yyyyMMdd-HHmmss";
        String name = prefix + new SimpleDateFormat(dateFormat, Locale.CHINA).format(new Date());
        return new File(destDir, name + (mediaType == 1 ? ".jpg" : ".mp4"));
    }

    /**
     * Tries the external files folder, then the internal files folder, then a fixed path under the
     * package name. The optional subpath is appended and the folder is created if missing.
     */
    public static File getDirectory(Context context, String path)
    {
        // noinspection ConstantConditions,deprecation
        File dir = FileUtils.getExternalFilesDir(context);
        if (dir == null)
        {
            dir = context.getFilesDir();
        }
        if (dir == null)
        {
            String cacheDirPath = "/data/data/" + context.getPackageName() + "/files/";
            Logger.warn("Can't define system files directory! '" + cacheDirPath + "%s' will be used.");
            dir = new File(cacheDirPath);
        }
        if (!TextUtils.isEmpty(path))
        {
            dir = new File(dir, path);
        }
        if (!dir.exists())
        {
            dir.mkdirs();
        }
        return dir;
    }

    public static File createMediaFile(Context ctx, String prefix, int type)
    {
        // The folder comes from getPictureDir with the given subfolder name, falling back to
        // getCachePath when no picture folder can be found.
        return buildMediaFileName(ctx, new File(CacheUtils.getPictureDir("lianjinshu")), prefix, type);
    }

    public static String getCachedFilePath(Context context, String url, String ext)
    {
        // The same url and extension always map to the same file name inside the files cache
        // folder.
        return new File(getFilesDir(context), CacheUtils.toHashKey(url) + ext).getAbsolutePath();
    }

    public static String toHashKey(String text)
    {
        // Lowercased so the same text always gives the same key.
        return HashUtils.toHex(text, 16).toLowerCase();
    }

    public static File getWebDir(@NonNull Context context)
    {
        return getCacheSubDir(context, "web");
    }

    @NonNull
    public static String getCacheFile(@NonNull Context context, String url)
    {
        return getCachedFilePath(context, url, ".cache");
    }

    /**
     * Finds the public pictures folder by inserting a placeholder image row into the external
     * MediaStore, reading its DATA path and then deleting the row. It returns that folder plus dir
     * and a separator, creating it if needed. Any exception, or a missing row or path, falls back
     * to getCachePath.
     */
    public static String getPictureDir(String dir)
    {
        String pictureFolder = "";

        Cursor cursor = null;
        try
        {
            // Get Absolute Path in External Sdcard
            String title = "";
            if (TextUtils.isEmpty(title))
            {
                String filePath = "";

                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.TITLE, title);
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

                ContentResolver contentResolver = App.appContext.getContentResolver();
                Uri url = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (url != null)
                {
                    cursor = contentResolver.query(url, null, null, null, null);
                }

                if (cursor != null)
                {
                    if (cursor.getCount() > 0)
                    {
                        String id;

                        cursor.moveToFirst();
                        id = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
                        if (!TextUtils.isEmpty(id))
                        {
                            // Keeps everything up to and including the last slash, so "/a/b/c.jpg"
                            // becomes "/a/b/". That value is then required to start and end with a
                            // slash.
                            filePath = id.substring(0, id.lastIndexOf("/") + 1);

                            if (filePath.startsWith("/") && filePath.endsWith("/"))
                            {
                                pictureFolder = filePath + dir + File.separator;
                            }
                        }
                    }

                    // Removes the placeholder row inserted above. This only happens when the query
                    // returned a cursor.
                    contentResolver.delete(url, "", null);
                }
            }
        } catch (Exception ex)
        {
        } finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        if (!TextUtils.isEmpty(pictureFolder))
        {
            File pictureDir = new File(pictureFolder);
            if (!pictureDir.exists())
            {
                pictureDir.mkdirs();
            }
            // Always ends with a separator, so callers can append a file name directly.
            pictureFolder = pictureDir.getAbsolutePath() + File.separator;
        } else
        {
            pictureFolder = getCachePath();
        }

        return pictureFolder;
    }

    public static boolean isExternalStorageMounted()
    {
        // Starting from "removed" means an exception while reading the state counts as not
        // mounted.
        String state = "removed";
        try
        {
            state = Environment.getExternalStorageState();
        } catch (Exception e)
        {
        }

        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Depth-first: children are deleted first, then the folder or file itself. The first failed
     * child stops the walk and returns false, leaving the rest in place. A folder that keeps
     * children the filter skipped cannot be deleted either, so the call then returns false. Null
     * returns false.
     */
    public static boolean deleteFiles(File folder, FilenameFilter filter)
    {
        if (folder != null && folder.isDirectory())
        {
            String[] list = filter == null ? folder.list() : folder.list(filter);
            if (list.length != 0)
            {
                for (String s : list)
                {
                    if (!deleteFiles(new File(folder, s), filter))
                    {
                        return false;
                    }
                }
            }
        }
        return folder != null && folder.delete();
    }

    public static File getFilesDir(Context context)
    {
        return getCacheSubDir(context, "files");
    }

    @NonNull
    private static File getCacheSubDir(@NonNull Context context, String path)
    {
        // Fallback chain: the disk cache folder, then the context cache folder, then a fixed path
        // under the package name.
        File dir = FileUtils.getDiskCacheDir(context);

        if (dir == null)
        {
            dir = context.getCacheDir();
        }

        if (dir == null)
        {
            String cacheDirPath = "/data/data/" + context.getPackageName() + "/cache/";

            Logger.warn("Can't define system cache directory! '" + cacheDirPath + "%s' will be used.");
            dir = new File(cacheDirPath);
        }

        if (!TextUtils.isEmpty(path))
        {
            dir = new File(dir, path);
        }

        if (!dir.exists())
        {
            dir.mkdirs();
        }

        return dir;
    }

    /**
     * Runs on a worker thread because it walks folder trees on disk. It returns the combined byte
     * total as a formatted string.
     */
    @WorkerThread
    @CheckResult
    public static String getTotalCacheSize(Context context)
    {
        // web 缓存
        int day1 = 24 * 60 * 60 * 1000;
        // day1 is 86,400,000 ms. A name passes if it ends in ".cache", ".thumb" or ".0", or if the
        // server clock shows it was modified more than a day ago.
        long webFileSize = getFolderSize(getFilesDir(context), (File dir, String name) -> {
            return name.endsWith(".cache") || name.endsWith(".thumb") || name.endsWith(".0") || (ServerClock.getInstance().getCurrentTimeMillis() - new File(dir, name).lastModified() > day1);
        });

        // sixHours is 21,600,000 ms.
        int sixHours = 6 * 60 * 60 * 1000;
        long oldFileSize = getFolderSize(getFilesDir(context), ((dir, filename) -> {
            return (ServerClock.getInstance().getCurrentTimeMillis() - new File(dir, filename).lastModified() > sixHours);
        }));

        long tempFileSize = getFolderSize(getTempDir(context), ((dir, filename) -> {
            return (ServerClock.getInstance().getCurrentTimeMillis() - new File(dir, filename).lastModified() > sixHours);
        }));

        // A null filter counts every file in the "alchemy" folder and in the web folder.
        long appFileSize = getFolderSize(getDirectory(context, "alchemy"), null);

        long otherSize = getFolderSize(getWebDir(context), null);

        // 图片加载器缓存
        long imageSize = ImageLoader.with(context).getConfiguration().getDiskCache().getSize();

        // All six totals are added in bytes before formatting.
        return StringUtils.formatFileSize(webFileSize + oldFileSize + tempFileSize + appFileSize + otherSize + imageSize);
    }

    @WorkerThread
    public static boolean clearCache(Context context)
    {
        // The image loader's disk cache is cleared first, then the disk cache manager is flushed,
        // before the folders are deleted.
        ImageLoader.with(context).getConfiguration().getDiskCache().clear();

        DiskCacheManager.getInstance().flush();

        // web
        boolean webDeleted = deleteFiles(getFilesDir(context), (File dir, String name) -> name.endsWith(".cache") || name.endsWith(".thumb") || name.endsWith(".0") || (ServerClock.getInstance().getCurrentTimeMillis() - new File(dir, name).lastModified() > (24 * 60 * 60 * 1000)));
        // 6 小时前生成的文件
        boolean tempDeleted = deleteFiles(getTempDir(context), (dir, filename) -> (ServerClock.getInstance().getCurrentTimeMillis() - new File(dir, filename).lastModified() > (6 * 60 * 60 * 1000)));
        // With a null filter, the "alchemy" and web folders are removed entirely, including the
        // folders themselves. The next getDirectory or getWebDir call creates them again.
        boolean app_bg = deleteFiles(getDirectory(context, "alchemy"), null);
        boolean web_data = deleteFiles(getWebDir(context), null);


        // True only when every one of the four deletions returned true. All four have already run
        // by this point.
        return webDeleted && tempDeleted && app_bg && web_data;
    }

    public static String getCachePath()
    {
        // Uses the external storage root when it is mounted, and the app's cache folder otherwise.
        File cacheDir = isExternalStorageMounted() ? Environment.getExternalStorageDirectory() : App.appContext.getCacheDir();

        File file = new File(cacheDir.getPath());
        if (!file.exists())
        {
            file.mkdirs();
        }

        return file.getAbsolutePath();
    }

}
