package com.allaren.alchemy.network.model;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

/**
 * Data of an upload answer: whether the file was stored and the URL it is served from.
 */
@Getter
@Setter
@EqualsAndHashCode(callSuper = false)
@Accessors(chain = true)
public class LoadResult extends BaseResponse {

    private boolean success;

    private String path;

}
