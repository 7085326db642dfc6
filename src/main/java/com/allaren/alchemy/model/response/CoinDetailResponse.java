/*
 * Holds one CoinBean on top of the BaseResponse fields. Lombok supplies the getter and a setter
 * that returns this, so calls can be chained.
 */
package com.allaren.alchemy.model.response;

import com.allaren.alchemy.model.entity.CoinBean;
import com.allaren.alchemy.network.model.BaseResponse;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

@Getter
@Setter
@EqualsAndHashCode
@Accessors(chain = true)
public class CoinDetailResponse extends BaseResponse {

    private CoinBean coinDetail;
}
