package com.allaren.alchemy.model.response;

import com.allaren.alchemy.model.entity.NewsLetterBean;
import com.allaren.alchemy.network.model.BaseResponse;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

@Getter
@Setter
@EqualsAndHashCode(callSuper = false)
@Accessors(chain = true)
public class NewsLetterResponse extends BaseResponse {

    /**
     * Lombok names the accessors after this field: getNewsLette and setNewsLette.
     */
    private NewsLetterBean newsLette;

}
