package org.pelritra.news.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pelritra.news.R;
import org.pelritra.news.TestSupport;
import org.pelritra.news.tools.ShuiApp;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Rule
    public final TestSupport.Api api = new TestSupport.Api();

    @Before
    public void setUp() throws Exception {
        SplashActivity.menus.clear();
        SplashActivity.adInfos.clear();
    }

    @Test
    public void loadsMenusAndAdsCachesThemAndOpensMain() throws Exception {
        final SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();

        TestSupport.waitFor(() -> SplashActivity.menus.size() == 4 && SplashActivity.adInfos.size() == 3);
        assertEquals("首页", SplashActivity.menus.get(0).getName());
        assertTrue(new File(activity.getFilesDir(), "menus.json").exists());
        assertTrue(new File(activity.getFilesDir(), "ADInfos.json").exists());
        assertTrue(ShuiApp.getInstance().getPreferences().getLong("last_update_menus", 0) > 0);
        assertTrue(ShuiApp.getInstance().getPreferences().getLong("last_update_adInfos", 0) > 0);

        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void failureShowsToastFinishesAndFallsBackToCache() throws Exception {
        api.server.stop();
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        Files.write(new File(files, "menus.json").toPath(),
                "[{\"id\":7,\"name\":\"首页\"}]".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(files, "ADInfos.json").toPath(),
                "[{\"id\":9,\"title\":\"ad\",\"url\":\"http://ad\"}]".getBytes(StandardCharsets.UTF_8));
        final SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();

        TestSupport.waitFor(() -> activity.isFinishing());
        assertEquals(activity.getString(R.string.error_check_network), ShadowToast.getTextOfLatestToast());
        assertEquals(7, SplashActivity.menus.get(0).getId());
        assertEquals("http://ad", SplashActivity.adInfos.get(0).getUrl());
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
    }
}
