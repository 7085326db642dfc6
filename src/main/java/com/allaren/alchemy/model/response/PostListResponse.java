package com.allaren.alchemy.model.response;

import com.allaren.alchemy.model.entity.PostBean;
import com.allaren.alchemy.network.model.BaseResponse;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

/**
 * Equality covers postList only; TopicDetailResponse adds topic on top of this comparison.
 */
@Getter
@Setter
@EqualsAndHashCode(callSuper = false)
@Accessors(chain = true)
public class PostListResponse extends BaseResponse {

    private List<PostBean> postList;

}
