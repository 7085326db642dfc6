/*
 * Runs a list of chosen pictures through compression and records the output path on each one.
 * compressAll walks the config's list in place, picks one of three compressors by mode and size
 * limits, and falls back to copying the original. compressAsync runs it on a background thread and
 * passes the same list to a callback on the UI thread. CompressConfig carries the list, the
 * limits, the mode and the GIF flag, and fills in the screen size for mode 1.
 */
package com.allaren.alchemy.component.picture.compress;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.allaren.alchemy.App;
import com.allaren.alchemy.component.picture.model.PictureMedia;
import com.allaren.alchemy.utils.BitmapUtils;
import com.allaren.alchemy.utils.FileUtils;
import com.allaren.alchemy.utils.ImageFileUtils;
import com.allaren.alchemy.utils.UiUtils;
import com.allaren.alchemy.data.util.CacheUtils;
import com.allaren.base.util.log.ErrorLog;
import com.allaren.base.util.thread.ThreadUtils;

import java.io.File;
import java.util.List;

/**
 * 类描述：图片压缩
 */

public class PictureCompressor
{


    /**
     * 压缩图片
     */
    @WorkerThread//注意多线程问题
    public static List<PictureMedia> compressAll(CompressConfig config)
    {
        // Items are changed in place and this same list object is returned, so the caller's list
        // and the result are one object.
        List<PictureMedia> list = config.pictures;
        int len = list.size();
        for (int i = 0; i < len; i++)
        {
            PictureMedia picture = list.get(i);

            // An empty compress path marks a picture that has not been processed yet. Pictures that
            // already have one are left alone, so running this again is harmless.
            if (FileUtils.isEmptyPath(picture.getCompressPath()))
            {
                //压缩
                int maxLen = (config.maxWidth + config.maxHeight) / 2;
                // The cache file name carries the average of the two limits, e.g. 1080 and 1920
                // give _compress_1500.jpg, so different limits produce different files for the
                // same source.
                String compressTargetPath = CacheUtils.getCachedFilePath(App.appContext, picture.getPath(), "_compress_" + maxLen + ".jpg");

                try
                {
                    File oldFile = new File(picture.getPath());
                    File targetFile = null;
                    // With skipGif set, GIFs are never compressed and fall through to the copy
                    // below.
                    if (config.skipGif && ImageFileUtils.isGif(oldFile))
                    {
                        targetFile = null;
                    } else if (config.mode == 1)
                    {
                        // Mode 1 compresses through BitmapUtils with maxLen and 80 as arguments; a
                        // false result leaves targetFile null.
                        boolean compressed = BitmapUtils.compressToFile(oldFile, compressTargetPath, maxLen, 80);
                        if (compressed)
                        {
                            targetFile = new File(compressTargetPath);
                        }
                    } else if (config.maxWidth > 0 && config.maxHeight > 0)
                    {
                        // Used when mode is not 1 and both limits are positive; a result that
                        // FileUtils reports as empty counts as a failure.
                        File compressedFile = ImageCompressor.compressToSize(oldFile, compressTargetPath, config.maxHeight, config.maxWidth);
                        if (!FileUtils.isEmptyFile(compressedFile))
                        {
                            targetFile = compressedFile;
                        }
                    } else
                    {
                        // With a limit of zero or less, compressImage's aspect-ratio rules decide
                        // the size.
                        File compressedFile = ImageCompressor.compressImage(oldFile, compressTargetPath);
                        if (!FileUtils.isEmptyFile(compressedFile))
                        {
                            targetFile = compressedFile;
                        }
                    }

                    // When compression is skipped or fails, the original is copied to the target
                    // path. So the compress path always points at compressTargetPath.
                    if (targetFile == null)
                    {
                        // 压缩失败或跳过时复制原图
                        FileUtils.copyFile(oldFile, new File(compressTargetPath));
                        picture.setCompressPath(compressTargetPath);
                    } else
                    {
                        picture.setCompressPath(compressTargetPath);
                    }
                } catch (Exception e)
                {
                    // A failure is reported and the loop goes on, leaving this picture's compress
                    // path empty.
                    ErrorLog.report(e);
                    e.printStackTrace();
                }

            }
        }
        return list;
    }

    public static void compressAsync(final CompressConfig config, final CompressCallback callback)
    {
        // The callback runs on the UI thread and receives the list that compressAll returned.
        ThreadUtils.runInBackground(() ->
        {
            final List<PictureMedia> list = compressAll(config);
            ThreadUtils.runOnUiThread(() -> callback.onCompressed(list));
        });
    }

    /**
     * 图片压缩配置
     */
    public static class CompressConfig
    {

        /**
         * 压缩模式
         */
        private int mode = 1;

        /**
         * 最大宽高
         */
        private int maxWidth, maxHeight;

        /**
         * 需要压缩的文件
         */
        private List<PictureMedia> pictures;

        /**
         * While true, GIFs are copied rather than compressed; the four-argument constructor sets
         * it to true.
         */
        private boolean skipGif = true;

        public CompressConfig(@NonNull List<PictureMedia> pictures, int maxWidth, int maxHeight, int mode)
        {
            this(pictures, maxWidth, maxHeight, mode, true);
        }

        /**
         * For mode 1 only, a limit of zero or less is replaced by the screen height or width.
         * Other modes keep such a limit, which makes compressAll choose compressImage.
         */
        public CompressConfig(@NonNull List<PictureMedia> pictures, int maxWidth, int maxHeight, int mode, boolean skipGif)
        {
            this.pictures = pictures;
            this.maxWidth = maxWidth;
            this.maxHeight = maxHeight;
            this.mode = mode;
            this.skipGif = skipGif;

            //默认补全宽高
            if (mode == 1 && maxHeight <= 0)
            {
                this.maxHeight = UiUtils.getScreenHeight();
            }

            if (mode == 1 && maxWidth <= 0)
            {
                this.maxWidth = UiUtils.getScreenWidth();
            }
        }
    }

    /**
     * 回调
     */
    public interface CompressCallback
    {
        /**
         * Called once per compressAsync call, with every picture's compress path already
         * processed.
         */
        void onCompressed(List<PictureMedia> list);
    }
}
