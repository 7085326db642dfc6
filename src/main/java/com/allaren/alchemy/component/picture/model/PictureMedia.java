/*
 * Describes one image or video entry: its source path, optional compressed and cropped output
 * paths, duration, date added, media type and selection state. The four-argument constructor
 * derives timestamp, the start of the day of dateAdded, which the Timestamped interface exposes,
 * so entries added on the same day report the same value. All twelve fields are written to and
 * read from a Parcel in one fixed order.
 */
package com.allaren.alchemy.component.picture.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.allaren.alchemy.utils.DateUtils;

/**
 * Equality and hash code use only path, so two entries for the same file are equal whatever their
 * selected, cropped or selection-number state.
 */
public class PictureMedia implements Parcelable, Timestamped {


    /**
     * 路径
     */
    private String path;
    private String compressPath;
    private String cropPath;
    /**
     * 视频时长
     */
    private long duration;
    /**
     * 添加日期
     */
    private long dateAdded;
    /**
     * {@link #dateAdded}
     */
    private long timestamp;
    /**
     * 照片 是否已选
     */
    private boolean selected;
    /**
     * 照片 是否使用原图
     */
    private boolean original;
    /**
     * 角标
     */
    private int selectNumber;
    /**
     * 资源类型
     */
    private int mediaType;
    /**
     * 是否 已经裁剪
     */
    private boolean cropped;

    /**
     * 排序
     */
    public int sortOrder;

    public PictureMedia() {
    }


    /**
     * Leaves dateAdded, duration and timestamp at 0.
     */
    public PictureMedia(String path, int mediaType) {
        this.path = path;
        this.mediaType = mediaType;
    }

    public PictureMedia(String path, long dateAdded, long duration, int mediaType) {
        this.path = path;
        this.duration = duration;
        this.dateAdded = dateAdded;
        this.mediaType = mediaType;
        computeTimestamp();
    }

    /**
     * A dateAdded of 0 yields timestamp 0 directly instead of a day start computed from it; for
     * any other value getDayStart decides the day.
     */
    private void computeTimestamp() {
        if (dateAdded == 0) {
            this.timestamp = 0;
        } else {
            this.timestamp = DateUtils.getDayStart(dateAdded).getTime();
        }
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }


    public void setSelectNumber(int selectNumber) {
        this.selectNumber = selectNumber;
    }

    public void setCropPath(String cropPath) {
        this.cropPath = cropPath;
    }

    public String getCropPath() {
        return cropPath;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }

    public boolean isCropped() {
        return cropped;
    }

    public String getCompressPath() {
        return compressPath;
    }


    @Override
    public int describeContents() {
        return 0;
    }


    public int getSelectNumber() {
        return selectNumber;
    }


    /**
     * Compares by getClass, so a subclass instance never equals a plain PictureMedia; two entries
     * whose path is null are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        PictureMedia media = (PictureMedia) o;

        return path != null ? path.equals(media.path) : media.path == null;

    }

    public int getMediaType() {
        return mediaType;
    }

    public String getPath() {
        return path;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * Matches equals: a null path hashes to 0, and since path has no setter the hash stays fixed
     * once an entry is in a HashSet or HashMap.
     */
    @Override
    public int hashCode() {
        return path != null ? path.hashCode() : 0;
    }

    public long getDateAdded() {
        return dateAdded;
    }

    /**
     * Field order here must match the Parcel constructor; booleans go as single bytes, 1 for true.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.path);
        dest.writeString(this.compressPath);
        dest.writeString(this.cropPath);
        dest.writeLong(this.duration);
        dest.writeLong(this.dateAdded);
        dest.writeLong(this.timestamp);
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
        dest.writeByte(this.original ? (byte) 1 : (byte) 0);
        dest.writeInt(this.selectNumber);
        dest.writeInt(this.mediaType);
        dest.writeByte(this.cropped ? (byte) 1 : (byte) 0);
        dest.writeInt(this.sortOrder);
    }

    /**
     * Restores timestamp as written rather than recomputing it from dateAdded.
     */
    protected PictureMedia(Parcel in) {
        this.path = in.readString();
        this.compressPath = in.readString();
        this.cropPath = in.readString();
        this.duration = in.readLong();
        this.dateAdded = in.readLong();
        this.timestamp = in.readLong();
        this.selected = in.readByte() != 0;
        this.original = in.readByte() != 0;
        this.selectNumber = in.readInt();
        this.mediaType = in.readInt();
        this.cropped = in.readByte() != 0;
        this.sortOrder = in.readInt();
    }

    public static final Creator<PictureMedia> CREATOR = new Creator<PictureMedia>()
    {
        @Override
        public PictureMedia createFromParcel(Parcel source) {
            return new PictureMedia(source);
        }

        @Override
        public PictureMedia[] newArray(int size) {
            return new PictureMedia[size];
        }
    };
}
