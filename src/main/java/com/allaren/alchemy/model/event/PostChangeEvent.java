/*
 * Carries a changed PostBean with an action code and a flag, all set once in the constructor and
 * read through getters.
 */
package com.allaren.alchemy.model.event;

import com.allaren.alchemy.model.entity.PostBean;

import java.beans.ConstructorProperties;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 帖子改变事件
 */

public class PostChangeEvent {

    private PostBean postBean;
    @POST_ACTION
    private int action;
    private int flag;

    @ConstructorProperties({"postBean", "action", "flag"})
    public PostChangeEvent(PostBean postBean, int action, int flag) {
        this.postBean = postBean;
        this.action = action;
        this.flag = flag;
    }

    public PostBean getPostBean() {
        return postBean;
    }

    @POST_ACTION
    public int getAction() {
        return action;
    }

    public int getFlag() {
        return flag;
    }

    /**
     * Source-retained marker with no declared values, so it is absent from compiled classes and
     * only annotates the action field and getter.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface POST_ACTION {

    }

}
