// The stand-in API server (stubs/server, test code): account endpoints (SMS code, register, login,
// logoff, profile step, password reset, personal center).
package com.allaren.alchemy.server;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

/**
 * sms/sendAuthCode, user/register, user/login (type 0 with the SMS code, otherwise the password),
 * user/logoff, user/setRegisterInfo, user/changePassword (user/getPersonalCenter is UserEndpoints').
 */
final class AccountEndpoints {

    private AccountEndpoints() {
    }

    /**
     * Each handler is registered under its path with server.on. A handler that returns null sends
     * back no data; user/register and user/login return the user and token built by userResponse.
     */
    static void register(ApiServer server) {
        server.on("sms/sendAuthCode", r -> {
            r.state.sendAuthCode(r.param("areaCode"), r.require("phone"));
            return null;
        });

        server.on("user/register", r -> {
            String areaCode = r.param("areaCode");
            String phone = r.require("phone");
            // The duplicate-phone check runs before consumeAuthCode, so a rejected duplicate never
            // reaches the auth-code step.
            if (r.state.accountByPhone(areaCode, phone) != null) {
                throw new ApiError(ApiError.ALREADY_REGISTERED, "该手机号已注册");
            }
            String password = r.require("password");
            r.state.consumeAuthCode(areaCode, phone, r.require("authCode"));
            ServerState.Account account = r.state.register(areaCode, phone, password);
            return userResponse(server, r, r.state.newToken(account));
        });

        server.on("user/login", r -> {
            String areaCode = r.param("areaCode");
            String phone = r.require("phone");
            String secret = r.require("authCode");
            ServerState.Account account = r.state.accountByPhone(areaCode, phone);
            if (account == null) {
                throw new ApiError(ApiError.NOT_REGISTERED, "请先注册");
            }
            // type defaults to 1, so when the type parameter is absent, authCode is compared with
            // the stored password. Only type=0 treats it as an SMS code and passes it to
            // consumeAuthCode.
            if (r.intParam("type", 1) == 0) {
                r.state.consumeAuthCode(areaCode, phone, secret);
            } else if (!secret.equals(account.password)) {
                throw new ApiError(ApiError.WRONG_PASSWORD, "密码错误");
            }
            return userResponse(server, r, r.state.newToken(account));
        });

        server.on("user/logoff", r -> {
            // Only clears the account's stored token field; the handler returns no data.
            r.user().token = null;
            return null;
        });

        server.on("user/setRegisterInfo", r -> {
            ServerState.Account account = r.user();
            account.nick = r.require("nick");
            account.profile = r.param("profile");
            account.imgUrl = r.param("imgUrl");
            // Marks the profile step as done. The response reuses the account's current token
            // rather than issuing a new one.
            account.accountState = 1;
            return userResponse(server, r, account.token);
        });

        server.on("user/changePassword", r -> {
            String areaCode = r.param("areaCode");
            String phone = r.require("phone");
            ServerState.Account account = r.state.accountByPhone(areaCode, phone);
            if (account == null) {
                throw new ApiError(ApiError.NOT_REGISTERED, "请先注册");
            }
            String password = r.require("password");
            // confirmPassword is read with param, not require. When it is missing,
            // password.equals(null) is false and the request fails with PASSWORDS_DIFFER before
            // the auth code is checked.
            if (!password.equals(r.param("confirmPassword"))) {
                throw new ApiError(ApiError.PASSWORDS_DIFFER, "两次输入的密码不一致");
            }
            r.state.consumeAuthCode(areaCode, phone, r.require("authCode"));
            account.password = password;
            return null;
        });
    }

    /** model.response.UserResponse: {user, token}, the token's user with the personal center's counts. */
    static JSONObject userResponse(ApiServer server, ApiRequest r, String token) throws IOException {
        // The personal-center handler is called in-process with a request whose only parameter is
        // this token, so its lookup of the user goes through the token alone.
        Map<String, String> query = new HashMap<>();
        query.put("token", token);
        // The cast assumes user/getPersonalCenter is registered and returns a JSONObject. The
        // token is then added to that object, giving the {user, token} shape.
        JSONObject data = (JSONObject) server.endpoint("user/getPersonalCenter")
                .handle(new ApiRequest("user/getPersonalCenter", query, new HashMap<>(), new HashMap<>(), r.state, r.baseUrl));
        data.put("token", token);
        return data;
    }
}
