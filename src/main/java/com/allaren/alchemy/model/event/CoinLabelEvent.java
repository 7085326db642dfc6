/*
 * Carries a CoinBean and a LabelBean together; the fields are package-private, so same-package
 * code can still reassign them after construction.
 */
package com.allaren.alchemy.model.event;

import com.allaren.alchemy.model.entity.CoinBean;
import com.allaren.alchemy.model.entity.LabelBean;

import java.beans.ConstructorProperties;

public class CoinLabelEvent {

    CoinBean coinBean;
    LabelBean labelBean;

    @ConstructorProperties({"coinBean", "labelBean"})
    public CoinLabelEvent(CoinBean coinBean, LabelBean labelBean) {
        this.coinBean = coinBean;
        this.labelBean = labelBean;
    }

    public CoinBean getCoinBean() {
        return coinBean;
    }

    public LabelBean getLabelBean() {
        return labelBean;
    }
}
