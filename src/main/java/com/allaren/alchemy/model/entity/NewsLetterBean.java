/*
 * Newsletter item with vote counts, flags and publisher, used as a recycler row whose equality and
 * hash depend only on id.
 */
package com.allaren.alchemy.model.entity;

import com.alibaba.fastjson.annotation.JSONField;
import com.allaren.adapter.RecyclerModel;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.Accessors;

import java.io.Serializable;

@Getter
@Setter
@Accessors(chain = true)
@ToString(includeFieldNames = false)
@EqualsAndHashCode(of = "id")
public class NewsLetterBean implements RecyclerModel, Serializable {

    private long createTime;

    private int editType;

    private int id;

    private int important;

    private String link;

    private int state;

    private long timestamp;

    private String title;

    private boolean down;

    private int downCount;

    private PublisherBean publisher;

    private int type;

    private boolean up;

    private int upCount;

    @JSONField(serialize = false)
    @Override
    public int getRecyclerModelId() {
        // When id is 0 the value comes from createTime narrowed to int, so two items without an id
        // and with the same creation time share this id.
        return id != 0 ? id : (int) createTime;
    }
}
