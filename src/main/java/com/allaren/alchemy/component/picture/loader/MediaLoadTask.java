/*
 * Loads images or videos from the shared MediaStore on a background thread and groups them into
 * folders. loadMedia queries newest first and skips hidden files, missing files and, unless
 * allowed, GIFs. Each item is filed under a folder matched by parent directory name. Folders are
 * then ordered by item count, an all-media folder is put first, and every folder's items are
 * sorted newest first. The result goes from onPostExecute to deliverResult, which subclasses can
 * override to receive it on the main thread.
 */
package com.allaren.alchemy.component.picture.loader;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.allaren.alchemy.R;
import com.allaren.alchemy.component.picture.model.MediaFolder;
import com.allaren.alchemy.component.picture.model.PictureMedia;
import com.allaren.alchemy.utils.ImageFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 类描述：图片加载任务
 */
public class MediaLoadTask extends AsyncTask<Void, Void, ArrayList<MediaFolder>>
{

    /**
     * Projection for videos; index 5 (DURATION) is read only when mediaType is 2.
     */
    private static final String[] videoProjection = {
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.DISPLAY_NAME,
            MediaStore.Files.FileColumns.DATE_ADDED,
            MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.MediaColumns._ID,
            MediaStore.Video.Media.DURATION};

    /**
     * Index 4 (SIZE) and index 3 (MIME_TYPE) are used by position in the selection strings, so
     * reordering this array changes the query.
     */
    private final String[] imageProjection = {
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.DISPLAY_NAME,
            MediaStore.Files.FileColumns.DATE_ADDED,
            MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns._ID};

    /**
     * source type: 1 image, 2 video
     */
    private int mediaType = 1;

    private final boolean includeGif;

    /**
     * Held for the content resolver and for the title strings of the all-media folder.
     */
    @SuppressLint("StaticFieldLeak")
    private FragmentActivity activity;

    public MediaLoadTask(FragmentActivity activity, int mediaType, boolean includeGif)
    {
        this.activity = activity;
        this.mediaType = mediaType;
        this.includeGif = includeGif;
    }

    /**
     * Folders are matched by directory name only, so two directories with the same name share one
     * entry. Rows arrive newest first, so the cover is the newest file and dirPath holds
     * the directory path.
     */
    private MediaFolder findOrCreateFolder(String imagePath, List<MediaFolder> folders)
    {
        File father = new File(imagePath).getParentFile();
        MediaFolder item;

        // find folder exist
        for (MediaFolder folder : folders)
        {
            item = folder;
            if (item.getName().equals(father.getName()))
            {
                return item;
            }
        }

        // create a new folder
        item = new MediaFolder();
        item.setName(father.getName());
        item.setDirPath(father.getAbsolutePath());
        item.setCoverPath(imagePath);
        folders.add(item);
        return item;
    }

    /**
     * 按文件夹图片数量排序
     */
    private void sortFolders(List<MediaFolder> imageFolders)
    {
        // Sorts by count, largest first; a pair in which either media list is null compares as
        // equal.
        Collections.sort(imageFolders, (lhs, rhs) ->
        {
            if (lhs.getMedia() == null || rhs.getMedia() == null)
            {
                return 0;
            }
            int lsize = lhs.getCount();
            int rsize = rhs.getCount();
            return lsize == rsize ? 0 : (lsize < rsize ? 1 : -1);
        });
    }

    /**
     * 按图片被添加到媒体库时间排序
     */
    private void sortMedia(List<MediaFolder> imageFolders)
    {
        for (MediaFolder mediaFolder : imageFolders)
        {
            // Sorts by dateAdded in descending order: rhs and lhs are swapped into ldate and
            // rdate, so lhs at 2000 and rhs at 1000 gives -1 and the newer item comes first.
            Collections.sort(mediaFolder.getMedia(), (lhs, rhs) ->
            {
                long ldate = rhs.getDateAdded();
                long rdate = lhs.getDateAdded();
                return ldate < rdate ? -1 : ldate == rdate ? 0 : 1;
            });
        }
    }

    protected ArrayList<MediaFolder> loadMedia(Void... params)
    {
        ContentResolver contentResolver = activity.getContentResolver();
        Cursor cursor = null;
        if (mediaType == 1)
        {
            if (includeGif)
            {

                cursor = contentResolver.query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        imageProjection,
                        imageProjection[4] + ">0" + " AND (" + imageProjection[3] + "=? OR "
                                + imageProjection[3] + "=? OR "
                                + imageProjection[3] + "=? OR "
                                + imageProjection[3] + "=? OR "
                                + imageProjection[3] + "=?)",
                        new String[]{"image/gif", "image/jpeg", "image/png", "image/webp", "image/*"},
                        imageProjection[2] + " DESC");
            } else
            {
                // Same query without image/gif; GIFs stored under a generic type are filtered
                // later by their content.
                cursor = contentResolver.query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        imageProjection,
                        imageProjection[4] + ">0" + " AND (" + imageProjection[3] + "=? OR "
                                + imageProjection[3] + "=? OR "
                                + imageProjection[3] + "=? OR "
                                + imageProjection[3] + "=?)",
                        new String[]{"image/jpeg", "image/png", "image/webp", "image/*"},
                        imageProjection[2] + " DESC");
            }
        } else if (mediaType == 2)
        {
            // Videos are queried with no filter, newest first.
            cursor = contentResolver.query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    videoProjection, null, null,
                    videoProjection[2] + " DESC"
            );
        }

        // null means the query did not run or failed; an empty list means it ran and found
        // nothing.
        if (cursor == null)
        {
            return null;
        }
        try
        {
            ArrayList<MediaFolder> folders = new ArrayList<>();
            MediaFolder allMediaFolder = new MediaFolder();
            ArrayList<PictureMedia> allMedia = new ArrayList<>();
            int count = cursor.getCount();
            if (count <= 0)
            {
                return folders;
            }
            cursor.moveToFirst();
            do
            {
                // Columns are looked up by imageProjection names even for videos; the first four
                // columns are the same in both projections.
                String path = cursor.getString(cursor.getColumnIndex(imageProjection[0]));
                String name = cursor.getString(cursor.getColumnIndex(imageProjection[1]));
                String mimeType = cursor.getString(cursor.getColumnIndex(imageProjection[3]));
                if (TextUtils.isEmpty(path) || (name != null && name.startsWith(".")))
                {
                    // In a do-while, continue jumps to moveToNext, so only this row is skipped.
                    continue;
                }
                File file = new File(path);

                if (!file.exists())
                {
                    continue;
                }
                if (!includeGif && mimeType != null)
                {
                    // A wildcard MIME type is not relied on, so the file itself is checked for GIF
                    // content.
                    if (mimeType.endsWith("gif") || (mimeType.endsWith("*") && ImageFileUtils.isGif(file)))
                    {
                        continue;
                    }
                }
                long dateTime = cursor.getLong(cursor.getColumnIndex(imageProjection[2]));
                // DATE_ADDED is in seconds and is turned into milliseconds, so 1500 becomes
                // 1500000.
                if (dateTime != 0)
                {
                    dateTime *= 1000;
                }
                // Only video rows carry a duration (ms, DURATION column). Image media always get 0.
                long duration = 0;
                if (mediaType == 2)
                {
                    duration = cursor.getLong(cursor.getColumnIndex(videoProjection[5]));
                }
                PictureMedia media = new PictureMedia(path, dateTime, duration, mediaType);
                MediaFolder folder = findOrCreateFolder(path, folders);
                folder.getMedia().add(media);
                // The media type is stored on both the folder and the all-media folder.
                folder.setMediaType(mediaType);
                // These counts are kept alongside the lists, and they are what sortFolders
                // compares.
                folder.setCount(folder.getCount() + 1);
                allMedia.add(media);
                allMediaFolder.setMediaType(mediaType);
                allMediaFolder.setCount(allMediaFolder.getCount() + 1);
            } while (cursor.moveToNext());
            // With no media the all-media folder is not added, and since every item also lands in
            // a folder, the result is then empty.
            if (allMedia.size() > 0)
            {
                sortFolders(folders);
                // Inserted after sortFolders, so it stays at index 0 whatever its count.
                folders.add(0, allMediaFolder);
                String title = "";
                switch (mediaType)
                {
                    case 1:
                        title = activity.getString(R.string.picture_all_image);
                        break;
                    case 2:
                        title = activity.getString(R.string.picture_all_video);
                        break;
                }
                // Rows came newest first, so the first collected item is the newest and becomes
                // the cover.
                allMediaFolder.setCoverPath(allMedia.get(0).getPath());
                allMediaFolder.setName(title);
                allMediaFolder.setMediaType(mediaType);
                allMediaFolder.setMedia(allMedia);
            }
            // Also runs over the all-media folder, so every list ends newest first.
            sortMedia(folders);
            return folders;
        } catch (Exception e)
        {
            // Any exception, including one from reading a column, yields null; the finally block
            // closes the cursor in every case.
            e.printStackTrace();
            return null;
        } finally
        {
            cursor.close();
        }
    }

    /**
     * Forwards to AsyncTask's own onPostExecute; subclasses override this to handle the folders.
     */
    protected void deliverResult(ArrayList<MediaFolder> folders)
    {
        super.onPostExecute(folders);
    }

    @Override
    protected ArrayList<MediaFolder> doInBackground(Void... params)
    {
        return loadMedia(params);
    }

    @Override
    protected void onPostExecute(ArrayList<MediaFolder> imageFolders)
    {
        deliverResult(imageFolders);
    }
}
