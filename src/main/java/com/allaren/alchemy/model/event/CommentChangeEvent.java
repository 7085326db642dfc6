/*
 * Carries a changed CommentBean with a tag and an action code, all fixed at construction and
 * exposed only through getters.
 */
package com.allaren.alchemy.model.event;

import com.allaren.alchemy.model.entity.comment.CommentBean;

import java.beans.ConstructorProperties;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 评论改变事件
 */

public class CommentChangeEvent {

    private CommentBean commentBean;
    private int tag;
    @COMMENT_ACTION
    private int action;

    @ConstructorProperties({"commentBean", "tag", "action"})
    public CommentChangeEvent(CommentBean commentBean, int tag, int action) {
        this.commentBean = commentBean;
        this.tag = tag;
        this.action = action;
    }

    public CommentBean getCommentBean() {
        return commentBean;
    }

    public int getTag() {
        return tag;
    }

    @COMMENT_ACTION
    public int getAction() {
        return action;
    }

    /**
     * Source-retained and declaring no allowed values, so it is dropped from compiled classes and
     * only marks the action field and getter.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface COMMENT_ACTION {

    }

}
