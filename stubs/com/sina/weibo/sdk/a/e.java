/* Stand-in for the Weibo SDK (a sign-in service, not served), under the shortened names the app uses: a plain replacement. */
package com.sina.weibo.sdk.a;

/** A text to share: g the text. */
public class e {
    public String g;
}
