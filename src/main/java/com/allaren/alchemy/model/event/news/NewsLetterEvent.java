/*
 * Carries one NewsLetterBean fixed by the constructor and read back through getNewsLetterBean.
 * ConstructorProperties records the parameter name so tools can bind it by property.
 */
package com.allaren.alchemy.model.event.news;

import com.allaren.alchemy.model.entity.NewsLetterBean;

import java.beans.ConstructorProperties;

public class NewsLetterEvent {

    private NewsLetterBean newsLetterBean;

    @ConstructorProperties({"newsLetterBean"})
    public NewsLetterEvent(NewsLetterBean newsLetterBean) {
        this.newsLetterBean = newsLetterBean;
    }

    public NewsLetterBean getNewsLetterBean() {
        return newsLetterBean;
    }
}
