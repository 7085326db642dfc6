/*
 * Generic wrapper that holds a single list of T on top of the BaseResponse fields.
 */
package com.allaren.alchemy.model.response;

import com.allaren.alchemy.network.model.BaseResponse;

import java.beans.ConstructorProperties;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

@Getter
@Setter
@EqualsAndHashCode
@Accessors(chain = true)
public class ListResponse<T> extends BaseResponse {

    private List<T> list;

    /**
     * No no-argument constructor exists, so every instance needs its list at construction.
     * ConstructorProperties ties the parameter to the list property.
     */
    @ConstructorProperties("list")
    public ListResponse(List<T> list) {
        this.list = list;
    }

}
