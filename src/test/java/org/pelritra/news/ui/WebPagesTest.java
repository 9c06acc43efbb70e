/*
 * Runs four WebView screens under Robolectric: CasesActivity, CasesContentActivity, StoreActivity
 * and WaterActivity. Each test feeds its page a title through the chrome client and fires
 * WebViewClient callbacks by hand. It then checks the header text, link handling, the error view,
 * pull-to-refresh, the back key, the menu's refresh item and the share request. The menu, share
 * and assertRequest helpers come from NewsContentActivityTest and carry the same order: menu opens
 * the share dialog before share taps it. On these screens the refresh item is at position 0 and
 * share at position 1.
 */
package org.pelritra.news.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.pelritra.news.ui.NewsContentActivityTest.assertRequest;
import static org.pelritra.news.ui.NewsContentActivityTest.menu;
import static org.pelritra.news.ui.NewsContentActivityTest.share;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.tencent.mm.sdk.openapi.SendMessageToWX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pelritra.news.R;
import org.pelritra.news.TestSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import in.srain.cube.views.ptr.PtrFrameLayout;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    /**
     * The title reaches the activity through onReceivedTitle, as it would after a page loads.
     * Later share requests use it as their title, for example Pump and Shop.
     */
    private static WebView page(Activity activity, int id, String title) {
        WebView webView = (WebView) activity.findViewById(id);
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, title);
        return webView;
    }

    /**
     * The header shows a fixed label on the list screens but the page title on the case page,
     * which is why the expected texts differ.
     */
    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.cases_content_view)).getText().toString();
    }

    private static void assertPullReloads(Activity activity, WebView webView) {
        // TestSupport.pull drags the refresh frame. Expecting exactly one reload means this must
        // be the first reload() on that WebView in the test.
        PtrFrameLayout frame = (PtrFrameLayout) activity.findViewById(R.id.fragment_rotate_header_with_text_view_frame);
        TestSupport.pull(frame);
        assertEquals(1, shadowOf(webView).getReloadInvocations());
    }

    @Test
    public void casesPageOpensLinksShowsErrorsReloadsAndWalksBack() {
        CasesActivity activity = Robolectric.buildActivity(CasesActivity.class).setup().get();
        WebView webView = page(activity, R.id.webView01, "Cases");
        assertEquals("http://www.cases.example", shadowOf(webView).getLastLoadedUrl());
        assertEquals("案例", title(activity));

        // A link on the list page is not loaded in place. shouldOverrideUrlLoading returns true,
        // and a CasesContentActivity is started with the link in the SourceUrl extra.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://www.cases.example/7"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CasesContentActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://www.cases.example/7", intent.getStringExtra("SourceUrl"));

        // An error for the home URL shows the error view and hides the WebView with INVISIBLE.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "offline", "http://www.cases.example");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.error_messag).getVisibility());
        assertEquals(View.INVISIBLE, webView.getVisibility());
        // Loading about:blank first means the URL check below proves that the pull loaded the home
        // URL again.
        webView.loadUrl("about:blank");
        // Pulling while the error shows hides the error view and loads the home URL by URL. It
        // makes no reload() call, since assertPullReloads below expects the count to reach only
        // one.
        TestSupport.pull((PtrFrameLayout) activity.findViewById(R.id.fragment_rotate_header_with_text_view_frame));
        assertEquals(View.GONE, activity.findViewById(R.id.error_messag).getVisibility());
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals("http://www.cases.example", shadowOf(webView).getLastLoadedUrl());
        assertPullReloads(activity, webView);

        shadowOf(webView).pushEntryToHistory("http://www.cases.example");
        shadowOf(webView).pushEntryToHistory("http://www.cases.example/7");
        // The first back key goes back one page. The second has no earlier page, so it shows the
        // expected toast instead of going back.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void casePageShowsItsTitleRefreshesTheLastFinishedPageAndShares() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CasesContentActivity.class)
                .putExtra("SourceUrl", "http://www.cases.example/7");
        CasesContentActivity activity = Robolectric.buildActivity(CasesContentActivity.class, intent).setup().get();
        WebView webView = page(activity, R.id.webView, "Pump");
        assertEquals("http://www.cases.example/7", shadowOf(webView).getLastLoadedUrl());
        assertEquals("Pump", title(activity));

        // onPageFinished records /8 as the last finished page. about:blank is then only loaded,
        // never finished, so refresh loads /8 rather than the current URL.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "http://www.cases.example/8");
        webView.loadUrl("about:blank");
        menu(activity, R.id.cases_content_menu_btn, 0);
        assertEquals("http://www.cases.example/8", shadowOf(webView).getLastLoadedUrl());

        // After an error for /9, a finished about:blank does not replace it. Refresh loads the
        // failing /9 and makes the WebView visible again.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "offline", "http://www.cases.example/9");
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "about:blank");
        menu(activity, R.id.cases_content_menu_btn, 0);
        assertEquals("http://www.cases.example/9", shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, webView.getVisibility());

        // The request carries the last refreshed URL /9, the page title Pump and the literal
        // description share_description.
        menu(activity, R.id.cases_content_menu_btn, 1);
        assertRequest(share(activity, R.id.weixin_friends_btn), SendMessageToWX.Req.WXSceneTimeline,
                "http://www.cases.example/9", "Pump", "share_description");
    }

    @Test
    public void storeShowsItsNameRefreshesAndSharesItsHomePage() {
        StoreActivity activity = Robolectric.buildActivity(StoreActivity.class).setup().get();
        WebView webView = page(activity, R.id.webView01, "Shop");
        // The wap=1 query is part of the home URL that must load first.
        String home = "http://www.portal-shop.example/shop/?wap=1";
        assertEquals(home, shadowOf(webView).getLastLoadedUrl());
        assertEquals("门店", title(activity));

        // Refresh loads the last finished page, the home URL with &p=2.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, home + "&p=2");
        menu(activity, R.id.cases_content_menu_btn, 0);
        assertEquals(home + "&p=2", shadowOf(webView).getLastLoadedUrl());

        // Sharing uses the home URL, not the last finished page, with the store_description
        // string.
        menu(activity, R.id.cases_content_menu_btn, 1);
        assertRequest(share(activity, R.id.weixin_friend_btn), SendMessageToWX.Req.WXSceneSession,
                home, "Shop", activity.getString(R.string.store_description));
        assertPullReloads(activity, webView);
    }

    @Test
    public void waterShowsItsNameRefreshesAndShares() {
        WaterActivity activity = Robolectric.buildActivity(WaterActivity.class).setup().get();
        WebView webView = page(activity, R.id.webView01, "Water");
        // Only the home URL matters here: the first load is not asserted, just what refresh loads.
        String home = "http://data.news-data.example/?wap=1";
        assertEquals("水质", title(activity));

        webView.loadUrl("about:blank");
        // No page has finished on this screen, yet after about:blank refresh loads the home URL.
        menu(activity, R.id.cases_content_menu_btn, 0);
        assertEquals(home, shadowOf(webView).getLastLoadedUrl());

        // Water shares its home URL with the same store_description string as StoreActivity.
        menu(activity, R.id.cases_content_menu_btn, 1);
        assertRequest(share(activity, R.id.weixin_friends_btn), SendMessageToWX.Req.WXSceneTimeline,
                home, "Water", activity.getString(R.string.store_description));
    }
}
