/*
 * Forwards messages to a Callback held only weakly, so pending messages don't keep it reachable;
 * once it is collected, messages fall back to Handler's own handleMessage.
 */
package org.pelritra.news.tools;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakCallbackHandler extends Handler
{

    private final WeakReference<Callback> callbackRef;

    public WeakCallbackHandler(final Callback callback)
    {
        this.callbackRef = new WeakReference<>(callback);
    }

    @Override
    public void handleMessage(Message msg)
    {
        Callback cb = this.callbackRef.get();
        if (cb != null)
        {
            cb.handleMessage(msg);
        }
        else
        {
            super.handleMessage(msg);
        }
    }
}
