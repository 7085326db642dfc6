package com.allaren.alchemy.model.response;

import com.allaren.alchemy.model.entity.SwitchBean;
import com.allaren.alchemy.network.model.BaseResponse;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

@Getter
@Setter
@EqualsAndHashCode(callSuper = false)
@Accessors(chain = true)
public class SwitchListResponse extends BaseResponse {

    /**
     * Named normalList rather than switchList; accessors are getNormalList and setNormalList.
     */
    private List<SwitchBean> normalList;

}
