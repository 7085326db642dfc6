/*
 * Groups PictureMedia items under one folder with its name, directory path, cover path and counts,
 * plus a checked flag; it is a plain mutable holder filled through setters with no logic of its
 * own.
 */
package com.allaren.alchemy.component.picture.model;

import java.util.ArrayList;
import java.util.List;

/**
 * count, mediaType and checkedCount are set separately and never derived from media, so callers
 * must keep them consistent.
 */
public class MediaFolder {
    /**
     * 第一张图片地址
     */
    private String coverPath;
    /**
     * dirPath has a setter but no getter here.
     */
    private String dirPath;
    private String name;
    private int count;
    private int mediaType;
    private int checkedCount;
    /**
     * Starts as an empty list, so getMedia is non-null until setMedia is called; both setMedia and
     * getMedia pass the list object itself, so edits through either reference change this folder.
     */
    private List<PictureMedia> media = new ArrayList<>();
    private boolean checked;

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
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

    public int getCheckedCount() {
        return checkedCount;
    }

    public void setCheckedCount(int checkedCount) {
        this.checkedCount = checkedCount;
    }

    public void setDirPath(String dirPath) {
        this.dirPath = dirPath;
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
