/* Stand-in for the Weibo SDK (a sign-in service, not served), under the shortened names the app uses: a plain replacement. */
package com.sina.weibo.sdk.b;

import android.content.Context;

/** What authorisation needs: the app key, the redirect URL and the scope; no sign-in uses them here. */
public class a_2 {
    public a_2(Context context, String appKey, String redirectUrl, String scope) {
    }
}
