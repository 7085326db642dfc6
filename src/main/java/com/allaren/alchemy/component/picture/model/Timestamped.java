/*
 * Lets PictureMedia and TimestampValue expose one timestamp accessor.
 */
package com.allaren.alchemy.component.picture.model;

public interface Timestamped {

    long getTimestamp();
}
