package com.allaren.alchemy.model.response;

import com.allaren.alchemy.model.entity.User;
import com.allaren.alchemy.network.model.BaseResponse;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

/**
 * Chained setters return this; equals and hashCode compare userList only, not BaseResponse fields.
 */
@Getter
@Setter
@EqualsAndHashCode(callSuper = false)
@Accessors(chain = true)
public class UserListResponse extends BaseResponse {

    private List<User> userList;

}
