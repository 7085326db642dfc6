/*
 * Coin market data and metadata, used both as a recycler list item and as a serializable model.
 * Lombok supplies chained accessors and toString. equals and hashCode are written by hand over
 * name, symbol and zhName only, so two beans with different ids or prices can still be equal. A
 * bean can be seeded from a LabelBean with the identifying fields and the follow flag, and the
 * market fields then keep their defaults.
 */
package com.allaren.alchemy.model.entity;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.allaren.adapter.RecyclerModel;

import java.io.Serializable;
import java.util.List;

import lombok.Data;
import lombok.ToString;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
@ToString(includeFieldNames = false, doNotUseGetters = true, of = {"id", "name", "symbol", "zhName", "priceUSD", "priceCNY", "priceBTC", "change1d", "change1h", "change7d", "volumeEx", "marketCap",
        "websites", "explorers", "forums", "publicTime", "listingTime", "whitepaper", "descriptions", "coinKLine", "isFollowCoin", "isEditing"})
public class CoinBean implements RecyclerModel, Serializable {

    private boolean isFollowCoin;
    private boolean isEditing;

    private int id;
    @Nullable
    private String name;
    @Nullable
    private String symbol;
    @Nullable
    private String zhName;

    // Starts at -1 rather than 0, so a bean built without price data reports -1.
    private double priceUSD = -1;
    private double priceCNY;
    private double priceBTC;

    private float change1d;
    private float change1h;
    private float change7d;

    /**
     * 交易量
     */
    private double volumeEx;

    /**
     * 市值
     */
    private double marketCap;

    /**
     * 官方网站
     */
    private List<String> websites;

    /**
     * 区块浏览器
     */
    private List<String> explorers;

    /**
     * 社区
     */
    private List<String> forums;

    private long publicTime;
    private long listingTime;

    private String whitepaper;

    private String descriptions;

    private CoinKLineBean coinKLine;

    public CoinBean() {
    }

    public CoinBean(LabelBean labelBean) {
        name = labelBean.getName();
        isFollowCoin = labelBean.isFollowCoin();
        id = labelBean.getId();
        zhName = labelBean.getZhName();
        symbol = labelBean.getSymbol();
    }

    @JSONField(serialize = false)
    @Override
    public int getRecyclerModelId() {
        // Returns id when it is nonzero. Otherwise it sums the hash codes of whichever of name,
        // symbol and zhName are non-null, wrapping on int overflow, and gives 0 when id is 0 and
        // all three are null.
        int hashCode = 0;

        if (id != 0) {
            return id;
        }

        if (name != null) {
            hashCode += name.hashCode();
        }

        if (symbol != null) {
            hashCode += symbol.hashCode();
        }

        if (zhName != null) {
            hashCode += zhName.hashCode();
        }

        return hashCode;
    }

    public String getSymbol() {
        // Falls back to name when symbol is null or empty. equals and hashCode read the raw field
        // instead, so this fallback has no effect on equality.
        return TextUtils.isEmpty(symbol) ? name : symbol;
    }

    @Override
    public int hashCode() {
        // Each of name, symbol and zhName is folded in with prime 59, and a null adds 43. With all
        // three null the result is ((1*59+43)*59+43)*59+43 = 357642. Equal beans share this value
        // because equals compares the same three fields.
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + ((name == null) ? 43 : name.hashCode());
        result = result * PRIME + ((symbol == null) ? 43 : symbol.hashCode());
        result = result * PRIME + ((zhName == null) ? 43 : zhName.hashCode());
        return result;
    }

    protected boolean canEqual(Object other) {
        return other instanceof CoinBean;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof CoinBean)) {
            return false;
        } else {
            CoinBean other = (CoinBean) o;
            // Asks the other object whether it accepts this one, so a subclass that overrides
            // canEqual can refuse equality with a plain CoinBean.
            if (!other.canEqual(this)) {
                return false;
            } else {
                Object this$name = this.getName();
                Object other$name = other.getName();
                if (this$name == null) {
                    if (other$name != null) {
                        return false;
                    }
                } else if (!this$name.equals(other$name)) {
                    return false;

                }

                // Reads the symbol field directly, so two beans whose symbols differ stay unequal
                // even when their getSymbol results match.
                Object this$symbol = this.symbol;
                Object other$symbol = other.symbol;
                if (this$symbol == null) {
                    if (other$symbol != null) {
                        return false;
                    }
                } else if (!this$symbol.equals(other$symbol)) {
                    return false;

                }

                Object this$zhName = this.getZhName();
                Object other$zhName = other.getZhName();

                if (this$zhName == null) {
                    if (other$zhName != null) {
                        return false;
                    }
                } else if (!this$zhName.equals(other$zhName)) {
                    return false;
                }

                return true;

            }
        }
    }

    @Keep
    public CoinBean setAttention(boolean attention) {
        isFollowCoin = attention;
        return this;
    }
}
