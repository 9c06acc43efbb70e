/* Stand-in for the Baidu update check, which is not served: it finds no update. */
package com.baidu.autoupdatesdk;

import android.content.Context;

public class c {
    /** Checks for an update, finds none, and calls the callback. */
    public static void a(Context context, f callback) {
        callback.a();
    }
}
