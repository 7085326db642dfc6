/*
 * Holds one notification record (a comment, reply or like on a post, news item or comment) and
 * exposes it to a recycler list through an id and three type checks. Equality rests on id alone,
 * so two notices with the same id are equal whatever else they hold, and the check methods are
 * kept out of fastjson output.
 */
package com.allaren.alchemy.model.entity;

import android.support.annotation.IntDef;

import com.alibaba.fastjson.annotation.JSONField;
import com.allaren.adapter.RecyclerModel;
import com.allaren.alchemy.model.entity.comment.CommentBean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
@EqualsAndHashCode(of = "id")
@ToString(includeFieldNames = false)
public class NoticeBean implements RecyclerModel
{

    /**
     * The six type codes run from 0 to 5, and each falls in exactly one of isNewsCommentType,
     * isPostCommentType or isLikeType.
     */
    public static final int TYPE_NEWS_COMMENT = 0;
    public static final int TYPE_NEWS_LIKE = 1;
    public static final int TYPE_POST_COMMENT = 2;
    public static final int TYPE_COMMENT_REPLY = 3;
    public static final int TYPE_POST_LIKE = 4;
    public static final int TYPE_COMMENT_LIKE = 5;

    @IntDef(value =
            {
                    TYPE_NEWS_COMMENT, TYPE_NEWS_LIKE, TYPE_POST_COMMENT, TYPE_COMMENT_REPLY, TYPE_POST_LIKE, TYPE_COMMENT_LIKE
            })
    @Retention(RetentionPolicy.SOURCE)
    public @interface NOTICE_TYPE
    {
    }

    private int id;
    private PostBean post;
    private NewsBean news;
    private User User;
    private String toUid;
    private CommentBean comments;
    private CommentBean replyComments;
    private long createTime;
    private int type;

    @Override
    @JSONField(serialize = false)
    public int getRecyclerModelId()
    {
        // Falls back to the creation time when id is 0; the cast keeps only the low 32 bits of the
        // long, so a time of 4294967297 gives 1.
        return id != 0 ? id : (int) createTime;
    }

    @JSONField(serialize = false)
    public boolean isPostCommentType()
    {
        // Replies to comments count as post comments here, so code 3 returns true alongside code
        // 2.
        return type == TYPE_POST_COMMENT || type == TYPE_COMMENT_REPLY;
    }

    @JSONField(serialize = false)
    public boolean isNewsCommentType()
    {
        return type == TYPE_NEWS_COMMENT;
    }

    @JSONField(serialize = false)
    public boolean isLikeType()
    {
        return type == TYPE_NEWS_LIKE || type == TYPE_POST_LIKE || type == TYPE_COMMENT_LIKE;
    }
}
