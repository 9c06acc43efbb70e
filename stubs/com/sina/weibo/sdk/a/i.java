/* Stand-in for the Weibo SDK (a sign-in service, not served), under the shortened names the app uses: a plain replacement. */
package com.sina.weibo.sdk.a;

/** A share message: a its text. */
public class i {
    public e a;
}
