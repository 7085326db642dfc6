/*
 * Carries a single login state, set once in the constructor and read through isLogin.
 */
package com.allaren.alchemy.model.event;

import java.beans.ConstructorProperties;

public class LoginEvent {

    private boolean isLogin;

    @ConstructorProperties({"isLogin"})
    public LoginEvent(boolean isLogin) {
        this.isLogin = isLogin;
    }

    public boolean isLogin() {
        return isLogin;
    }
}
