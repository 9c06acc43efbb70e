/*
 * The application object builds the app-wide services once in onCreate and hands them out through
 * getters. The static getters read the instance field, so they work only after onCreate has run.
 * Images, the bitmap cache and requests all go through the one ApiClient made there.
 */
package org.pelritra.news.tools;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import org.pelritra.news.api.ApiClient;

/**
 * The application: holds the request queue and image loader (through ApiClient), the file cache
 * and the preferences.
 */
public class ShuiApp extends Application {

	public static FileCache cache;
	private static ShuiApp instance;
	private ApiClient apiClient;
	private SharedPreferences preferences;

	@Override
	public void onCreate() {
		super.onCreate();
		// The instance is set first, so the static getters already work for anything the later
		// lines construct.
		instance = this;
		cache = new FileCache(getFilesDir());
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		apiClient = new ApiClient(Volley.newRequestQueue(this));
		// Starts the load_application timing. AnalyticsTest sees the timing hit only after a
		// NewsActivity has been set up.
		Analytics.startTiming("load_application");
	}

	public static Context getContext() {
		return instance;
	}

	public static ShuiApp getInstance() {
		return instance;
	}

	public static ApiClient getApiClient() {
		return instance.apiClient;
	}

	public ImageLoader getImageLoader() {
		return apiClient.getImageLoader();
	}

	public SharedPreferences getPreferences() {
		return preferences;
	}

	public LruCache<String, Bitmap> getBitmapCache() {
		return apiClient.getBitmapCache();
	}
}
