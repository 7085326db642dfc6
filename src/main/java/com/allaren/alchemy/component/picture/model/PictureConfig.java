/*
 * Gathers the options for selecting media into one object: Builder fills a ConfigParam that starts
 * with every default, build wraps that same ConfigParam, and the getters read its fields. The
 * config is Parcelable, and its parcel form is only ConfigParam's field sequence, which
 * ConfigParam.writeToParcel writes and ConfigParam's Parcel constructor reads back in the same
 * order. Some options can be set but not read here (offset, enableSound, enableFreeCrop), and some
 * can be read but not set (enablePreview, doneText and the unparcelled ones).
 */
package com.allaren.alchemy.component.picture.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.allaren.alchemy.R;
import com.allaren.alchemy.utils.UiUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * 数据类
 */
public class PictureConfig implements Parcelable {

    /**
     * The ConfigParam handed over by Builder.build, not a copy, or the one rebuilt from a parcel.
     */
    private final ConfigParam param;
    /**
     * Evaluated once when PictureConfig is loaded; every new ConfigParam copies it into themeColor
     * unless setThemeColor overrides it.
     */
    public static final int DEFAULT_THEME_COLOR = UiUtils.getDefaultThemeColor();

    private PictureConfig(ConfigParam param) {
        this.param = param;
    }

    public int getOutputHeight() {
        return param.outputHeight;
    }

    public int getOutputWidth() {
        return param.outputWidth;
    }

    public int getPreviewCount() {
        return param.previewCount;
    }

    /**
     * Returns the list held inside ConfigParam itself, so changes made by the caller alter this
     * config. It is never null, since it starts empty, setSelectedMedia only adds to it and the
     * parcel always writes a non-null list.
     */
    public List<PictureMedia> getSelectedMedia() {
        return param.selectedMedia;
    }

    public boolean isShowIndex() {
        return param.showIndex;
    }

    public int getCropRatioY() {
        return param.cropRatioY;
    }

    public int getCropRatioX() {
        return param.cropRatioX;
    }

    public int getColumnCount() {
        return param.columnCount;
    }

    public boolean isEnableCompress() {
        return param.enableCompress;
    }

    public int getThemeColor() {
        return param.themeColor;
    }

    public int getMinSelectCount() {
        return param.minSelectCount;
    }

    public int getMaxSelectCount() {
        return param.maxSelectCount;
    }

    public int getSelectMode() {
        return param.selectMode;
    }

    public boolean isShowCamera() {
        return param.showCamera;
    }

    public boolean isEnableCrop() {
        return param.enableCrop;
    }

    public boolean isEnableGif() {
        return param.enableGif;
    }

    public boolean isEnableEdit() {
        return param.enableEdit;
    }

    public boolean isEnablePreview() {
        return param.enablePreview;
    }

    public String getDoneText() {
        return param.doneText;
    }

    /**
     * 1 image, 2 video: what the grid lists and the camera captures.
     */
    public int getType() {
        return param.mediaType;
    }

    public boolean isEnablePreviewVideo() {
        return param.enablePreviewVideo;
    }

    /**
     * PictureCompressor's mode: 1 scales to the mean of the max width and height at quality 80.
     */
    public int getCompressMode() {
        return param.compressMode;
    }

    /**
     * Seconds, for MediaStore.EXTRA_DURATION_LIMIT; 0 sets no limit.
     */
    public int getVideoDurationLimit() {
        return param.videoDurationLimit;
    }

    /**
     * Reads quality, the field setQuality stores; it defaults to 100.
     */
    public int getVideoQuality() {
        return param.quality;
    }

    /**
     * These annotations declare no allowed values and are dropped at compile time, so they only
     * mark the int they annotate and restrict nothing.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SelectMode {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface CropMode {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface VideoQuality {
    }

    /**
     * Each setter writes one field of param and returns this, so calls chain; fields left
     * untouched keep ConfigParam's defaults, for example maxSelectCount 9 and columnCount 4.
     */
    public static class Builder {
        public final ConfigParam param = new ConfigParam();

        public Builder() {

        }

        public Builder setSelectMode(int selectMode) {
            param.selectMode = selectMode;
            return this;
        }

        /**
         * 初始化已选图片
         *
         * @param selectedMedia
         */
        public Builder setSelectedMedia(List<PictureMedia> selectedMedia) {
            // Null is ignored; otherwise items are appended, so two calls accumulate both lists
            // and an item given twice appears twice.
            if (selectedMedia != null) {
                param.selectedMedia.addAll(selectedMedia);
            }
            return this;
        }

        public Builder setShowCamera(boolean showCamera) {
            param.showCamera = showCamera;
            return this;
        }

        /**
         * Wraps param itself without copying, so a setter called on this Builder after build still
         * changes the returned config, and two build calls give configs that share one
         * ConfigParam.
         */
        public PictureConfig build() {
            return new PictureConfig(param);
        }

        /**
         * 设置输出图片高度
         *
         * @param outputHeight
         * @return
         */
        public Builder setOutputHeight(int outputHeight) {
            param.outputHeight = outputHeight;
            return this;
        }

        /**
         * 是否裁剪
         *
         * @param enableCrop
         * @return
         */
        public Builder setEnableCrop(boolean enableCrop) {
            param.enableCrop = enableCrop;
            return this;
        }

        /**
         * 设置裁剪输出图片宽度
         *
         * @param outputWidth
         * @return
         */
        public Builder setOutputWidth(int outputWidth) {
            param.outputWidth = outputWidth;
            return this;
        }


        /**
         * 设置是否裁剪是否支持GIF
         *
         * @param enableGif
         * @return
         */
        public Builder setEnableGif(boolean enableGif) {
            param.enableGif = enableGif;
            return this;
        }

        public Builder setPreviewCount(int previewCount) {
            param.previewCount = previewCount;
            return this;
        }

        /**
         * 是否可编辑图片
         *
         * @param enableEdit
         * @return
         */
        public Builder setEnableEdit(boolean enableEdit) {
            param.enableEdit = enableEdit;
            return this;
        }


        /**
         * 视频质量
         *
         * @param quality
         * @return
         */
        public Builder setQuality(@VideoQuality int quality) {
            param.quality = quality;
            return this;
        }

        public Builder setEnableSound(boolean enableSound) {
            param.enableSound = enableSound;
            return this;
        }

        public Builder setCropRatioY(int cropRatioY) {
            param.cropRatioY = cropRatioY;
            return this;
        }

        /**
         * 自由画幅
         *
         * @param enableFreeCrop
         * @return
         */
        public Builder setEnableFreeCrop(boolean enableFreeCrop) {
            param.enableFreeCrop = enableFreeCrop;
            return this;
        }

        public Builder setColumnCount(int columnCount) {
            param.columnCount = columnCount;
            return this;
        }

        /**
         * 是否显示选中序号
         *
         * @param showIndex
         * @return
         */
        public Builder setShowIndex(boolean showIndex) {
            param.showIndex = showIndex;
            return this;
        }

        public Builder setCropRatioX(int cropRatioX) {
            param.cropRatioX = cropRatioX;
            return this;
        }

        /**
         * 是否压缩
         *
         * @param enableCompress
         * @return
         */
        public Builder setEnableCompress(boolean enableCompress) {
            param.enableCompress = enableCompress;
            return this;
        }

        /**
         * 设置主题色
         *
         * @param themeColor
         * @return
         */
        public Builder setThemeColor(int themeColor) {
            param.themeColor = themeColor;
            return this;
        }

        public Builder setMinSelectCount(int minSelectCount) {
            param.minSelectCount = minSelectCount;
            return this;
        }

        /**
         * 设置起始选择项
         *
         * @param offset 数据偏移位
         * @return
         */
        public Builder setOffset(int offset) {
            // offset has no getter here; it is only stored and carried through the parcel.
            param.offset = offset;
            return this;
        }

        public Builder setMaxSelectCount(int maxSelectCount) {
            param.maxSelectCount = maxSelectCount;
            return this;
        }
    }


    /**
     * 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the fields of ConfigParam directly, so the reading side needs no class lookup.
        param.writeToParcel(dest, flags);
    }

    protected PictureConfig(Parcel in) {
        // ConfigParam's own CREATOR reads the fields back in place.
        this.param = ConfigParam.CREATOR.createFromParcel(in);
    }

    /**
     * Rebuilds a PictureConfig through the protected Parcel constructor, which hands all reading
     * to ConfigParam.
     */
    public static final Creator<PictureConfig> CREATOR = new Creator<PictureConfig>()
    {
        @Override
        public PictureConfig createFromParcel(Parcel in) {
            return new PictureConfig(in);
        }

        @Override
        public PictureConfig[] newArray(int size) {
            return new PictureConfig[size];
        }
    };

    /**
     * Holds every option with its default. Its parcel form is a bare sequence of values with no
     * names or version, so the Parcel constructor must read exactly the types, in exactly the
     * order, that writeToParcel writes; a mismatch shifts every later field.
     */
    private static class ConfigParam implements Parcelable {
        /**
         * 以下是选择图片相关配置
         */
        private int minSelectCount = 1;
        private int offset = 0;
        private int maxSelectCount = 9;
        @SelectMode
        private int selectMode = 1;
        private boolean showCamera = true;
        private boolean enablePreview = true;
        /**
         * 以下是裁剪图片相关配置
         */
        private boolean enableCrop = true;
        private int columnCount = 4;
        /**
         * A drawable resource id with no setter or getter here; it is only carried through the
         * parcel.
         */
        private int checkboxRes = R.drawable.checkbox_selector;
        private int themeColor = DEFAULT_THEME_COLOR;
        /**
         * 百分比 裁剪比例
         */
        private int cropRatioX = 0;
        private int cropRatioY = 0;
        private boolean enableCompress = false;
        /**
         * 图片输出质量
         */
        private int quality = 100;
        private boolean enableGif;
        private boolean showIndex = true;
        private boolean enableEdit = false;
        /**
         * Starts empty and is filled by Builder.setSelectedMedia; PictureConfig.getSelectedMedia
         * exposes this same list.
         */
        private List<PictureMedia> selectedMedia = new ArrayList<>();
        private int previewCount = 1;
        /**
         * Both output sizes default to 0 until setOutputHeight and setOutputWidth are called.
         */
        private int outputHeight;
        private int outputWidth;
        private boolean enableFreeCrop = true;
        private boolean enableSound = true;
        /**
         * Has no setter, so a built config reports this text; it is still written to and read from
         * the parcel.
         */
        private String doneText = "完成";
        /**
         * No Builder setter: these keep their defaults, also after a parcel round trip.
         */
        private int mediaType = 1;
        private boolean enablePreviewVideo = true;
        private int compressMode = 1;
        private int videoDurationLimit = 0;

        public ConfigParam() {
        }

        /**
         * Reads in writeToParcel's order, which is not the declaration order (enableGif and
         * enableEdit come right after enableCrop). Ints use readInt, booleans use a single byte
         * where any non-zero value is true, and doneText is read last.
         */
        protected ConfigParam(Parcel in) {
            this.minSelectCount = in.readInt();
            this.offset = in.readInt();
            this.maxSelectCount = in.readInt();
            this.selectMode = in.readInt();
            this.showCamera = in.readByte() != 0;
            this.enablePreview = in.readByte() != 0;
            this.enableCrop = in.readByte() != 0;
            this.enableGif = in.readByte() != 0;
            this.enableEdit = in.readByte() != 0;
            this.columnCount = in.readInt();
            this.checkboxRes = in.readInt();
            this.themeColor = in.readInt();
            this.cropRatioX = in.readInt();
            this.cropRatioY = in.readInt();
            this.enableCompress = in.readByte() != 0;
            this.showIndex = in.readByte() != 0;
            this.quality = in.readInt();
            // Each element is rebuilt through PictureMedia.CREATOR into a new list, so the read
            // config holds new PictureMedia objects, not the writer's.
            this.selectedMedia = in.createTypedArrayList(PictureMedia.CREATOR);
            this.previewCount = in.readInt();
            this.outputHeight = in.readInt();
            this.outputWidth = in.readInt();
            this.enableFreeCrop = in.readByte() != 0;
            this.enableSound = in.readByte() != 0;
            this.doneText = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The written sequence is four ints, five boolean bytes, five ints, two boolean bytes,
            // quality, the media list, three ints, two boolean bytes and doneText.
            dest.writeInt(this.minSelectCount);
            dest.writeInt(this.offset);
            dest.writeInt(this.maxSelectCount);
            dest.writeInt(this.selectMode);
            // true is written as byte 1 and false as 0, matching the != 0 test on the reading
            // side.
            dest.writeByte(this.showCamera ? (byte) 1 : (byte) 0);
            dest.writeByte(this.enablePreview ? (byte) 1 : (byte) 0);
            dest.writeByte(this.enableCrop ? (byte) 1 : (byte) 0);
            dest.writeByte(this.enableGif ? (byte) 1 : (byte) 0);
            dest.writeByte(this.enableEdit ? (byte) 1 : (byte) 0);
            dest.writeInt(this.columnCount);
            dest.writeInt(this.checkboxRes);
            dest.writeInt(this.themeColor);
            dest.writeInt(this.cropRatioX);
            dest.writeInt(this.cropRatioY);
            dest.writeByte(this.enableCompress ? (byte) 1 : (byte) 0);
            dest.writeByte(this.showIndex ? (byte) 1 : (byte) 0);
            dest.writeInt(this.quality);
            // writeTypedList writes the size and then each PictureMedia through its own
            // writeToParcel.
            dest.writeTypedList(this.selectedMedia);
            dest.writeInt(this.previewCount);
            dest.writeInt(this.outputHeight);
            dest.writeInt(this.outputWidth);
            dest.writeByte(this.enableFreeCrop ? (byte) 1 : (byte) 0);
            dest.writeByte(this.enableSound ? (byte) 1 : (byte) 0);
            dest.writeString(this.doneText);
        }

        public static final Creator<ConfigParam> CREATOR = new Creator<ConfigParam>()
        {
            @Override
            public ConfigParam createFromParcel(Parcel source) {
                return new ConfigParam(source);
            }

            @Override
            public ConfigParam[] newArray(int size) {
                return new ConfigParam[size];
            }
        };
    }
}
