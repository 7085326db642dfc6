/*
 * Serializable list of page infos plus the position to open at; a position of -1 becomes 0.
 * fromMedia pairs each media item with its thumbnail and key by index. Only the item at position
 * keeps the initial play position, and every other item gets 0.
 */
package com.allaren.alchemy.component.preview.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.allaren.alchemy.model.entity.MediaBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PreviewInfoList implements Serializable {

    private List<PreviewInfo> infos;
    private int position;

    /**
     * The empty constructor leaves infos null and position 0.
     */
    public PreviewInfoList() {
    }

    public PreviewInfoList(List<PreviewInfo> infos, int position) {
        this.infos = infos;
        this.position = position == -1 ? 0 : position;
    }

    public static PreviewInfoList of(List<PreviewInfo> infos, int position) {
        return new PreviewInfoList(infos, position);
    }

    public static PreviewInfoList fromMedia(
            @NonNull List<? extends MediaBean> list,
            @Nullable List<String> thumbs,
            @Nullable List<String> thumbKeys,
            int position,
            long initPlayPosition) {
        List<PreviewInfo> infoList = new ArrayList<>();

        int size = list.size();

        // Thumbnails or keys are dropped for every item unless the list size matches the media
        // list exactly. For example, 3 media and 2 thumbnails give null thumbnails for all three.
        boolean noThumbs = thumbs == null || thumbs.size() != size;
        boolean noKeys = thumbKeys == null || thumbKeys.size() != size;

        for (int i = 0; i < size; i++) {
            infoList.add(
                    //只有选中位置保留播放位置
                    PreviewInfo.create(list.get(i), noThumbs ? null : thumbs.get(i), noKeys ? null : thumbKeys.get(i),
                            i == position ? initPlayPosition : 0));
        }

        // With a position of -1, no index matches, so no item keeps a play position, and the list
        // opens at 0.
        return new PreviewInfoList(infoList, position);
    }

    public List<PreviewInfo> getInfos() {
        return infos;
    }

    public int getPosition() {
        return position;
    }
}
