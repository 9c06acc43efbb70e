/*
 * A Robolectric shadow that makes the static sandbox-intent check always answer false. Activities
 * started through LocalActivityManager on SDK 34 and above therefore take the ordinary start path.
 */
package org.pelritra.news;

import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Closes a host gap of SDK 35 that LocalActivityManager meets: no intent here is a sandbox one. */
@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false, minSdk = 34)
public class ShadowSdkSandboxActivityAuthority {
    @Implementation
    protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
        return false;
    }
}
