/* Stand-in for the Weibo SDK (a sign-in service, not served), under the shortened names the app uses: a plain replacement. */
package com.sina.weibo.sdk.b.a;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.b.a_2;
import com.sina.weibo.sdk.b.c;

/** Authorisation. No sign-in takes place here: it reports an empty result. */
public class a {
    public a(Activity activity, a_2 authInfo) {
    }

    public void a(c listener) {
        listener.a(new Bundle());
    }

    /** No authorisation activity is started, so no result comes back to hand on. */
    public void a(int requestCode, int resultCode, Intent data) {
    }
}
