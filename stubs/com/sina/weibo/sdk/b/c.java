/* Stand-in for the Weibo SDK (a sign-in service, not served), under the shortened names the app uses: a plain replacement. */
package com.sina.weibo.sdk.b;

import android.os.Bundle;

/** Receives the authorisation outcome: a(Bundle) done, a() cancelled, a(exception) failed. */
public interface c {
    void a(Bundle values);

    void a();

    void a(com.sina.weibo.sdk.d.c exception);
}
