package org.pelritra.news;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.pelritra.news.stub.NewsApiServer;
import org.pelritra.news.ui.SplashActivity;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

/** The news API stand-in for a test, and waiting for what the app does on other threads. */
public class TestSupport {

    /** Starts the stand-in and points the app at it. */
    public static NewsApiServer startApi() throws Exception {
        NewsApiServer server = new NewsApiServer(0);
        System.setProperty("news.api", server.start());
        return server;
    }

    /** Starts the app from SplashActivity and waits for its menus and ads. */
    public static SplashActivity splash() throws Exception {
        SplashActivity.menus.clear();
        SplashActivity.adInfos.clear();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> !SplashActivity.menus.isEmpty() && !SplashActivity.adInfos.isEmpty());
        return splash;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
    }
}
