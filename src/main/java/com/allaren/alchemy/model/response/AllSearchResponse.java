/*
 * Groups the results of one search into separate lists of posts, labels, newsletters and news
 * items, on top of the BaseResponse fields.
 */
package com.allaren.alchemy.model.response;

import com.allaren.alchemy.model.entity.LabelBean;
import com.allaren.alchemy.model.entity.NewsBean;
import com.allaren.alchemy.model.entity.NewsLetterBean;
import com.allaren.alchemy.model.entity.PostBean;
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
public class AllSearchResponse extends BaseResponse {

    private List<PostBean> postList;

    private List<LabelBean> labelList;

    private List<NewsLetterBean> newsLetterList;

    private List<NewsBean> newsList;
}
