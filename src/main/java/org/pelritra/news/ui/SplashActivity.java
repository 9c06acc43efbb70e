/*
 * Loads the menu and ad-info lists at startup and opens MainActivity once menus are available.
 * Requests go through ApiLoader, whose callbacks post Messages to the handler; handleMessage then
 * updates the public static lists, saves them to the cache and records the menu timestamp. If
 * loading menus fails, the activity schedules its own finish and falls back to the cached files.
 * Because the lists are static they survive across instances, so onCreate only starts loading when
 * no menus are held yet.
 */
package org.pelritra.news.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.pelritra.news.R;
import org.pelritra.news.api.ApiLoader;
import org.pelritra.news.api.model.ADInfo;
import org.pelritra.news.api.model.Menu;
import org.pelritra.news.api.model.Responses;
import org.pelritra.news.tools.Analytics;
import org.pelritra.news.tools.ArticleLoadCallback;
import org.pelritra.news.tools.ShuiApp;
import org.pelritra.news.tools.WeakCallbackHandler;

public class SplashActivity extends Activity implements Handler.Callback {

	private static final String tag = SplashActivity.class.getSimpleName();
	private View splashView;
	private View errorView;

	/**
	 * Both lists are refilled in place by the setters, so the list objects themselves never
	 * change.
	 */
	public static ArrayList<Menu> menus = new ArrayList<Menu>();
	public static ArrayList<ADInfo> adInfos = new ArrayList<ADInfo>();

	/**
	 * The two response callbacks post their results here, and it hands them to handleMessage
	 * through the Handler.Callback that this activity implements.
	 */
	private final WeakCallbackHandler handler = new WeakCallbackHandler(this);

	/**
	 * These codes are set by the response callbacks and matched by the switch in handleMessage.
	 */
	private static final int MSG_LOAD_MENUS_SUCCESS = 1;
	private static final int MSG_LOAD_MENUS_FAILED = 2;
	private static final int MSG_LOAD_ADINFOS_SUCCESS = 3;
	private static final int MSG_LOAD_ADINFOS_FAILED = 4;

	private ArticleLoadCallback reporter;

	/**
	 * Replaces the contents without starting anything; the launch depends only on menus.
	 */
	private void setAdInfos(final List<ADInfo> newAdInfos) {
		adInfos.clear();
		adInfos.addAll(newAdInfos);
	}

	/**
	 * Each call with a non-empty list starts its own delayed launch thread. An empty list leaves
	 * the activity waiting for another source.
	 */
	private void setMenus(final List<Menu> newMenus) {
		menus.clear();
		menus.addAll(newMenus);
		if (menus != null && menus.size() > 0) {
			startMainDelayed();
		}
	}

	/**
	 * Set to true when a cache read starts, and back to false only when the cache holds no menus.
	 * The menus failure handler reads the cache only while this is false, so cached menus are
	 * applied at most once.
	 */
	private boolean loading = false;

	/**
	 * Ad infos come from the cache only when cached menus were found. A full generic list type is
	 * passed so the cache can rebuild typed elements.
	 */
	private synchronized void loadFromCache() {
		loading = true;
		List<Menu> cachedMenus = (List<Menu>) ShuiApp.cache.load("menus.json",
				new TypeToken<List<Menu>>() {
				}.getType());
		List<ADInfo> cachedAdInfos = (List<ADInfo>) ShuiApp.cache.load("ADInfos.json",
				new TypeToken<List<ADInfo>>() {
				}.getType());
		if (cachedMenus != null) {
			Log.v(tag, "9999AA>>>>loadFromCache()");
			setMenus(cachedMenus);
			if (cachedAdInfos != null) {
				setAdInfos(cachedAdInfos);
			}
		} else {
			loading = false;
		}
	}

	/**
	 * The launch happens on a background thread after 2000 ms. If the sleep is interrupted,
	 * neither startActivity nor finish runs.
	 */
	private void startMainDelayed() {
		new Thread(new Runnable() {
			@Override
			public void run() {

				try {
					Thread.sleep(2000);
					Intent i = new Intent(SplashActivity.this,
							MainActivity.class);
					startActivity(i);
					finish();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Unlike startMainDelayed, this only finishes after 1500 ms and starts nothing.
	 */
	private void finishDelayed() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(1500);
					finish();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Decides separately for menus and ad infos whether to request them: each is fetched when its
	 * list is empty or when the menu timestamp is more than a day old. For example, with 3 menus
	 * held and a last update 10 h ago, menus are not fetched; at 30 h they are fetched again. The
	 * ad-info decision also uses the menu timestamp.
	 */
	public void loadData() {
		// loading is false at first launch, so this branch is skipped and the first call goes
		// straight to the network.
		if (loading) {
			loadFromCache();
		}
		long now = System.currentTimeMillis();
		long last_update_menus = ShuiApp.getInstance()
				.getPreferences().getLong("last_update_menus", 0L);
		// 1000 * 60 * 60 * 24 = 86,400,000 ms, which fits in an int. When nothing has been stored,
		// the default of 0 makes this true.
		boolean isTimeout = (now - last_update_menus) > 1000 * 60 * 60 * 24;

		if (menus.size() == 0) {
			api.loadMenus(menusCallback);
			Analytics.startTiming("load_menus");
		} else if (menus.size() > 0 && isTimeout) {
			api.loadMenus(menusCallback);
			Analytics.startTiming("load_menus");
		}
		if (adInfos.size() == 0) {
			api.loadAdInfos(adInfosCallback);
			Analytics.startTiming("load_ADInfos");
		} else if (adInfos.size() > 0 && isTimeout) {
			api.loadAdInfos(adInfosCallback);
			Analytics.startTiming("load_ADInfos");
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Every known code returns true; any other code falls through to return false.
		switch (msg.what) {
		case MSG_LOAD_MENUS_SUCCESS:
			List<Menu> loadedMenus = (List<Menu>) msg.obj;
			if (loadedMenus != null) {
				setMenus(loadedMenus);
				// The timestamp written here is what loadData compares against the 24 h limit.
				ShuiApp.cache.save("menus.json", loadedMenus);
				ShuiApp
						.getInstance()
						.getPreferences()
						.edit()
						.putLong("last_update_menus",
								System.currentTimeMillis()).commit();
			}

			return true;
		case MSG_LOAD_MENUS_FAILED:

			String menusError = (String) msg.obj;
			// The delayed finish is scheduled before the cache fallback and regardless of whether
			// the cache supplies menus.
			finishDelayed();
			if (reporter != null)
				reporter.onLoadFailed(menusError);
			if (!loading)
				loadFromCache();
			return true;
		case MSG_LOAD_ADINFOS_SUCCESS:
			List<ADInfo> loadedAdInfos = (List<ADInfo>) msg.obj;
			if (loadedAdInfos != null) {
				setAdInfos(loadedAdInfos);
				ShuiApp.cache.save("ADInfos.json", loadedAdInfos);
				// loadData reads only last_update_menus, not this key.
				ShuiApp
						.getInstance()
						.getPreferences()
						.edit()
						.putLong("last_update_adInfos",
								System.currentTimeMillis()).commit();
			}

			return true;
		// An ad info failure does not finish the activity; it only reports the error and applies
		// the cached ad infos, leaving the menus and their launch alone.
		case MSG_LOAD_ADINFOS_FAILED:
			String adInfosError = (String) msg.obj;
			if (reporter != null)
				reporter.onLoadFailed(adInfosError);
			List<ADInfo> cachedAdInfos = (List<ADInfo>) ShuiApp.cache.load("ADInfos.json",
					new TypeToken<List<ADInfo>>() {
					}.getType());
			if (cachedAdInfos != null)
				setAdInfos(cachedAdInfos);
			return true;

		default:
			break;
		}
		return false;
	}

	/**
	 * The callbacks below are passed to this loader by loadData.
	 */
	private ApiLoader api = new ApiLoader();

	/**
	 * When data is null a log line is written and the response is handled as a failure. The
	 * timing is stopped on receipt but never in onFailure.
	 */
	private final ApiLoader.ResponseCallback<Responses.Menus> menusCallback = new ApiLoader.ResponseCallback<Responses.Menus>() {

		// onSuccess delegates here. Non-null data becomes a success message; null data sends the
		// same response to onFailure, which compiles because Responses.Menus is a subtype of
		// Responses.Base.
		public void onReceived(Responses.Menus responses) {

			Log.v(tag,
					"onReceived([" + responses.getStatus() + "] '"
							+ responses.getMessage() + "' => "
							+ responses.getData() + ")");
			if (responses.getData() != null) {
				Message msg = handler.obtainMessage(MSG_LOAD_MENUS_SUCCESS);
				msg.obj = responses.getData();
				handler.sendMessage(msg);
			} else {
				Log.e(tag, "Received null obj. [" + responses.getStatus()
						+ "] '" + responses.getMessage() + "' => "
						+ responses.getData());
				this.onFailure(responses);
			}
			Analytics.stopTiming("network", "load_menus");
		}

		@Override
		public void onSuccess(Responses.Menus responses) {
			this.onReceived(responses);
		}

		@Override
		public void onFailure(Responses.Base responses) {
			Log.v(tag,
					"[" + responses.getStatus() + "] '" + responses.getMessage());
			// The toast appears for both real failures and null-data responses, before the failure
			// message is posted.
			Toast.makeText(SplashActivity.this, R.string.error_check_network,
					Toast.LENGTH_LONG).show();

			Message msg = handler.obtainMessage(MSG_LOAD_MENUS_FAILED);
			msg.obj = responses.getMessage();
			handler.sendMessage(msg);
		}
	};

	/**
	 * Mirrors menusCallback for ad infos. Its timing stops in onReceived after either branch, but
	 * never in onFailure.
	 */
	private final ApiLoader.ResponseCallback<Responses.ADInfos> adInfosCallback = new ApiLoader.ResponseCallback<Responses.ADInfos>() {

		public void onReceived(Responses.ADInfos responses) {

			Log.v(tag,
					"onReceived([" + responses.getStatus() + "] '"
							+ responses.getMessage() + "' => "
							+ responses.getData() + ")");
			if (responses.getData() != null) {
				Message msg = handler.obtainMessage(MSG_LOAD_ADINFOS_SUCCESS);
				msg.obj = responses.getData();
				handler.sendMessage(msg);
			} else {
				Log.e(tag, "Received null obj. [" + responses.getStatus()
						+ "] '" + responses.getMessage() + "' => "
						+ responses.getData());
				this.onFailure(responses);
			}

			Analytics.stopTiming("network", "load_ADInfos");
		}

		@Override
		public void onSuccess(Responses.ADInfos responses) {
			this.onReceived(responses);
		}

		@Override
		public void onFailure(Responses.Base responses) {
			Log.v(tag,
					"[" + responses.getStatus() + "] '" + responses.getMessage());
			Toast.makeText(SplashActivity.this, R.string.error_check_network,
					Toast.LENGTH_LONG).show();
			Message msg = handler.obtainMessage(MSG_LOAD_ADINFOS_FAILED);
			msg.obj = responses.getMessage();
			handler.sendMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The platform requires window features to be requested before setContentView adds the
		// content.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash_activity);

		splashView = findViewById(R.id.splash_layout);
		errorView = findViewById(R.id.error_layout);

		// When menus survive from an earlier instance, this instance starts no load and only
		// schedules the launch.
		if(menus.size()==0){
			loadData();
		}else{
			System.out.println("...onCreate()>>mMenus ="+menus);
			startMainDelayed();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {

		super.onStart();
	}

}
