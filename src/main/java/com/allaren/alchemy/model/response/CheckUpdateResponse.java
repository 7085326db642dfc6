/*
 * Carries version information on top of the BaseResponse fields.
 */
package com.allaren.alchemy.model.response;

import android.support.annotation.Keep;

import com.allaren.alchemy.model.entity.VersionInfoBean;
import com.allaren.alchemy.network.model.BaseResponse;

public class CheckUpdateResponse extends BaseResponse {

    private VersionInfoBean versionInfo;

    public VersionInfoBean getVersionInfo() {
        // Substitutes an empty VersionInfoBean lazily, so this getter never returns null, even
        // after setVersionInfo(null).
        if (versionInfo == null) {
            versionInfo = new VersionInfoBean();
        }
        return versionInfo;
    }

    /**
     * Keep stops code shrinking from removing this setter, which returns this for chaining.
     */
    @Keep
    public CheckUpdateResponse setVersionInfo(VersionInfoBean versionInfo) {
        this.versionInfo = versionInfo;
        return this;
    }
}
