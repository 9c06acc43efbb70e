/* Stand-in for the Weibo SDK (a sign-in service, not served), under the shortened names the app uses: a plain replacement. */
package com.sina.weibo.sdk.a.a;

import android.app.Activity;
import android.content.Intent;

/** The share API: keeps the last request it was sent; no Weibo app is reached. */
public class f {
    public static final String EXTRA_CODE = "weibo_resp_code";
    public static final String EXTRA_MESSAGE = "weibo_resp_message";

    public h lastRequest;
    private boolean registered;

    /** Registers the app. */
    public boolean b() {
        registered = true;
        return true;
    }

    /** Whether sharing can go ahead: once the app is registered. */
    public boolean a() {
        return registered;
    }

    public boolean a(Activity activity, h request) {
        lastRequest = request;
        return registered;
    }

    /** Hands a share result that the intent carries to the handler. */
    public boolean a(Intent intent, e.a handler) {
        if (intent == null || !intent.hasExtra(EXTRA_CODE)) {
            return false;
        }
        c response = new c();
        response.b = intent.getIntExtra(EXTRA_CODE, 0);
        response.c = intent.getStringExtra(EXTRA_MESSAGE);
        handler.a(response);
        return true;
    }
}
