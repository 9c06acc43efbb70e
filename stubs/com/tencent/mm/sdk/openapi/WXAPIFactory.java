/* Stand-in for the WeChat SDK, which is not served: a plain replacement, not the real SDK. */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new StandInAPI();
    }

    /** Registers the app id and keeps the last request it was sent; no WeChat app is reached. */
    public static class StandInAPI implements IWXAPI {
        public String registeredAppId;
        public BaseReq lastRequest;

        @Override
        public boolean registerApp(String appId) {
            registeredAppId = appId;
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            lastRequest = req;
            // Gives true once registerApp has run, even with no WeChat app installed, where the
            // real API gives false.
            return registeredAppId != null;
        }
    }
}
