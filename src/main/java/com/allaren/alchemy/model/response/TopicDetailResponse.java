package com.allaren.alchemy.model.response;

import com.allaren.alchemy.model.entity.TopicBean;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

/**
 * Equality includes the inherited postList plus topic, but no BaseResponse fields.
 */
@Getter
@Setter
@EqualsAndHashCode(callSuper = true)
@Accessors(chain = true)
public class TopicDetailResponse extends PostListResponse {

    private TopicBean topic;

}
