/*
 * A saved item that points to a news or post resource, used as a recycler list item. Lombok
 * generates chained accessors, and equality and the hash use id only.
 */
package com.allaren.alchemy.model.entity;

import com.alibaba.fastjson.annotation.JSONField;
import com.allaren.adapter.RecyclerModel;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
@EqualsAndHashCode(of = "id")
@ToString(includeFieldNames = false)
public class CollectionBean implements RecyclerModel {

    private long createTime;
    private int id;
    private int resourceId;
    private int type;
    private NewsBean news;
    private PostBean post;

    @JSONField(serialize = false)
    @Override
    public int getRecyclerModelId() {
        // When id is 0 this is createTime truncated to int.
        return id != 0 ? id : (int) (createTime + id);
    }

    @JSONField(serialize = false)
    public boolean isSupportCollection() {
        return type == 0 || type == 1;
    }

}
