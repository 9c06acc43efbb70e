/*
 * Tests MainActivity, the shell that embeds the news, cases, store and water activities as pages
 * of a NoScrollViewPager through a LocalActivityManager. It checks the embedding and the tab
 * buttons, that pause, stop, restart and destroy reach the embedded activities, and the two-press
 * back exit. The splash runs before each test so the news tab has menus and ads.
 */
package org.pelritra.news.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;

import com.google.analytics.tracking.android.EasyTracker;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pelritra.news.R;
import org.pelritra.news.TestSupport;
import org.pelritra.news.view.NoScrollViewPager;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public final TestSupport.Api api = new TestSupport.Api();

    @Before
    public void setUp() throws Exception {
        TestSupport.splash();
    }

    @Test
    public void embedsTheFourTabsAndSwitchesWithTheButtons() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpage);
        assertTrue(pager instanceof NoScrollViewPager);
        assertEquals(4, pager.getAdapter().getCount());
        assertTrue(activity.localActivityManager.getActivity("news") instanceof NewsActivity);
        assertTrue(activity.localActivityManager.getActivity("cases") instanceof CasesActivity);
        assertTrue(activity.localActivityManager.getActivity("store") instanceof StoreActivity);
        assertTrue(activity.localActivityManager.getActivity("water") instanceof WaterActivity);

        // Buttons are numbered from 1 and pages from 0, so btn_3 selects page 2.
        activity.findViewById(R.id.btn_3).performClick();
        assertEquals(2, pager.getCurrentItem());
        activity.findViewById(R.id.btn_1).performClick();
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void handsItsLifecycleOnToTheTabs() {
        EasyTracker.getInstance(null).hits.clear();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        NewsActivity news = (NewsActivity) controller.get().localActivityManager.getActivity("news");
        // The manager runs in single mode: the last tab started is the one it resumes.
        WaterActivity water = (WaterActivity) controller.get().localActivityManager.getActivity("water");
        assertTrue(water.isResumed());

        controller.pause().stop();
        assertFalse(water.isResumed());
        // Stopping the shell stops the embedded NewsActivity too, which sends exactly one end
        // screen hit.
        assertEquals(1, TestSupport.hits("&cd", NewsActivity.class.getName(), "&sc", "end"));
        controller.restart().start().resume();
        assertTrue(water.isResumed());

        controller.pause().stop().destroy();
        // After destroy, the banner must stop scrolling by itself. Six seconds of looper time,
        // enough to advance it in NewsActivityTest, must leave the page unchanged.
        assertTrue(news.isDestroyed());
        ViewPager banner = (ViewPager) news.findViewById(R.id.viewPager);
        int shown = banner.getCurrentItem();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(shown, banner.getCurrentItem());
    }

    @Test
    public void backOnceWarnsAndTwiceQuits() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press is consumed and only shows the warning checked here.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        SecurityManager previous = System.getSecurityManager();
        // The second back press calls System.exit(0). This manager turns the exit into an
        // exception so the test JVM survives. Its empty checkPermission lets every other check
        // pass, including restoring the previous manager.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // If no exit happens, nothing is thrown, and the finishing check below still applies.
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        } catch (SecurityException quit) {
            // The message proves the exit status was 0.
            assertEquals("exit 0", quit.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
        assertTrue(activity.isFinishing());
    }
}
