/*
 * Reports analytics to Google Analytics through EasyTracker. Activities report their start and
 * stop, and events and timings are built with MapBuilder and sent on the tracker for the
 * ShuiApp.getInstance() context. A static map keyed by label holds start times, so startTiming
 * must come before stopTiming with the same label for a timing to be sent. The init, stop-tracking
 * and fragment methods have empty bodies and do nothing.
 */
package org.pelritra.news.tools;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.HashMap;

public class Analytics
{

	private static final HashMap<String, Long> timestamps = new HashMap();

	public static void initTracking(Context context)
	{
	}

	public static void reportActivityStart(Activity activity)
	{
		EasyTracker.getInstance(activity).activityStart(activity);
	}

	public static void reportActivityStop(Activity activity)
	{
		EasyTracker.getInstance(activity).activityStop(activity);
	}

	public static void sendEvent(String category, String name, String label, Long value)
	{
		Log.v("Analytics", "event( category ⇨ " + category + ", name ⇨" + name + ", label ⇨ " + label + ", value ⇨ " + value + ")");
		EasyTracker tracker = EasyTracker.getInstance(ShuiApp.getInstance());
		MapBuilder builder = MapBuilder.createEvent(category, name, label, value);
		tracker.send(builder.build());
	}

	public static void sendTiming(String category, String name, String label, Long duration)

	{
		Log.v("Analytics", "timing( category ⇨ " + category + ", name ⇨ " + name + ", label ⇨" + label + ", duration ⇨" + duration + " ms)");
		EasyTracker tracker = EasyTracker.getInstance(ShuiApp.getInstance());
		MapBuilder builder = MapBuilder.createTiming(category, duration, name, label);
		tracker.send(builder.build());
	}

	public static void startTiming(String label)
	{
		timestamps.put(label, System.currentTimeMillis());
	}

	/**
	 * Returns the elapsed milliseconds and sends them with the label as the timing name and no
	 * label; for example, a start at 1000 and a stop at 1250 give 250. With no recorded start it
	 * sends nothing and returns 0. The entry is removed, so a second stop also returns 0.
	 */
	public static long stopTiming(String category, String label)
	{
		long now = System.currentTimeMillis();
		if (timestamps.containsKey(label))
		{
			long dur = now - timestamps.get(label);
			timestamps.put(label, now);
			sendTiming(category, label, null, dur);

			timestamps.remove(label);
			return dur;
		}
		return 0;
	}

	@SuppressWarnings("UnusedParameters")
	public static void stopTracking(Context context)
	{
	}

	public static void trackFragmentStart(Fragment fragment)
	{
	}

	public static void trackFragmentStop(Fragment fragment)
	{
	}
}
