/* Stand-in for the Weibo SDK (a sign-in service, not served), under the shortened names the app uses: a plain replacement. */
package com.sina.weibo.sdk.a.a;

/** A share result: b the code (0 success, 1 cancelled, 2 failed), c the message. */
public class c {
    public int b;
    public String c;
}
