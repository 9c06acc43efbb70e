/*
 * Checks that the app's analytics calls reach the EasyTracker hit list. It expects events and a
 * timing from the splash load, the load_application timing once a news screen is up, and start and
 * end screen hits from an activity's start and stop. The keys are Google Analytics parameters: &t
 * hit type, &ec and &ea event category and action, &utc and &utv timing category and variable, &cd
 * screen name, &sc session control.
 */
package org.pelritra.news.tools;

import static org.junit.Assert.assertTrue;

import com.google.analytics.tracking.android.EasyTracker;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pelritra.news.TestSupport;
import org.pelritra.news.ui.NewsActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Rule
    public final TestSupport.Api api = new TestSupport.Api();

    private static boolean sent(String... fields) {
        return TestSupport.hits(fields) > 0;
    }

    @Test
    public void eventsTimingsAndActivityStartAndStopReachTheTracker() throws Exception {
        EasyTracker tracker = EasyTracker.getInstance(ShuiApp.getInstance());
        tracker.hits.clear();
        TestSupport.splash();
        assertTrue(sent("&t", "event", "&ec", "api_action", "&ea", "load_menu_list"));
        assertTrue(sent("&t", "event", "&ec", "api_action", "&ea", "load_ADInfo_list"));
        assertTrue(sent("&t", "timing", "&utc", "network", "&utv", "load_menus"));

        Robolectric.buildActivity(NewsActivity.class).setup();
        TestSupport.waitFor(() -> sent("&t", "timing", "&utc", "network", "&utv", "load_application"));
        // Cleared so that the start and end hits below come from the second activity alone.
        tracker.hits.clear();

        Robolectric.buildActivity(NewsActivity.class).setup().stop();
        assertTrue(sent("&t", "appview", "&cd", NewsActivity.class.getName(), "&sc", "start"));
        assertTrue(sent("&t", "appview", "&cd", NewsActivity.class.getName(), "&sc", "end"));
    }
}
