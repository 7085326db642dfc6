/*
 * Keeps up to ten detached image views for reuse and hands back the most recently recycled one
 * first. When the pool is full, offered views are dropped.
 */
package com.allaren.alchemy.business.discussion.widget.ninegridimageview;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;

import com.allaren.alchemy.widget.image.AdoreImageView;

import java.util.LinkedList;

@MainThread
@UiThread
public class ImagePool
{
    /**ImageView的最大缓存个数*/
    private int maxSize = 10;

    private LinkedList<AdoreImageView> views = new LinkedList<>();

    public AdoreImageView acquire()
    {
        // Returns null when the pool is empty, so the caller must create a new view.
        return views.pollLast();
    }

    public void recycle(@NonNull AdoreImageView view)
    {
        if (maxSize > views.size())
        {
            view.setImageDrawable(null);
            views.add(view);
        }
    }
}
