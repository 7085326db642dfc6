/*
 * Holds a list of CoinBean on top of BaseResponse. Lombok generates only the getter. The setters
 * are hand-written, return this, and carry Keep so code shrinking does not strip them.
 */
package com.allaren.alchemy.model.response;

import android.support.annotation.Keep;

import com.allaren.alchemy.model.entity.CoinBean;
import com.allaren.alchemy.network.model.BaseResponse;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.experimental.Accessors;

@Getter
@EqualsAndHashCode
@Accessors(chain = true)
public class CoinListResponse extends BaseResponse {

    /**
     * Stays null until one of the setters is called.
     */
    private List<CoinBean> coinDetailList;

    @Keep
    public CoinListResponse setCoinDetailList(List<CoinBean> coinDetailList) {
        this.coinDetailList = coinDetailList;
        return this;
    }

    @Keep
    public CoinListResponse setLabelList(List<CoinBean> coinDetailList) {
        this.coinDetailList = coinDetailList;
        return this;
    }
}
