package com.allaren.alchemy.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.allaren.alchemy.model.entity.AreaCodeBean;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Merges a later page into a loaded list and reports each change by position, so a list screen
 * redraws only those rows. Also loads the area code list shipped in assets.
 */
public class ListDiffUtils {

    /**
     * The area code list ships with the app as a JSON array of {code, name}.
     */
    public static final String AREA_CODES_ASSET = "area_codes.json";

    /**
     * Receives the positions merge changes; override what the list redraws.
     */
    public static abstract class ListChangeListener {

        /**
         * The item at position was replaced by the copy the new page brought.
         */
        public void onItemChanged(int position) {
        }

        /**
         * itemCount new items now stand from positionStart on.
         */
        public void onItemRangeInserted(int positionStart, int itemCount) {
        }
    }

    /**
     * An item of items already in list (equals) replaces that one in place; the others are added,
     * in their order and once each, at the end of list, or before the first item when addToHead.
     * The listener, when given, hears each replaced position and then the inserted range.
     */
    public static <T> void merge(@NonNull List<T> list, @Nullable List<? extends T> items, boolean addToHead,
                                 @Nullable ListChangeListener listener) {
        if (items == null || items.isEmpty()) {
            return;
        }

        List<T> added = new ArrayList<>();
        for (T item : items) {
            int index = list.indexOf(item);
            if (index >= 0) {
                list.set(index, item);
                if (listener != null) {
                    listener.onItemChanged(index);
                }
            } else {
                index = added.indexOf(item);
                if (index >= 0) {
                    added.set(index, item);
                } else {
                    added.add(item);
                }
            }
        }

        if (added.isEmpty()) {
            return;
        }
        int start = addToHead ? 0 : list.size();
        list.addAll(start, added);
        if (listener != null) {
            listener.onItemRangeInserted(start, added.size());
        }
    }

    /**
     * Reads the area codes from assets; an unreadable file gives an empty list.
     */
    @NonNull
    public static List<AreaCodeBean> loadAreaCodes(@NonNull Context context) {
        InputStream in = null;
        try {
            in = context.getAssets().open(AREA_CODES_ASSET);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            List<AreaCodeBean> codes = JSON.parseArray(out.toString("UTF-8"), AreaCodeBean.class);
            return codes == null ? new ArrayList<AreaCodeBean>() : codes;
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
