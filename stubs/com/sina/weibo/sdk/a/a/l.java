/* Stand-in for the Weibo SDK (a sign-in service, not served), under the shortened names the app uses: a plain replacement. */
package com.sina.weibo.sdk.a.a;

import android.content.Context;

/** Makes the share API. */
public class l {
    public static f a(Context context, String appKey) {
        return new f();
    }
}
