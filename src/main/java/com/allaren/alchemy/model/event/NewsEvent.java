/*
 * Wraps one NewsBean, set at construction and exposed read-only through its getter.
 */
package com.allaren.alchemy.model.event;

import com.allaren.alchemy.model.entity.NewsBean;

import java.beans.ConstructorProperties;

public class NewsEvent {

    private NewsBean newsBean;

    @ConstructorProperties({"newsBean"})
    public NewsEvent(NewsBean newsBean) {
        this.newsBean = newsBean;
    }

    public NewsBean getNewsBean() {
        return newsBean;
    }
}
