/*
 * Stand-in for com.leak.watch.ReferenceWatcher, a leak watcher of unknown origin (not on Maven).
 * watch(Object) keeps a weak reference to an object that should soon be collected. At the next
 * watch, after a garbage collection, each earlier object still reachable is reported once in the
 * log as a possible leak.
 */
package com.leak.watch;

import android.util.Log;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class ReferenceWatcher {

    private static final String TAG = "ReferenceWatcher";

    private final ReferenceQueue<Object> queue = new ReferenceQueue<>();
    private final Set<NamedReference> watched = new HashSet<>();

    /** Starts watching the object, then reports each earlier one that is still alive after a GC. */
    public synchronized void watch(Object watchedReference) {
        if (watchedReference == null) {
            return;
        }
        watched.add(new NamedReference(watchedReference, queue));
        Runtime.getRuntime().gc();
        removeCollected();
        for (Iterator<NamedReference> it = watched.iterator(); it.hasNext(); ) {
            NamedReference reference = it.next();
            if (reference.get() != null && reference.get() != watchedReference) {
                Log.w(TAG, "possible leak: " + reference.name + " is still reachable");
                it.remove();
            }
        }
    }

    private void removeCollected() {
        Object collected;
        while ((collected = queue.poll()) != null) {
            watched.remove(collected);
        }
        for (Iterator<NamedReference> it = watched.iterator(); it.hasNext(); ) {
            if (it.next().get() == null) {
                it.remove();
            }
        }
    }

    private static final class NamedReference extends WeakReference<Object> {
        final String name;

        NamedReference(Object referent, ReferenceQueue<Object> queue) {
            super(referent, queue);
            this.name = referent.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(referent));
        }
    }
}
