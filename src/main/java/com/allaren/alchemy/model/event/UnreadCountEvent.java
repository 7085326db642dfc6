/*
 * An immutable value carrying all three unread counts together, so one event lets a subscriber
 * redraw every badge.
 */
package com.allaren.alchemy.model.event;

import java.beans.ConstructorProperties;

/**
 * Posted by UserSession when an unread count changes; carries all three current counts.
 */
public class UnreadCountEvent {

    private final int upCount;

    private final int commentsCount;

    private final int postCount;

    /**
     * Maps the parameters to the getter names so bean-aware tools can rebuild the event through
     * this constructor.
     */
    @ConstructorProperties({"upCount", "commentsCount", "postCount"})
    public UnreadCountEvent(int upCount, int commentsCount, int postCount) {
        this.upCount = upCount;
        this.commentsCount = commentsCount;
        this.postCount = postCount;
    }

    public int getUpCount() {
        return upCount;
    }

    public int getCommentsCount() {
        return commentsCount;
    }

    public int getPostCount() {
        return postCount;
    }
}
