/*
 * Wraps a search type as a title row in a recycler list, with equality over the search type field.
 */
package com.allaren.alchemy.model.entity;

import com.alibaba.fastjson.annotation.JSONField;
import com.allaren.adapter.RecyclerModel;
import com.allaren.alchemy.business.search.SearchType;

import java.beans.ConstructorProperties;

import lombok.EqualsAndHashCode;
import lombok.Getter;

@Getter
@EqualsAndHashCode
public class SearchTitleBean implements RecyclerModel
{
    private SearchType searchType;

    /**
     * Names the constructor argument so that tools reading ConstructorProperties can build the
     * object from a searchType property.
     */
    @ConstructorProperties("searchType")
    public SearchTitleBean(SearchType searchType)
    {
        this.searchType = searchType;
    }

    @JSONField(serialize = false)
    @Override
    public int getRecyclerModelId()
    {
        // searchType must be non-null here; a hash code of 42 gives an id of -42.
        return -searchType.hashCode();
    }
}
