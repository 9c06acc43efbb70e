/*
 * Tests the news screen: the looping ad banner above the category tabs, both fed by the static
 * lists that SplashActivity filled. The banner pager holds one extra page at each end. Page 1
 * shows the first ad, while pages 0 and size + 1 must map back onto the last and first ads. Taps
 * open NewsContentActivity with the ad as an extra. CycleViewPager is also driven directly to test
 * that mapping, empty data and the non-looping mode.
 */
package org.pelritra.news.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pelritra.news.R;
import org.pelritra.news.TestSupport;
import org.pelritra.news.api.model.ADInfo;
import org.pelritra.news.base.CycleViewPager;
import org.pelritra.news.view.CategoryTabStrip;
import org.pelritra.news.view.MyRoundedBitmap;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NewsActivityTest {

    @Rule
    public final TestSupport.Api api = new TestSupport.Api();

    private NewsActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.splash();
        activity = Robolectric.buildActivity(NewsActivity.class).setup().get();
    }

    private ViewPager banner() {
        return (ViewPager) activity.findViewById(R.id.viewPager);
    }

    private ADInfo openedAd() {
        // Skips any MainActivity the splash started, then checks the extras that mark an opened
        // ad.
        Intent intent = TestSupport.nextStarted(activity);
        assertEquals(NewsContentActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("ADINFO", intent.getStringExtra("news_content_activity"));
        return (ADInfo) intent.getSerializableExtra("ADInfo");
    }

    @Test
    public void showsTheBannerAndOneTabPerMenu() {
        ViewPager banner = banner();
        // With 3 ads, the adapter holds 5 pages, 0 to 4, and starts at page 1.
        assertEquals(SplashActivity.adInfos.size() + 2, banner.getAdapter().getCount());
        assertEquals(1, banner.getCurrentItem());
        ViewGroup dots = (ViewGroup) activity.findViewById(R.id.layout_viewpager_indicator);
        // There is one indicator dot per real ad, not one per page.
        assertEquals(SplashActivity.adInfos.size(), dots.getChildCount());

        CategoryTabStrip strip = (CategoryTabStrip) activity.findViewById(R.id.category_strip);
        ViewGroup tabs = (ViewGroup) strip.getChildAt(0);
        assertEquals(SplashActivity.menus.size(), tabs.getChildCount());
        for (int i = 0; i < tabs.getChildCount(); i++) {
            TextView title = (TextView) tabs.getChildAt(i).findViewById(R.id.category_text);
            assertEquals(SplashActivity.menus.get(i).getName(), title.getText().toString());
        }
        // Tapping the third tab switches the article pager to position 2.
        tabs.getChildAt(2).performClick();
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.view_pager)).getCurrentItem());

        Dialog progress = ShadowDialog.getLatestDialog();
        assertNotNull(progress);
        // The progress dialog has been created but is no longer showing.
        assertFalse(progress.isShowing());
        assertFalse(activity.getSupportActionBar().isShowing());

        activity.findViewById(R.id.close_btn).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.banner_layout).getVisibility());
    }

    @Test
    public void bannerScrollsByItselfAndOpensTheTappedAd() {
        ViewPager banner = banner();
        // Six seconds of looper time allow one automatic step, from page 1 to page 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(2, banner.getCurrentItem());

        banner.getChildAt(0).performClick();
        // Page 2 shows the second ad, index 1.
        assertEquals(SplashActivity.adInfos.get(1).getId(), openedAd().getId());
    }

    private int dot(int index) {
        ViewGroup dots = (ViewGroup) activity.findViewById(R.id.layout_viewpager_indicator);
        View dot = dots.getChildAt(index).findViewById(R.id.image_indicator);
        // Reads which drawable resource the dot's background was made from. icon_point_pre marks
        // the selected dot.
        return shadowOf(dot.getBackground()).getCreatedFromResId();
    }

    @Test
    public void loopingMapsTheExtraEndPagesOntoTheRealOnes() {
        CycleViewPager cycle = (CycleViewPager) activity.getFragmentManager()
                .findFragmentById(R.id.fragment_cycle_viewpager_content);
        int last = SplashActivity.adInfos.size() - 1;

        // Page 0 is the extra page before the first ad, so it must act as the last ad: with 3 ads,
        // page 0 maps to index 2.
        cycle.onPageSelected(0);
        banner().getChildAt(0).performClick();
        assertEquals(SplashActivity.adInfos.get(last).getId(), openedAd().getId());
        assertEquals(R.drawable.icon_point_pre, dot(last));
        assertEquals(R.drawable.icon_point, dot(0));

        // Page last + 2 is the extra page after the last ad: with 3 ads, page 4 maps to index 0.
        cycle.onPageSelected(last + 2);
        banner().getChildAt(0).performClick();
        assertEquals(SplashActivity.adInfos.get(0).getId(), openedAd().getId());
    }

    @Test
    public void withoutLoopingATapGivesThatPageAndDataAfterAnEmptyListShows() {
        CycleViewPager cycle = (CycleViewPager) activity.getFragmentManager()
                .findFragmentById(R.id.fragment_cycle_viewpager_content);
        View content = cycle.getView();
        // An empty view list hides the banner content.
        cycle.setData(new ArrayList<ImageView>(), SplashActivity.adInfos, null);
        assertEquals(View.GONE, content.getVisibility());

        // Without looping there are no extra pages, so page 1 maps directly to ad 1.
        cycle.setLooping(false);
        List<ImageView> pages = Arrays.asList(new ImageView(activity), new ImageView(activity));
        final ADInfo[] tapped = new ADInfo[1];
        // The listener receives the ad, position and view of the tapped page.
        cycle.setData(pages, SplashActivity.adInfos, (info, position, view) -> tapped[0] = info);
        assertEquals(View.VISIBLE, content.getVisibility());
        banner().setCurrentItem(1);
        pages.get(1).performClick();
        assertEquals(SplashActivity.adInfos.get(1), tapped[0]);
    }

    @Test
    public void viewsWithoutTabsOrSizeDrawNothing() {
        Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        // Passes if drawing a strip with no tabs, or a bitmap view with no image and no size,
        // throws nothing; there is no assertion.
        new CategoryTabStrip(activity).draw(canvas);
        new MyRoundedBitmap(activity).draw(canvas);
    }
}
