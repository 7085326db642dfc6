/*
 * Wraps one NewsBean handed to the constructor. No setter is shown, so the bean can only be read
 * back through getNewsBean.
 */
package com.allaren.alchemy.model.event.news;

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
