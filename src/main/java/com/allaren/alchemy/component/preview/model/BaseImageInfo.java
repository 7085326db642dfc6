/*
 * Parcelable record of an image's on-screen bounds, its pixel width and height, its scale type and
 * a selected flag, with chained setters. When bounds are given and either size is -1, both width
 * and height are taken from the bounds. For example, bounds 300.7 by 200 with (-1, 500) give 300
 * by 200. The parcel constructor reads the fields in the same order writeToParcel writes them.
 */
package com.allaren.alchemy.component.preview.model;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.widget.ImageView;

public class BaseImageInfo implements Parcelable {

    private ImageView.ScaleType scaleType;//图片ScaleType
    private RectF bounds;//位置尺寸
    private int width;//图片宽
    private int height;//图片高

    private boolean selected;

    public BaseImageInfo(RectF bounds, int width, int height) {
        this.bounds = bounds;
        this.width = width;
        this.height = height;

        if (this.bounds != null) {
            // Both values are replaced together, even if only one of them is -1.
            if (width == -1 || height == -1) {
                this.width = (int) this.bounds.width();
                this.height = (int) this.bounds.height();
            }
        }
    }

    protected BaseImageInfo(Parcel in) {
        int tmpScaleType = in.readInt();
        // -1 marks a null scale type; any other value is taken as the enum ordinal written by
        // writeToParcel.
        scaleType = tmpScaleType == -1 ? null : ImageView.ScaleType.values()[tmpScaleType];
        bounds = in.readParcelable(RectF.class.getClassLoader());
        width = in.readInt();
        height = in.readInt();
        selected = in.readByte() != 0;
    }

    @Nullable
    public ImageView.ScaleType getScaleType() {
        return scaleType;
    }

    public BaseImageInfo setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
        return this;
    }

    public BaseImageInfo setSelected(boolean selected) {
        this.selected = selected;
        return this;
    }

    public RectF getBounds() {
        return bounds;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isSelected() {
        return selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The ordinal is valid only while both sides share the same ScaleType order.
        dest.writeInt(scaleType == null ? -1 : scaleType.ordinal());
        dest.writeParcelable(bounds, flags);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    public static final Parcelable.Creator<BaseImageInfo> CREATOR = new Parcelable.Creator<BaseImageInfo>() {
        @Override
        public BaseImageInfo createFromParcel(Parcel in) {
            return new BaseImageInfo(in);
        }

        @Override
        public BaseImageInfo[] newArray(int size) {
            return new BaseImageInfo[size];
        }
    };
}
