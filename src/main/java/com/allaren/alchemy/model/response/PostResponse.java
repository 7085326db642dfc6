package com.allaren.alchemy.model.response;

import com.allaren.alchemy.model.entity.PostBean;
import com.allaren.alchemy.network.model.BaseResponse;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

/**
 * Setters return this, so calls chain; equality skips BaseResponse fields.
 */
@Getter
@Setter
@EqualsAndHashCode(callSuper = false)
@Accessors(chain = true)
public class PostResponse extends BaseResponse {

    private PostBean post;

}
