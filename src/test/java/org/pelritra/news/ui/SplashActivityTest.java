/*
 * Starts SplashActivity against a local news API server and checks four things: that it loads
 * menus and ads, writes them to JSON files, stores update times in preferences, and falls back to
 * those files when requests fail. In every case it must then start MainActivity. Loading is
 * asynchronous, so each check polls with TestSupport.waitFor instead of asserting right after
 * setup. Results land in the static lists SplashActivity.menus and adInfos, which outlive each
 * test in the same process, so they are cleared before every test.
 */
package org.pelritra.news.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pelritra.news.R;
import org.pelritra.news.TestSupport;
import org.pelritra.news.api.model.Menu;
import org.pelritra.news.stub.NewsApiServer;
import org.pelritra.news.tools.ShuiApp;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * The rule starts a server for each test; a test may stop it or put its own server in
     * api.server.
     */
    @Rule
    public final TestSupport.Api api = new TestSupport.Api();

    @Before
    public void setUp() throws Exception {
        // Without this, lists filled by an earlier test would pass the size checks and hide a
        // failed load. menusKeptFromAnEarlierRunOpenMain also relies on the list being empty
        // before it adds its one entry.
        SplashActivity.menus.clear();
        SplashActivity.adInfos.clear();
    }

    @Test
    public void loadsMenusAndAdsCachesThemAndOpensMain() throws Exception {
        final SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // The default server gives four menus and three ads. Waiting on both sizes means both
        // requests have finished.
        TestSupport.waitFor(() -> SplashActivity.menus.size() == 4 && SplashActivity.adInfos.size() == 3);
        assertEquals("首页", SplashActivity.menus.get(0).getName());
        assertTrue(new File(activity.getFilesDir(), "menus.json").exists());
        assertTrue(new File(activity.getFilesDir(), "ADInfos.json").exists());
        // Both times are read with 0 as the default, so any value above 0 proves they were
        // written.
        assertTrue(ShuiApp.getInstance().getPreferences().getLong("last_update_menus", 0) > 0);
        assertTrue(ShuiApp.getInstance().getPreferences().getLong("last_update_adInfos", 0) > 0);

        // peek leaves the intent queued, and getNext below then takes it.
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    }

    /** Cached menus (one, id 7) and ads (one, http://ad) from an earlier run. */
    private static void writeCache() throws IOException {
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        Files.write(new File(files, "menus.json").toPath(),
                "[{\"id\":7,\"name\":\"首页\"}]".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(files, "ADInfos.json").toPath(),
                "[{\"id\":9,\"title\":\"ad\",\"url\":\"http://ad\"}]".getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void failureShowsToastFinishesAndFallsBackToCache() throws Exception {
        // The server is stopped before the activity starts, so both requests fail.
        api.server.stop();
        writeCache();
        final SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // On failure the activity shows the network error toast and finishes. Its lists still come
        // from the cache written above, and it still starts the next activity.
        TestSupport.waitFor(() -> activity.isFinishing());
        assertEquals(activity.getString(R.string.error_check_network), ShadowToast.getTextOfLatestToast());
        assertEquals(7, SplashActivity.menus.get(0).getId());
        assertEquals("http://ad", SplashActivity.adInfos.get(0).getUrl());
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
    }

    @Test
    public void menusKeptFromAnEarlierRunOpenMain() throws Exception {
        // With a menu already in the static list, the activity still goes on to start the next
        // one; only that start is checked.
        SplashActivity.menus.add(new Menu());
        final SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
    }

    @Test
    public void failedAdsComeFromTheCacheAndLeaveTheFreshMenus() throws Exception {
        api.server.stop();
        // This server answers /client/ads with status 500 and no body (length -1) and serves every
        // other path as usual.
        api.server = new NewsApiServer(0) {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                if (exchange.getRequestURI().getPath().equals("/client/ads")) {
                    exchange.sendResponseHeaders(500, -1);
                    exchange.close();
                } else {
                    super.handle(exchange);
                }
            }
        };
        // The app is pointed at the new server through the news.api property, set to what start()
        // returns.
        System.setProperty("news.api", api.server.start());
        writeCache();
        final SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // getNext removes the started intent, so the null check below can only see a later start.
        TestSupport.waitFor(() -> shadowOf(activity).getNextStartedActivity() != null);
        // The menus are the four fresh ones, not the single cached one, while the ad list falls
        // back to the cache.
        assertEquals(4, SplashActivity.menus.size());
        assertEquals("http://ad", SplashActivity.adInfos.get(0).getUrl());
        // Waiting and then draining the main looper lets any late start happen. The null result
        // means no second activity was started.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
