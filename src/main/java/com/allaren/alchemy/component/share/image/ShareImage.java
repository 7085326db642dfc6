/*
 * Wraps one image source, chosen by the constructor's argument type, and exposes it as a path, a
 * file or a bitmap. Resource and bitmap sources write a cached file on the first getFile call and
 * reuse it while FileUtils reports it non-empty. File sources decode a fresh sampled bitmap on
 * each getBitmap call. The source classes are non-static inner classes, so their getPath reads the
 * enclosing ShareImage's key.
 */
package com.allaren.alchemy.component.share.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.DrawableRes;

import com.allaren.alchemy.utils.BitmapUtils;
import com.allaren.alchemy.utils.FileUtils;
import com.allaren.base.util.log.ErrorLog;

import java.io.File;
import java.io.InputStream;

/**
 * Image to share, wrapped in a single ImageSource. For file, resource and bitmap sources,
 * getImageUrl() returns key rather than a real path.
 */
public class ShareImage {

    /**
     * Set once by createSource from a constructor; the three getters below delegate to it.
     */
    private ImageSource source = null;

    private String key;

    public ShareImage(Context context, @DrawableRes int res, String key) {
        this.key = key;
        createSource(context, res);
    }

    public ShareImage(Context context, File file, String key) {
        this.key = key;
        createSource(context, file);
    }

    public ShareImage(Context context, Bitmap bitmap, String key) {
        this.key = key;
        createSource(context, bitmap);
    }

    /**
     * The constructors pass only File, Integer or Bitmap. An int resource id arrives boxed as Integer.
     */
    private void createSource(Context context, Object obj) {
        if (obj instanceof File) {
            source = new FileSource((File) obj);
        } else if (obj instanceof String) {
            source = new PathSource((String) obj);
        } else if (obj instanceof Integer) {
            source = new ResourceSource(context, (Integer) obj);
        } else {
            if (!(obj instanceof Bitmap)) {
                ErrorLog.log("Don't support type");
            }
            source = new BitmapSource((Bitmap) obj);
        }
    }

    public String getImageUrl() {
        return source.getPath();
    }

    public File getImageFile() {
        return source.getFile();
    }

    public Bitmap getBitmap() {
        return source.getBitmap();
    }

    /**
     * Every source answers all three accessors; PathSource stores a path as given and returns null
     * for the file and the bitmap.
     */
    interface ImageSource {

        @Deprecated
        public String getPath();

        public File getFile();

        public Bitmap getBitmap();

    }

    public class PathSource implements ImageSource {

        String path;

        public PathSource(String path) {
            this.path = path;
        }

        @Override
        public String getPath() {
            return path;
        }

        @Override
        public File getFile() {
            return null;
        }

        @Override
        public Bitmap getBitmap() {
            return null;
        }
    }

    public class FileSource implements ImageSource {

        private final File file;

        public FileSource(File file) {
            this.file = file;
        }

        @Override
        public String getPath() {
            return key;
        }

        @Override
        public File getFile() {
            return file;
        }

        @Override
        public Bitmap getBitmap() {
            // Decodes from disk on every call, passing the sizes 768 and 1024 to BitmapUtils; the
            // result is not kept.
            return BitmapUtils.decodeSampledBitmap(file.getAbsolutePath(), 768, 1024);
        }

    }

    class ResourceSource implements ImageSource {
        private File cachedFile;
        private int resId = 0;
        private Context context;

        public ResourceSource(Context context, int res) {
            this.context = context;
            resId = res;
        }

        @Override
        public String getPath() {
            return key;
        }

        /**
         * A resource has no file of its own, so the decoded bitmap is saved through
         * BitmapUtils.saveToCache with 2048 and the file is kept. Later calls reuse it unless
         * FileUtils reports it empty, in which case the resource is decoded and saved again.
         */
        @Override
        public File getFile() {
            File file;
            if (!FileUtils.isEmptyFile(cachedFile)) {
                file = cachedFile;
            } else {
                Bitmap bitmap = getBitmap();
                file = BitmapUtils.saveToCache(bitmap, 2048.0F);
                cachedFile = file;
            }
            return file;
        }

        @Override
        public Bitmap getBitmap() {
            // ARGB_8888 requests four bytes per pixel with alpha; the raw resource is decoded
            // again on every call.
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
            InputStream is = context.getResources().openRawResource(resId);
            return BitmapFactory.decodeStream(is, null, opt);
        }
    }

    class BitmapSource implements ImageSource {
        private File cachedFile;
        private Bitmap bitmap;

        public BitmapSource(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        public String getPath() {
            return key;
        }

        /**
         * Same caching as ResourceSource.getFile, but it saves the bitmap held since construction
         * instead of decoding a resource.
         */
        @Override
        public File getFile() {
            File file;
            if (!FileUtils.isEmptyFile(cachedFile)) {
                file = cachedFile;
            } else {
                file = BitmapUtils.saveToCache(bitmap, 2048.0F);
                cachedFile = file;
            }
            return file;
        }

        @Override
        public Bitmap getBitmap() {
            // Returns the same Bitmap object that was passed to the constructor.
            return bitmap;
        }
    }
}
