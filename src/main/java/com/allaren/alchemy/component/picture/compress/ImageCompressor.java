/*
 * Shrinks and re-encodes photo files as JPEG on disk. compressImage picks target dimensions and a
 * kilobyte budget from the image's aspect ratio and longer side. compressToSize picks them from
 * the file size and the caller's limits. Both read the EXIF rotation first and hand off to
 * compressAndSave, which decodes a subsampled bitmap, turns it upright, and has saveJpeg lower the
 * JPEG quality step by step until the bytes fit the budget. The class holds no state, so every
 * method is static and independent of the others.
 */
package com.allaren.alchemy.component.picture.compress;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.support.annotation.NonNull;

import com.allaren.alchemy.utils.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@Deprecated
public class ImageCompressor
{
    /**
     * Builds a bitmap turned by angle degrees through a rotation matrix over the whole source
     * area; the final true argument turns on filtering while the pixels are transformed.
     */
    private static Bitmap rotateBitmap(int angle, Bitmap bitmap)
    {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Decodes the file no larger than needed for maxWidth by maxHeight. A bounds-only pass reads
     * the full dimensions and a power-of-two sample is worked out. If either side exceeds its
     * limit, that sample is then replaced by the larger ceiling ratio. Example: 4000x3000 with
     * limits 2000x1500 gives ratios 2 and 2, so the decode samples by 2 and yields about
     * 2000x1500.
     */
    private static Bitmap decodeSampled(String srcFilePath, int maxWidth, int maxHeight)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcFilePath, options);
        int height = options.outHeight;
        int width = options.outWidth;

        int inSampleSize = 1;
        if (height > maxHeight || width > maxWidth)
        {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > maxHeight && (halfWidth / inSampleSize) > maxWidth)
            {
                inSampleSize *= 2;
            }
        }

        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        // outWidth and outHeight still hold the full-size bounds from the first pass, so these
        // ratios compare against the original image, not the sampled one.
        int heightRatio = (int) Math.ceil(options.outHeight / (float) maxHeight);
        int widthRatio = (int) Math.ceil(options.outWidth / (float) maxWidth);
        if (heightRatio > 1 || widthRatio > 1)
        {
            if (heightRatio > widthRatio)
            {
                options.inSampleSize = heightRatio;
            } else
            {
                options.inSampleSize = widthRatio;
            }
        }
        options.inJustDecodeBounds = false;
        // Second pass, this time decoding pixels; BitmapFactory returns null when the file cannot
        // be decoded.
        return BitmapFactory.decodeFile(srcFilePath, options);
    }

    /**
     * Chooses output size and budget from the shape of the image. width is the shorter side and
     * height the longer, each rounded up to even, so scale is short over long. Shapes between
     * square and 16:9 are banded by the longer side. Shapes from 16:9 to 2:1 are divided by the
     * whole number of 1280 steps in the long side, and longer strips use a 1280/scale bound. Small
     * files in the first two bands are returned as the source file itself. Example: 3000x4000
     * gives scale 0.75, and the second band halves it to 1500x2000 with 3000000 / 2495² × 300 ≈
     * 144 KB.
     */
    public static File compressImage(@NonNull File file, String targetFilepath)
    {
        String fileName = file.getAbsolutePath();
        int angle = getExifRotation(fileName);
        int imgWidth = getImageSize(fileName)[0];
        int imgHeight = getImageSize(fileName)[1];
        // An odd side is bumped by one, so 4031 becomes 4032.
        int thumbWidth = imgWidth % 2 == 1 ? imgWidth + 1 : imgWidth;
        int thumbHeight = imgHeight % 2 == 1 ? imgHeight + 1 : imgHeight;

        double scale;
        int width = thumbWidth > thumbHeight ? thumbHeight : thumbWidth;
        int height = thumbWidth > thumbHeight ? thumbWidth : thumbHeight;
        scale = ((double) width / height);

        if (scale <= 1 && scale > 0.5625)
        {
            if (height < 1664)
            {
                if (file.length() / 1024 < 150)
                {
                    return file;
                }

                // The budget scales with pixel area against a 1664 square at 150 KB, with a 60 KB
                // floor; 1000x1500 gives about 81 KB.
                double size = (width * height) / Math.pow(1664, 2) * 150;
                size = size < 60 ? 60 : size;
                return compressAndSave(fileName, targetFilepath, thumbWidth, thumbHeight, angle, (long) size);
            } else if (height >= 1664 && height < 4990)
            {
                thumbWidth = width / 2;
                thumbHeight = height / 2;
                double size = (thumbWidth * thumbHeight) / Math.pow(2495, 2) * 300;
                size = size < 60 ? 60 : size;
                return compressAndSave(fileName, targetFilepath, thumbWidth, thumbHeight, angle, (long) size);

            } else if (height >= 4990 && height < 10240)
            {

                thumbWidth = width / 4;
                thumbHeight = height / 4;
                double size = (thumbWidth * thumbHeight) / Math.pow(2560, 2) * 300;
                size = size < 100 ? 100 : size;
                return compressAndSave(fileName, targetFilepath, thumbWidth, thumbHeight, angle, (long) size);

            } else
            {
                // Divides by the whole number of 1280 steps in the long side; 12800 gives 10, so
                // 6400x12800 becomes 640x1280.
                int multiple = height / 1280 == 0 ? 1 : height / 1280;
                thumbWidth = width / multiple;
                thumbHeight = height / multiple;
                double size = ((thumbWidth * thumbHeight) / Math.pow(2560, 2)) * 300;
                size = size < 100 ? 100 : size;
                return compressAndSave(fileName, targetFilepath, thumbWidth, thumbHeight, angle, (long) size);

            }

        } else if (scale <= 0.5625 && scale > 0.5)
        {

            // Only an image that is both short and under 200 KB is returned as is; a small file
            // with a long side of 1280 or more is still re-encoded.
            if (height < 1280 && file.length() / 1024 < 200)
            {
                return file;
            }

            int multiple = height / 1280 == 0 ? 1 : height / 1280;
            thumbWidth = width / multiple;
            thumbHeight = height / multiple;
            double size = ((thumbWidth * thumbHeight) / (1440.0 * 2560.0)) * 400;
            size = size < 100 ? 100 : size;
            return compressAndSave(fileName, targetFilepath, thumbWidth, thumbHeight, angle, (long) size);

        } else
        {

            // For shapes narrower than 2:1, the bound is a long side of 1280/scale, the length at
            // which the short side reaches 1280. Example: 1000x3000 has scale 1/3 and bound 3840,
            // so multiple is 1 and the budget is 3000000 / (3840 × 1280) × 500 ≈ 305 KB.
            int multiple = (int) Math.ceil(height / (1280.0 / scale));
            thumbWidth = width / multiple;
            thumbHeight = height / multiple;
            double size = ((thumbWidth * thumbHeight) / (1280.0 / scale * 1280)) * 500;
            size = size < 100 ? 100 : size;
            return compressAndSave(fileName, targetFilepath, thumbWidth, thumbHeight, angle, (long) size);

        }
    }

    /**
     * Targets at most 1024 KB, or the file's own size if that is smaller. Above 1 MB, both sides
     * are divided by the square root of the size in MB, so a 4 MB 4000x3000 file is planned at
     * 2000x1500. The plan is then clamped to any positive maxWidth and maxHeight. The smaller of
     * the two clamp ratios against the original is applied to both sides to keep the shape: with
     * limits 1080x1920 that ratio is 0.27, giving 1080x810.
     */
    public static File compressToSize(@NonNull File file, String targetFilepath, int maxWidth, int maxHeight)
    {
        String fileName = file.getAbsolutePath();
        int angle = getExifRotation(fileName);

        long destSizeInKb = 1024;
        destSizeInKb = destSizeInKb < file.length() / 1024 ? destSizeInKb : file.length() / 1024;

        int[] wh = getImageSize(fileName);
        int width = wh[0];
        int height = wh[1];


        //限制在1M之内
        if (1024f < file.length() / 1024f)
        {

            float scale = (float) Math.sqrt(file.length() / 1024f / 1024f);

            width = (int) (width / scale);
            height = (int) (height / scale);
        }
        int thumbWidth = maxWidth > 0 ? Math.min(width, maxWidth) : width;
        int thumbHeight = maxHeight > 0 ? Math.min(height, maxHeight) : height;
        float calcScale = Math.min(thumbWidth / (float) wh[0], thumbHeight / (float) wh[1]);
        //dest
        thumbWidth = (int) (wh[0] * calcScale);
        thumbHeight = (int) (wh[1] * calcScale);

        //无需压缩
        if (1024f > file.length() / 1024f && calcScale == 1)
        {
            FileUtils.copyFile(file, new File(targetFilepath));
            return file;
        }
        return compressAndSave(fileName, targetFilepath, thumbWidth, thumbHeight, angle, destSizeInKb);
    }

    /**
     * Writes the bitmap as JPEG to target, creating the parent directories first, and returns null
     * if they cannot be made. Quality starts at 100 and drops by 6 while the output is over maxKb,
     * so the tries run 100, 94, … 10, 4 and stop at 4 even if the file is still too large. The
     * bitmap is recycled after encoding, so callers must not touch it afterwards. A write failure
     * is only printed, and the File is still returned.
     */
    private static File saveJpeg(String target, Bitmap bitmap, long maxKb)
    {
        requireNonNull(bitmap);
        // target must contain a slash; everything before the last one is taken as the directory.
        File savePathDirectory = new File(target.substring(0, target.lastIndexOf("/")));
        if (!savePathDirectory.exists())
        {
            if (!savePathDirectory.mkdirs())
            {
                return null;
            }
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        // 逐步降低质量直到不超过目标大小
        while (stream.toByteArray().length / 1024 > maxKb && quality > 6)
        {
            stream.reset();
            quality -= 6;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        }
        bitmap.recycle();
        try
        {
            FileOutputStream fileOutputStream = new FileOutputStream(target);
            fileOutputStream.write(stream.toByteArray());
            fileOutputStream.flush();
            fileOutputStream.close();
            stream.close();
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        return new File(target);
    }

    /**
     * The order matters: the file is decoded with the unrotated width and height, then the bitmap
     * is rotated, and only the rotated bitmap is encoded and recycled.
     */
    private static File compressAndSave(String srcFilePath, String targetPath, int width, int height, int angle, long size)
    {
        Bitmap thumbBitmap = decodeSampled(srcFilePath, width, height);
        thumbBitmap = rotateBitmap(angle, thumbBitmap);
        return saveJpeg(targetPath, thumbBitmap, size);
    }

    /**
     * Throws NullPointerException for null and otherwise returns its argument, so a failed decode
     * stops saveJpeg before any directory is made.
     */
    static <T> T requireNonNull(T obj)
    {
        if (obj == null)
        {
            throw new NullPointerException();
        }
        return obj;
    }

    /**
     * 拿到图片的长和宽
     */
    public static int[] getImageSize(String imagePath)
    {
        // Reads only the header bounds, not the pixels; the pair is {width, height} as stored,
        // before any EXIF rotation.
        int[] res = new int[2];

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inSampleSize = 1;
        BitmapFactory.decodeFile(imagePath, options);

        res[0] = options.outWidth;
        res[1] = options.outHeight;
        return res;
    }

    /**
     * Maps the EXIF orientation tag to the degrees that rotateBitmap applies. Only 90, 180 and 270
     * are mapped; every other value, mirrored orientations included, gives 0, and a read failure
     * also gives 0.
     */
    private static int getExifRotation(String imagePath)
    {
        int degree = 0;
        try
        {
            // 从指定path中获取图片的exif
            ExifInterface exifInterface = new ExifInterface(imagePath);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation)
            {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        return degree;
    }
}
