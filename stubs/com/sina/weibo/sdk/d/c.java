/* Stand-in for the Weibo SDK (a sign-in service, not served), under the shortened names the app uses: a plain replacement. */
package com.sina.weibo.sdk.d;

public class c extends RuntimeException {
    public c(String message) {
        super(message);
    }
}
