/*
 * Describes an image by size, pixel dimensions, file type and URL, and builds one from a picked
 * picture, a local file or an image URL string. The file-type string drives the numeric type:
 * setFileType maps it to TYPE_JPG, TYPE_GIF or TYPE_PNG, and type itself is kept out of JSON.
 * Local files have their real format read from their contents before dimensions are taken, while
 * URL strings get size and format from ImageUrlParser. Equality and hash use only url.
 */
package com.allaren.alchemy.model.entity;

import android.graphics.Rect;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;
import com.allaren.alchemy.component.picture.model.PictureMedia;
import com.allaren.alchemy.component.url.ImageUrlInfo;
import com.allaren.alchemy.component.url.ImageUrlParser;
import com.allaren.alchemy.utils.BitmapUtils;
import com.allaren.alchemy.utils.FileUtils;
import com.allaren.alchemy.utils.ImageFileUtils;
import com.allaren.common.image.ImageType;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.Accessors;

@Getter
@Setter
@Accessors(chain = true)
@ToString(includeFieldNames = false)
@EqualsAndHashCode(of = "url")
public class MediaBean implements Serializable {

    public static final int TYPE_JPG = 1;
    public static final int TYPE_GIF = 2;
    public static final int TYPE_PNG = 3;

    public static final String JPG = "jpg";
    public static final String GIF = "gif";
    public static final String PNG = "png";

    @IntDef({TYPE_JPG, TYPE_GIF, TYPE_PNG})
    @Retention(RetentionPolicy.SOURCE)
    public @interface MediaType {

    }

    protected long size;

    protected int width;

    protected int height;

    /**
     * Stays -1 until setFileType runs, so isImage is false for a bean whose file type was never
     * set.
     */
    @JSONField(serialize = false)
    protected
    @MediaType
    int type = -1;

    protected String fileType;

    protected String url;

    @JSONField(serialize = false)
    public boolean isGif() {
        return type == TYPE_GIF;
    }

    @JSONField(serialize = false)
    public boolean isJpg() {
        return type == TYPE_JPG;
    }

    @JSONField(serialize = false)
    public boolean isImage() {
        return type == TYPE_JPG || type == TYPE_GIF || type == TYPE_PNG;
    }

    @JSONField(serialize = false)
    public String getCover() {
        return url;
    }

    @JSONField(serialize = false)
    public static boolean isLongImage(MediaBean bean) {
        // Tall-ratio test: 1000 high by 300 wide gives 3.33 and counts as long, while 750 by 300
        // gives exactly 2.5 and does not, since the test is strictly greater.
        return bean.isImage() && (float) bean.getHeight() / (float) bean.getWidth() > 2.5f;
    }

    public void setFileType(String fileType) {
        // Null is treated as jpg. GIF and PNG keep the caller's spelling, so "GIF" stays "GIF";
        // any other value, such as "webp", is stored as "jpg" with TYPE_JPG.
        if (fileType == null) {
            fileType = JPG;
        }

        if (GIF.equalsIgnoreCase(fileType)) {
            type = TYPE_GIF;
        } else if (PNG.equalsIgnoreCase(fileType)) {
            type = TYPE_PNG;
        } else {
            this.fileType = fileType = JPG;
            type = TYPE_JPG;
        }

        this.fileType = fileType;
    }

    @Nullable
    public static MediaBean parseMedia(@NonNull PictureMedia media) {
        // Uses the compress path first, then the crop path; returns null when both
        // are null.
        String path = media.getCompressPath();

        if (path == null) {
            path = media.getCropPath();
        }

        return path == null ? null : parseMedia(FileUtils.toFile(path));
    }

    public static MediaBean parseMedia(@NonNull File file) {
        MediaBean result = null;

        if (file != null) {
            ImageType imageType = null;
            try {
                // Reads the format from the file contents; an IOException is printed and leaves
                // imageType null, so the method returns null.
                imageType = ImageFileUtils.getImageType(file);
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (imageType != null) {
                MediaBean bean = new MediaBean();

                bean.setSize(file.length());
                bean.setUrl(file.getAbsolutePath());

                // Formats other than GIF, JPG and PNG also end with a null result, even though
                // size and url were already set on the bean that is dropped.
                if (imageType == ImageType.GIF) {
                    bean.setFileType(GIF);

                    Rect rect = BitmapUtils.getImageBounds(file.getAbsolutePath());

                    bean.setWidth(rect.width());
                    bean.setHeight(rect.height());

                    result = bean;
                } else if (imageType == ImageType.JPG || imageType == ImageType.PNG) {
                    if (imageType == ImageType.JPG) {
                        bean.setFileType(JPG);
                    } else {
                        bean.setFileType(PNG);
                    }

                    Rect rect = BitmapUtils.getImageBounds(file.getAbsolutePath());

                    bean.setWidth(rect.width());
                    bean.setHeight(rect.height());

                    result = bean;
                }
            }
        }

        return result;
    }

    @NonNull
    public static MediaBean parseMedia(@NonNull String url) {
        // Width, height, size and extension all come from the parsed info; the extension goes
        // through setFileType, so a null or unknown extension yields a jpg bean.
        ImageUrlInfo info = ImageUrlParser.parse(url);
        new MediaBean().setUrl(url);

        MediaBean bean = new MediaBean();
        bean.setUrl(info.getUrl());
        bean.setWidth(info.getWidth());
        bean.setHeight(info.getHeight());
        bean.setSize(info.getScale());
        bean.setFileType(info.getExtension());

        return bean;
    }
}
