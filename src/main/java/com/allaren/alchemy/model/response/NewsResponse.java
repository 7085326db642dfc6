package com.allaren.alchemy.model.response;

import com.allaren.alchemy.model.entity.NewsBean;
import com.allaren.alchemy.network.model.BaseResponse;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

/**
 * Setters return this for chaining; equality ignores fields inherited from BaseResponse.
 */
@Getter
@Setter
@EqualsAndHashCode(callSuper = false)
@Accessors(chain = true)
public class NewsResponse extends BaseResponse {

    private NewsBean news;

}
