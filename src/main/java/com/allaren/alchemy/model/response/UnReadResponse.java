package com.allaren.alchemy.model.response;

import com.allaren.alchemy.network.model.BaseResponse;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

@Getter
@Setter
@EqualsAndHashCode(callSuper = false)
@Accessors(chain = true)
public class UnReadResponse extends BaseResponse {

    /**
     * Counts are primitives, so each starts at 0 and can never be null.
     */
    private int upUnreadCount;

    private int commentsUnreadCount;

    private int postUnreadCount;
    
}
