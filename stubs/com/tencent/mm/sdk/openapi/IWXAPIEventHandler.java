/* Stand-in for the WeChat SDK, which is not served: a plain replacement, not the real SDK. */
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
