/*
 * Holds the displayed categories and a label list, together with an int headlinePosition.
 */
package com.allaren.alchemy.model.response;

import com.allaren.alchemy.model.entity.CategoryBean;
import com.allaren.alchemy.model.entity.LabelBean;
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
public class NewTagsResponse extends BaseResponse {

    private List<CategoryBean> showCategory;

    private List<LabelBean> labelList;

    /**
     * Being an int, it reads 0 when never set, unlike the two lists, which stay null.
     */
    private int headlinePosition;

}
