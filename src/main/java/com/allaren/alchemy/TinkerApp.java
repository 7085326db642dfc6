/*
 * Tinker entry Application that starts App by class name, with all Tinker features enabled and
 * TinkerLoader as the loader.
 */
package com.allaren.alchemy;

import com.tencent.tinker.loader.app.TinkerApplication;
import com.tencent.tinker.loader.shareutil.ShareConstants;

public class TinkerApp extends TinkerApplication {

    public TinkerApp() {
        super(ShareConstants.TINKER_ENABLE_ALL, "com.allaren.alchemy.App", "com.tencent.tinker.loader.TinkerLoader", false);
    }
}
