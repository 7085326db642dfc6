/*
 * Holds a list of ImportNewsBean in importantNewsList, with a Lombok getter and a chainable
 * setter. The field stays null until it is set.
 */
package com.allaren.alchemy.model.response;

import com.allaren.alchemy.model.entity.ImportNewsBean;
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
public class ImportNewsListResponse extends BaseResponse {

    private List<ImportNewsBean> importantNewsList;
}
