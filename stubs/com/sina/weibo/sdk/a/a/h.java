/* Stand-in for the Weibo SDK (a sign-in service, not served), under the shortened names the app uses: a plain replacement. */
package com.sina.weibo.sdk.a.a;

import com.sina.weibo.sdk.a.i;

/** A share request: a the transaction, b the message. */
public class h {
    public String a;
    public i b;
}
