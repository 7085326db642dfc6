/*
 * Wraps a bare timestamp as a Timestamped whose equality and hash depend on that number alone.
 */
package com.allaren.alchemy.component.picture.model;

public class TimestampValue implements Timestamped {

    long timestamp;

    public TimestampValue(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        TimestampValue value = (TimestampValue) o;

        return timestamp == value.timestamp;

    }

    @Override
    public int hashCode() {
        // Folds the high 32 bits into the low 32, giving the same result as Long.hashCode.
        return (int) (timestamp ^ (timestamp >>> 32));
    }
}
