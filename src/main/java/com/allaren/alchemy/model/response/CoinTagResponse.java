/*
 * Holds a single LabelBean tag alongside the BaseResponse fields, exposed through a Lombok getter
 * and a chainable setter.
 */
package com.allaren.alchemy.model.response;

import com.allaren.alchemy.model.entity.LabelBean;
import com.allaren.alchemy.network.model.BaseResponse;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

@Getter
@Setter
@EqualsAndHashCode
@Accessors(chain = true)
public class CoinTagResponse extends BaseResponse {

    private LabelBean tag;
}
