/* Stand-in for the WeChat SDK, which is not served: a plain replacement, not the real SDK. */
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
    public String transaction;
}
