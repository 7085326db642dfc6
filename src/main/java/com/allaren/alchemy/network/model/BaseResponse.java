package com.allaren.alchemy.network.model;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

/**
 * Base of every data model the server sends in a Response envelope. A data object may carry a
 * refreshed token, which ResponseUnwrapper stores while logged in.
 */
@Getter
@Setter
@EqualsAndHashCode
@Accessors(chain = true)
public class BaseResponse {

    private String token;

}
