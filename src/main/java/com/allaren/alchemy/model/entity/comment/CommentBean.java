/*
 * Holds one comment or reply, classifying its nesting depth from topParentId and parentId and
 * deriving a recycler id from its ids. Its own setters replace the generated ones: setContent also
 * extracts links, and setNewsId or setPostId records whether postId refers to news. Cloning is
 * shallow and then recomputes childCount.
 */
package com.allaren.alchemy.model.entity.comment;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.allaren.alchemy.model.entity.User;
import com.allaren.alchemy.utils.StringUtils;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
@EqualsAndHashCode(of = {"id", "postId", "topParentId", "parentId"})
@ToString(includeFieldNames = false)
public class CommentBean implements IComment, Cloneable {

    private String content;
    private long createTime;
    private int id;
    private int postId;
    private double score;
    private int state;
    private boolean up;
    private int upCount;
    private User user;
    private List<CommentBean> child;
    private int topParentId;    //父级评论id（对回复来说，最顶层的评论id）
    private int parentId;       //父级评论id
    private User replyUser;

    private int parentAnonymous = -1;
    private int childCount;
    private boolean isSpread = false;

    /** 是否新闻评论 */
    private boolean isNewsComment;

    private List<String> links;

    public CommentBean() {
    }

    @Override
    @JSONField(serialize = false)
    public int getRecyclerModelId() {
        return (int) (id + createTime) + postId + parentId + topParentId;
    }

    @Override
    @JSONField(serialize = false)
    public int getCommentType() {
        // Zero topParentId marks a top-level comment; otherwise topParentId 10 with parentId 10
        // gives FIRST_CHILD, while parentId 12 gives CHILD.
        if (topParentId == 0) {
            return COMMENT_TYPE_PARENT;
        }

        return parentId == topParentId ? COMMENT_TYPE_FIRST_CHILD : COMMENT_TYPE_CHILD;
    }

    @Keep
    public CommentBean setNewsId(int postId) {
        this.postId = postId;
        this.isNewsComment = true;
        return this;
    }

    @Keep
    public CommentBean setParentCommentId(int parentId) {
        this.parentId = parentId;
        return this;
    }

    @Keep
    public CommentBean setTopParentCommentId(int topParentId) {
        this.topParentId = topParentId;
        return this;
    }

    public CommentBean setContent(String content) {
        this.content = content;

        // links is filled only from the first non-null content; later calls keep the existing
        // list.
        if (links == null && content != null) {
            links = StringUtils.extractUrls(content);
        }

        return this;
    }

    public CommentBean setPostId(int postId) {
        this.postId = postId;
        // Clears the flag that setNewsId sets, so whichever of the two setters ran last decides
        // it.
        this.isNewsComment = false;

        return this;
    }

    public CommentBean refreshChildCount() {
        if (child == null) {
            childCount = 0;
        } else {
            childCount = child.size();
        }

        return this;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone shares child, user and links with the original; only childCount is refreshed
        // from the shared list.
        CommentBean commentBean = (CommentBean) super.clone();

        commentBean.refreshChildCount();

        return commentBean;
    }
}
