/*
 * Holds one tag that is a plain label, a coin or an exchange, shown as a recycler row. A CoinBean
 * can be turned into a coin tag, copying its id, name, follow flag, symbol and Chinese name. The
 * display getters pick a name by type, and equality and hash use only id.
 */
package com.allaren.alchemy.model.entity;

import android.support.annotation.IntDef;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.allaren.adapter.RecyclerModel;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.Accessors;

@Getter
@Setter
@Accessors(chain = true)
@ToString(includeFieldNames = false)
@EqualsAndHashCode(of = "id")
public class LabelBean implements RecyclerModel, Serializable {

    public static final int TAG_TYPE_DEFAULT = 0;//标签类型 0，是它自己定义
    public static final int TAG_TYPE_COIN = 1;//标签类型 1，是币种
    public static final int TAG_TYPE_EXCHANGE = 2;//标签类型 2，是交易所

    @IntDef({TAG_TYPE_DEFAULT, TAG_TYPE_COIN, TAG_TYPE_EXCHANGE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface TAG_TYPE {

    }

    protected int id;

    protected String name;

    protected int type;//0-标签，1-币种

    protected boolean attention;

    private long createTime;

    private String symbol;

    private String zhName;

    public LabelBean() {
    }

    /**
     * Leaves name, symbol and zhName null, so both name getters return null until these are set.
     */
    public LabelBean(int id, int type) {
        this.id = id;
        this.type = type;
    }

    public LabelBean(int id, int type, boolean attention) {
        this(id, type);
        this.attention = attention;
    }

    public LabelBean(CoinBean bean) {
        this.id = bean.getId();
        this.name = bean.getName();
        this.type = TAG_TYPE_COIN;
        this.attention = bean.isFollowCoin();

        this.symbol = bean.getSymbol();
        this.zhName = bean.getZhName();
    }

    @Override
    @JSONField(serialize = false)
    public int getRecyclerModelId() {
        // Falls back to createTime when id is 0; the cast keeps only the low 32 bits, so
        // 4294967297L gives 1.
        return id != 0 ? id : (int) createTime;
    }

    @Nullable
    @JSONField(serialize = false)
    public String getLabelName() {
        return type == TAG_TYPE_COIN ? symbol : name;
    }

    @Nullable
    @JSONField(serialize = false)
    public String getLabelZhName() {
        // For a coin, zhName wins if non-empty, then name if non-empty, then symbol; e.g. zhName
        // "" and name "Bitcoin" gives "Bitcoin". Other types return name even when it is empty.
        return type == TAG_TYPE_COIN
                ? !TextUtils.isEmpty(zhName) ? zhName : !TextUtils.isEmpty(name) ? name : symbol
                : name;
    }

    /**
     * Alias of attention under a follow name, kept out of JSON output.
     */
    @JSONField(serialize = false)
    public boolean isFollowCoin() {
        return attention;
    }

    @JSONField(serialize = false)
    public void setFollowCoin(boolean attention) {
        this.attention = attention;
    }
}
