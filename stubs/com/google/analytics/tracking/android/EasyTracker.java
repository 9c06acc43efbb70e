/* Stand-in for Google Analytics v3, which is not served: builds the hit fields and keeps and logs them; nothing is sent. */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EasyTracker {
    private static EasyTracker instance;

    /** Every hit sent, oldest first. */
    public final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EasyTracker();
        }
        return instance;
    }

    public synchronized void send(Map<String, String> params) {
        Log.v("EasyTracker", "hit " + params);
        hits.add(params);
    }

    public void activityStart(Activity activity) {
        send(screenHit(activity, "start"));
    }

    public void activityStop(Activity activity) {
        send(screenHit(activity, "end"));
    }

    private static Map<String, String> screenHit(Activity activity, String sessionControl) {
        Map<String, String> hit = new HashMap<String, String>();
        hit.put("&t", "appview");
        hit.put("&cd", activity.getClass().getName());
        hit.put("&sc", sessionControl);
        return hit;
    }
}
