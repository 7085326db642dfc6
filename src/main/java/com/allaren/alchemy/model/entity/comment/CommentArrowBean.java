/*
 * Wraps one CommentBean as a separate list entry of the arrow type, deriving its recycler id from
 * the wrapped comment and deep-copying that comment when cloned.
 */
package com.allaren.alchemy.model.entity.comment;

import com.alibaba.fastjson.annotation.JSONField;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import lombok.experimental.Accessors;

@Data
@EqualsAndHashCode
@ToString(includeFieldNames = false)
@Accessors(chain = true)
public class CommentArrowBean implements IComment {

    private CommentBean commentBean;

    public CommentArrowBean(CommentBean commentBean) {
        this.commentBean = commentBean;
    }

    @Override
    @JSONField(serialize = false)
    public int getRecyclerModelId() {
        // Yields -1 when no comment is wrapped; otherwise id plus createTime is narrowed to int
        // and postId is added, e.g. 5 + 1000 + 7 = 1012.
        return commentBean == null ? -1 : ((int) (commentBean.getId() + commentBean.getCreateTime()) + commentBean.getPostId());
    }

    @Override
    public int getCommentType() {
        return COMMENT_TYPE_ARROW;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        CommentArrowBean commentSubBean = (CommentArrowBean) super.clone();

        commentSubBean.commentBean = (CommentBean) commentSubBean.commentBean.clone();

        return commentSubBean;
    }

}
