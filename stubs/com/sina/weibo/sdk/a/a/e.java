/* Stand-in for the Weibo SDK (a sign-in service, not served), under the shortened names the app uses: a plain replacement. */
package com.sina.weibo.sdk.a.a;

public class e {
    /** Receives share results. */
    public interface a {
        void a(c response);
    }
}
