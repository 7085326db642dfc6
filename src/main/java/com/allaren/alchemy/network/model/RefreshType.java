package com.allaren.alchemy.network.model;

/**
 * Direction of a timeline page relative to the createTime cursor: NEW for items newer than it
 * (a refresh), OLD for items older than it (load more). Sent as a form field by name.
 */
public enum RefreshType {
    NEW,
    OLD
}
