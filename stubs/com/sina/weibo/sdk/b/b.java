/* Stand-in for the Weibo SDK (a sign-in service, not served), under the shortened names the app uses: a plain replacement. */
package com.sina.weibo.sdk.b;

import android.os.Bundle;
import android.text.TextUtils;

/** An access token read from an authorisation result. */
public class b {
    private String token;
    private long expiresAt;

    /** Reads access_token and expires_in (seconds from now) from the result. */
    public static b a(Bundle values) {
        b accessToken = new b();
        accessToken.token = values.getString("access_token");
        String expiresIn = values.getString("expires_in");
        if (!TextUtils.isEmpty(expiresIn)) {
            accessToken.expiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
        }
        return accessToken;
    }

    /** Valid while it has a token that has not expired. */
    public boolean a() {
        return !TextUtils.isEmpty(token) && expiresAt > System.currentTimeMillis();
    }
}
