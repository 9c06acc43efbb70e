/* Stand-in for the WeChat SDK, which is not served: a plain replacement, not the real SDK. */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean sendReq(BaseReq req);
}
