/*
 * Turns a Response envelope into its data for an Rx map step, throwing on a null envelope, an
 * apiLose() flag or a status that is not ok, in that order. When the data is a BaseResponse that
 * carries a non-empty token and a user is logged in, the session token is replaced before the data
 * is returned.
 */
package com.allaren.alchemy.network.http;

import android.text.TextUtils;

import com.allaren.alchemy.data.util.UserSession;
import com.allaren.alchemy.network.exception.ApiException;
import com.allaren.alchemy.network.exception.UnauthorizedException;
import com.allaren.alchemy.network.model.BaseResponse;
import com.allaren.alchemy.network.model.Response;

import rx.functions.Func1;

public class ResponseUnwrapper<T> implements Func1<Response<T>, T> {

    /**
     * When true, responses flagged by apiLose() get past the unauthorized check and on to the
     * status check.
     */
    boolean allowApiLose;

    public ResponseUnwrapper() {
    }

    public ResponseUnwrapper(boolean allowApiLose) {
        this.allowApiLose = allowApiLose;
    }

    public T unwrap(Response<T> response) {
        if (response == null) {
            throw new ApiException(-100, "数据异常");
        }
        if (!allowApiLose && response.apiLose()) {
            throw new UnauthorizedException();
        }
        if (!response.isOk()) {
            throw new ApiException(response.getCode(), response.getInfo());
        }
        T data = response.getData();
        if (data instanceof BaseResponse) {
            BaseResponse baseResponse = (BaseResponse)data;
            if (UserSession.isLoggedIn() && !TextUtils.isEmpty(baseResponse.getToken())) {
                UserSession.setToken(baseResponse.getToken());
            }
        }
        return data;
    }

    @Override
    public T call(Response<T> response) {
        return unwrap(response);
    }
}
