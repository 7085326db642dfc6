/*
 * Carries one image_cache row, an MD5 digest and its URL, and can be passed through Android
 * Parcels. Only the URL has a getter.
 */
package com.allaren.alchemy.data.db.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageCache implements Parcelable {

    private String md5;
    private String url;

    public ImageCache() {
    }

    protected ImageCache(Parcel in) {
        // Reads the fields in the same order writeToParcel writes them, md5 then url. Changing one
        // order without the other would swap the values.
        md5 = in.readString();
        url = in.readString();
    }

    public ImageCache(String md5, String url) {
        this.md5 = md5;
        this.url = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "ImageCache{" +
                ", md5='" + md5 + '\'' +
                ", url='" + url + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(md5);
        dest.writeString(url);
    }

    /**
     * Android reads this static CREATOR field to rebuild instances from a Parcel.
     */
    public static final Creator<ImageCache> CREATOR = new Creator<ImageCache>() {
        @Override
        public ImageCache createFromParcel(Parcel in) {
            return new ImageCache(in);
        }

        @Override
        public ImageCache[] newArray(int size) {
            return new ImageCache[size];
        }
    };

}
