/*
 * Holds a comment push payload: the comment, its post, a target uid and a user. Lombok generates
 * accessors and equals/hashCode, and chain=true makes the setters return this.
 */
package com.allaren.alchemy.component.push.model;

import com.allaren.alchemy.model.entity.PostBean;
import com.allaren.alchemy.model.entity.User;
import com.allaren.alchemy.model.entity.comment.CommentBean;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

@Getter
@Setter
@EqualsAndHashCode
@Accessors(chain = true)
public class CommentReceiverBean {

    private CommentBean comments;
    private PostBean post;
    private String toUid;
    private User user;

}
