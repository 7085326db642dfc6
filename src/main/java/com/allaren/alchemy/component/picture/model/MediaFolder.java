package com.allaren.alchemy.component.picture.model;

import java.util.ArrayList;
import java.util.List;

/**
 * count, imageCount and videoCount are set separately and never derived from media, so callers
 * must keep them consistent.
 */
public class MediaFolder {
    /**
     * 第一张图片地址
     */
    private String coverPath;
    private String firstImagePath;
    private String name;
    private int count;
    private int imageCount;
    private int videoCount;
    /**
     * Starts empty. setMedia stores the given list itself, so passing null makes getMedia return
     * null.
     */
    private List<PictureMedia> media = new ArrayList<>();
    private boolean checked;

    public int getImageCount() {
        return imageCount;
    }

    public void setImageCount(int imageCount) {
        this.imageCount = imageCount;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMedia(List<PictureMedia> media) {
        this.media = media;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getVideoCount() {
        return videoCount;
    }

    public void setVideoCount(int videoCount) {
        this.videoCount = videoCount;
    }

    /**
     * This is independent of coverPath, and setting one does not update the other.
     */
    public void setFirstImagePath(String firstImagePath) {
        this.firstImagePath = firstImagePath;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public boolean isChecked() {
        return checked;
    }

    public String getName() {
        return name;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public int getCount() {
        return count;
    }

    public List<PictureMedia> getMedia() {
        return media;
    }
}
