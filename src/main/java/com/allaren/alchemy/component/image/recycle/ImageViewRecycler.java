/*
 * Singleton that collects image views waiting to be redisplayed. When a ConnectionEvent with
 * isConnection set arrives, each registered view gets redisplayIfNeeded and the set is emptied.
 * The instance is created eagerly, and its bus subscription, made once in the constructor, is
 * never disposed.
 */
package com.allaren.alchemy.component.image.recycle;

import android.support.annotation.NonNull;

import com.allaren.alchemy.model.event.ConnectionEvent;
import com.allaren.alchemy.widget.image.AdoreImageView;
import com.allaren.base.util.RxBus;

import java.util.HashSet;
import java.util.Set;

public class ImageViewRecycler {

    private static ImageViewRecycler instance = new ImageViewRecycler();

    private Set<AdoreImageView> pendingViews = new HashSet<>();

    private ImageViewRecycler() {
        RxBus.getInstance()
                .toObservable(ConnectionEvent.class)
                .subscribe(event -> {
                    if (event.isConnection) {
                        recycleViews();
                    }
                });
    }

    public static ImageViewRecycler getInstance() {
        return instance;
    }

    private void recycleViews() {
        // Swaps in a fresh set before iterating. Registrations made during redisplayIfNeeded then
        // land in the new set without a ConcurrentModificationException and wait for the next
        // connection event.
        Set<AdoreImageView> views = pendingViews;
        pendingViews = new HashSet<>();

        for (AdoreImageView view : views) {
            view.redisplayIfNeeded();
        }
        views.clear();
    }

    /**
     * Backed by a HashSet, so registering the same view twice has no extra effect.
     */
    public void registerView(@NonNull AdoreImageView view) {
        pendingViews.add(view);
    }

    public void unregisterView(@NonNull AdoreImageView view) {
        if (!pendingViews.isEmpty()) {
            pendingViews.remove(view);
        }
    }
}
