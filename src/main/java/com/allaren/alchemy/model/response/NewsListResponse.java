package com.allaren.alchemy.model.response;

import com.allaren.alchemy.model.entity.NewsBean;
import com.allaren.alchemy.network.model.BaseResponse;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

/**
 * Equality compares only newsList; BaseResponse fields are excluded. Setters chain by returning
 * this.
 */
@Getter
@Setter
@EqualsAndHashCode(callSuper = false)
@Accessors(chain = true)
public class NewsListResponse extends BaseResponse {

    private List<NewsBean> newsList;

}
