package com.allaren.adapter;

/**
 * A list model with an id of its own. RecyclerAdapter uses it as the stable item id, so a row keeps
 * its view holder while the list around it changes.
 */
public interface RecyclerModel {

    int getRecyclerModelId();
}
