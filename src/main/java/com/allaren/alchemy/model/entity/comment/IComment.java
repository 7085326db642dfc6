/*
 * Common contract for comment list entries: a recycler model that is serializable, cloneable and
 * reports one of four display types.
 */
package com.allaren.alchemy.model.entity.comment;

import android.support.annotation.IntDef;

import com.allaren.adapter.RecyclerModel;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface IComment extends RecyclerModel, Serializable, Cloneable {

    /**
     * Source-retained IntDef, so only lint checks that getCommentType returns one of these four
     * constants.
     */
    @IntDef({COMMENT_TYPE_PARENT, COMMENT_TYPE_FIRST_CHILD, COMMENT_TYPE_CHILD, COMMENT_TYPE_ARROW})
    @Retention(RetentionPolicy.SOURCE)
    @interface CommentType {

    }

    /** 父评论 */
    int COMMENT_TYPE_PARENT = 0;

    /** 一级子评 */
    int COMMENT_TYPE_FIRST_CHILD = 1;

    /** 二级以下子评 */
    int COMMENT_TYPE_CHILD = 2;

    /** 二级以下子评展示箭头 */
    int COMMENT_TYPE_ARROW = 3;

    @CommentType
    int getCommentType();
}
