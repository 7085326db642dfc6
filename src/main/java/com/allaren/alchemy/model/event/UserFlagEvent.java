/*
 * Pairs a User with an integer flag; both are set at construction and read back through getters,
 * with no setters.
 */
package com.allaren.alchemy.model.event;

import com.allaren.alchemy.model.entity.User;

import java.beans.ConstructorProperties;

public class UserFlagEvent {

    private User user;

    private int flag;

    @ConstructorProperties({"user", "flag"})
    public UserFlagEvent(User user, int flag) {
        this.user = user;
        this.flag = flag;
    }

    public User getUser() {
        return user;
    }

    public int getFlag() {
        return flag;
    }
}
