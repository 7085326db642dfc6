/*
 * A category with its labels, used both as a recycler list item and as a serializable model.
 * Lombok generates chained setters, and equality and the hash use only id.
 */
package com.allaren.alchemy.model.entity;

import com.alibaba.fastjson.annotation.JSONField;
import com.allaren.adapter.RecyclerModel;

import java.io.Serializable;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
@EqualsAndHashCode(of = "id")
@ToString(includeFieldNames = false, of = {"id", "name", "labels", "createTime"})
public class CategoryBean implements RecyclerModel, Serializable {

    private int id;
    private String name;
    private List<LabelBean> labels;

    private long createTime;

    public static final int TAG_TYPE_TOP_LINE_ID = -1;

    public static CategoryBean getDefaultTagBean() {
        CategoryBean tagBean = new CategoryBean();
        // Built with id -1 and a fixed name. It equals any other CategoryBean with id -1, because
        // equality checks id only.
        tagBean.setName("头条");
        tagBean.setId(TAG_TYPE_TOP_LINE_ID);

        return tagBean;
    }

    @JSONField(serialize = false)
    @Override
    public int getRecyclerModelId() {
        // Falls back to createTime truncated to int when id is 0.
        return id != 0 ? id : (int) createTime;
    }

    @JSONField(serialize = false)
    public boolean isCarefully() {
        return id == 4;
    }
}
