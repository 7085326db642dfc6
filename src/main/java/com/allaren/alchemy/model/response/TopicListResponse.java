package com.allaren.alchemy.model.response;

import com.allaren.alchemy.model.entity.TopicBean;
import com.allaren.alchemy.network.model.BaseResponse;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

@Getter
@Setter
@EqualsAndHashCode(callSuper = false)
@Accessors(chain = true)
public class TopicListResponse extends BaseResponse {

    private List<TopicBean> topicList;

    /**
     * Primitive, so it reads 0 rather than null until set.
     */
    private int total;

}
