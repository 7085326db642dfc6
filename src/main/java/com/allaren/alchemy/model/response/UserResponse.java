package com.allaren.alchemy.model.response;

import com.allaren.alchemy.model.entity.User;
import com.allaren.alchemy.network.model.BaseResponse;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

/**
 * Setters chain; equality compares user only, ignoring BaseResponse fields.
 */
@Getter
@Setter
@EqualsAndHashCode(callSuper = false)
@Accessors(chain = true)
public class UserResponse extends BaseResponse {

    private User user;

}
