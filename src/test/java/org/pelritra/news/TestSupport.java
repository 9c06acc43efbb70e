/*
 * Shared helpers for the Robolectric tests: a JUnit rule and a starter for the local news API
 * server, app start-up through SplashActivity, and polling loops. Every wait goes through waitFor,
 * whose idle call is what delivers the responses posted back to the main thread. Without it,
 * nothing queued there would run during a wait.
 */
package org.pelritra.news;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.analytics.tracking.android.EasyTracker;

import org.junit.rules.ExternalResource;
import org.pelritra.news.stub.NewsApiServer;
import org.pelritra.news.ui.MainActivity;
import org.pelritra.news.ui.SplashActivity;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

/** The news API stand-in for a test, and waiting for what the app does on other threads. */
public class TestSupport {

    /** The stand-in for one test: started before it, stopped after it. */
    public static class Api extends ExternalResource {
        public NewsApiServer server;

        @Override
        protected void before() throws Exception {
            server = startApi();
        }

        @Override
        protected void after() {
            server.stop();
        }
    }

    /** Starts the stand-in and points the app at it. */
    public static NewsApiServer startApi() throws Exception {
        // Port 0 lets the server take any free port. The address that start returns goes into the
        // news.api system property, so call this before the activity under test is built.
        NewsApiServer server = new NewsApiServer(0);
        System.setProperty("news.api", server.start());
        return server;
    }

    /** Starts the app from SplashActivity and waits for its menus and ads. */
    public static SplashActivity splash() throws Exception {
        // These lists are static and outlive a test. Left filled, they would satisfy the wait
        // below at once.
        SplashActivity.menus.clear();
        SplashActivity.adInfos.clear();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> !SplashActivity.menus.isEmpty() && !SplashActivity.adInfos.isEmpty());
        return splash;
    }

    /** The next activity that the given one started, past the MainActivity that splash()'s launch may start meanwhile. */
    public static Intent nextStarted(Activity activity) {
        Intent intent;
        do {
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent != null && MainActivity.class.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling first runs everything already queued, including callbacks posted from network
            // threads.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // The deadline is checked after the condition, so a condition that turns true on the
            // last round still passes. Past the deadline, the test fails with "timed out".
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
    }

    /** How many hits the analytics stand-in holds whose fields have the given values (name, value, ...). */
    public static int hits(String... fields) {
        int count = 0;
        for (Map<String, String> hit : EasyTracker.getInstance(null).hits) {
            boolean match = true;
            // Fields come in name, value pairs, and an odd count throws. No fields at all counts
            // every hit. A hit that lacks a named field never matches, since equals on null is
            // false.
            for (int i = 0; i < fields.length; i += 2) {
                match &= fields[i + 1].equals(hit.get(fields[i]));
            }
            if (match) {
                count++;
            }
        }
        return count;
    }

    /** Pulls the frame down (its refresh handler, as a release past the header would) and lets it settle. */
    public static void pull(PtrFrameLayout frame) {
        // The refresh handler is a private field, so it is read by reflection and called directly
        // instead of simulating a drag.
        PtrHandler handler = ReflectionHelpers.getField(frame, "mPtrHandler");
        handler.onRefreshBegin(frame);
        // idleFor advances the looper clock by two seconds and runs every post delayed up to then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
