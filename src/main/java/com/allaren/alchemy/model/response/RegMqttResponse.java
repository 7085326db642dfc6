package com.allaren.alchemy.model.response;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

/**
 * Does not extend BaseResponse, so equality compares clientId alone.
 */
@Getter
@Setter
@EqualsAndHashCode
@Accessors(chain = true)
public class RegMqttResponse {

    String clientId;

}
