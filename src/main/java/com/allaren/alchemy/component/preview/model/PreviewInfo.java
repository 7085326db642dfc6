/*
 * Serializable data for one preview page: the media, an optional thumbnail url, a thumbnail key
 * and a start play position. The fragment uses the thumbnail as a disk cache key and clears the
 * play position to 0 once it has seeked. Equality and hash depend only on mediaBean, so infos for
 * the same media are equal even with different thumbnails.
 */
package com.allaren.alchemy.component.preview.model;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.allaren.alchemy.model.entity.MediaBean;

import java.io.Serializable;

@Keep
public class PreviewInfo implements Serializable {

    private MediaBean mediaBean;
    private String thumb;
    private String thumbKey;

    private long startPlayPosition;

    private PreviewInfo(@NonNull MediaBean mediaBean, @Nullable String thumb, String key, long startPlayPosition) {
        this.mediaBean = mediaBean;
        this.thumb = thumb;
        this.thumbKey = key;
        this.startPlayPosition = startPlayPosition;
    }

    /**
     * Short form with no key and a start position of 0.
     */
    public static PreviewInfo create(@NonNull MediaBean mediaBean, @Nullable String thumb) {
        return new PreviewInfo(mediaBean, thumb, null, 0);
    }

    public static PreviewInfo create(@NonNull MediaBean mediaBean, @Nullable String thumb, String key, long startPlayPosition) {
        return new PreviewInfo(mediaBean, thumb, key, startPlayPosition);
    }

    @NonNull
    public MediaBean getMediaBean() {
        return mediaBean;
    }

    public long getStartPlayPosition() {
        return startPlayPosition;
    }

    public String getThumb() {
        return thumb;
    }

    public String getThumbKey() {
        return thumbKey;
    }

    /**
     * Returns this so calls can be chained.
     */
    public PreviewInfo setStartPlayPosition(long startPlayPosition) {
        this.startPlayPosition = startPlayPosition;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PreviewInfo info = (PreviewInfo) o;

        return mediaBean != null ? mediaBean.equals(info.mediaBean) : info.mediaBean == null;

    }

    @Override
    public int hashCode() {
        return mediaBean != null ? mediaBean.hashCode() : 0;
    }

}
