/*
 * Carries both a list of CommentBean and one separate CommentBean. The two fields are independent,
 * and either stays null while unset.
 */
package com.allaren.alchemy.model.response;

import com.allaren.alchemy.model.entity.comment.CommentBean;
import com.allaren.alchemy.network.model.BaseResponse;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

@Getter
@Setter
@EqualsAndHashCode
@Accessors(chain = true)
public class CommentResponse extends BaseResponse {

    private List<CommentBean> commentsList;

    private CommentBean comments;

}
