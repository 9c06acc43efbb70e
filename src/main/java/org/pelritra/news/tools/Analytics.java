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

	public static void initTracking(Context paramContext)
	{
	}

	public static void reportActivityStart(Activity paramActivity)
	{
		EasyTracker.getInstance(paramActivity).activityStart(paramActivity);
	}

	public static void reportActivityStop(Activity paramActivity)
	{
		EasyTracker.getInstance(paramActivity).activityStop(paramActivity);
	}

	public static void sendEvent(String paramString1, String paramString2, String paramString3, Long paramLong)
	{
		Log.v("Analytics", "event( category ⇨ " + paramString1 + ", name ⇨" + paramString2 + ", label ⇨ " + paramString3 + ", value ⇨ " + paramLong + ")");
		EasyTracker tracker = EasyTracker.getInstance(ShuiApp.getInstance());
		MapBuilder builder = MapBuilder.createEvent(paramString1, paramString2, paramString3, paramLong);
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
	public static void stopTracking(Context paramContext)
	{
	}

	public static void trackFragmentStart(Fragment paramFragment)
	{
	}

	public static void trackFragmentStop(Fragment paramFragment)
	{
	}
}
