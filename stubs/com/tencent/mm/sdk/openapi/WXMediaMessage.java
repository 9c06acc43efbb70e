/* Stand-in for the WeChat SDK, which is not served: a plain replacement, not the real SDK. */
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
    /**
     * Typed WXWebpageObject here, while WeChat's field takes any IMediaObject.
     */
    public WXWebpageObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;

    public WXMediaMessage(WXWebpageObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
