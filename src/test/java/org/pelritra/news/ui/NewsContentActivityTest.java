/*
 * Drives NewsContentActivity under Robolectric. The activity is started either with an article
 * list and a position or with a single ad. The tests check what its WebView loads, how its menu
 * popup and share dialog behave, and what reaches the WeChat and Weibo APIs. The static helpers
 * menu, share and assertRequest are also used by WebPagesTest, so their preconditions hold on
 * every screen with the same popup and dialog. A share check always needs a menu tap first: share
 * taps the newest dialog, and only the menu's share item opens it. Private fields of the activity
 * are read and set by name through ReflectionHelpers, so renaming them breaks these tests at run
 * time, not at compile time.
 */
package org.pelritra.news.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sina.weibo.sdk.a.a.f;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pelritra.news.R;
import org.pelritra.news.api.model.ADInfo;
import org.pelritra.news.api.model.Article;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class NewsContentActivityTest {

    private static final String ARTICLES = "[{\"id\":11,\"title\":\"t11\",\"summary\":\"s11\","
            + "\"url\":\"http://n/11\",\"pic\":\"http://n/11.jpg\"},{\"id\":12,\"title\":\"t12\","
            + "\"summary\":\"s12\",\"url\":\"http://n/12\",\"pic\":\"http://n/12.jpg\"}]";

    /**
     * Kept so a test can recreate the activity or hand it a new intent after it has started.
     */
    private ActivityController<NewsContentActivity> controller;
    private NewsContentActivity activity;

    private NewsContentActivity openArticle(int index) {
        // The TypeToken keeps the element type, which a plain ArrayList class would lose to
        // erasure, so Gson builds Article objects rather than maps.
        ArrayList<Article> articles = new Gson().fromJson(ARTICLES, new TypeToken<ArrayList<Article>>() {
        }.getType());
        // The extra keys and the "Menus" mode string are what the activity reads to choose an
        // article list over an ad; opensTheTappedAd uses "ADINFO" instead.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsContentActivity.class)
                .putExtra("news_content_activity", "Menus")
                .putExtra("article_activity_article_list", articles)
                .putExtra("article_activity_current", index);
        // setup() runs create, start and resume and makes the window visible, so the article has
        // been loaded and the buttons can be clicked when this returns.
        controller = Robolectric.buildActivity(NewsContentActivity.class, intent).setup();
        // The field is set as well as returned, because webView() and the tests read it
        // afterwards.
        return activity = controller.get();
    }

    private WebView webView() {
        return (WebView) activity.findViewById(R.id.webView);
    }

    /** Taps the menu button and the popup's item at that position. */
    static void menu(android.app.Activity activity, int buttonId, int position) {
        // The popup is taken as the latest one the application has shown, so one left over from an
        // earlier tap does not matter. If the click shows nothing, the lookup or the isShowing
        // assertion fails before any item is tapped.
        activity.findViewById(buttonId).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView items = (ListView) popup.getContentView().findViewById(R.id.title_list);
        // No item view is passed, and the position is also given as the row id. On the article
        // screen position 0 refreshes, 1 opens comments and 2 opens the share dialog, as the first
        // test shows.
        items.performItemClick(null, position, position);
    }

    /** Taps a button of the share dialog and gives the request that reached WeChat. */
    static SendMessageToWX.Req share(android.app.Activity activity, int button) {
        // Only the newest dialog is tapped, so the caller must have opened the share dialog just
        // before. Every button must also dismiss it, or the second assertion fails.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(button).performClick();
        assertFalse(dialog.isShowing());
        // The activity's wxApi field is read by name. The cancel test expects null here when the
        // button sent nothing.
        WXAPIFactory.StandInAPI wechat = ReflectionHelpers.getField(activity, "wxApi");
        return (SendMessageToWX.Req) wechat.lastRequest;
    }

    /**
     * Checks the four things that differ between screens: the scene (session or timeline), the
     * page URL, the title and the description.
     */
    static void assertRequest(SendMessageToWX.Req req, int scene, String url, String title, String description) {
        assertEquals(scene, req.scene);
        assertEquals(url, req.message.mediaObject.webpageUrl);
        assertEquals(title, req.message.title);
        assertEquals(description, req.message.description);
    }

    @Test
    public void loadsTheArticleAndItsMenuRefreshesShowsCommentsAndShares() {
        openArticle(1);
        // Position 1 in the list loads the second article's URL straight after setup.
        assertEquals("http://n/12", shadowOf(webView()).getLastLoadedUrl());

        menu(activity, R.id.news_content_menu_btn, 1);
        // Menu item 1 loads the comment page, which is built from the article id 12 rather than
        // from its URL.
        assertEquals("http://www.news.example/comment/12", shadowOf(webView()).getLastLoadedUrl());
        menu(activity, R.id.news_content_menu_btn, 0);
        // Item 0 goes back to the article page itself.
        assertEquals("http://n/12", shadowOf(webView()).getLastLoadedUrl());

        menu(activity, R.id.news_content_menu_btn, 2);
        // The timeline button sends WXSceneTimeline. With no thumbnail bitmap put on the activity,
        // thumbData stays null.
        SendMessageToWX.Req req = share(activity, R.id.weixin_friends_btn);
        assertRequest(req, SendMessageToWX.Req.WXSceneTimeline, "http://n/12", "t12", "s12");
        assertNull(req.message.thumbData);
    }

    /**
     * Native graphics gives real bitmaps, so createThumbnail scales actual pixels.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aRecreatedPageLoadsTheSameArticleAndSharesItsThumbnailAgain() {
        openArticle(1);
        // recreate() destroys the activity and builds a new one from the same intent. The old
        // reference now points to a destroyed instance, so it is fetched again before any view is
        // looked up.
        controller.recreate();
        activity = controller.get();
        assertEquals("http://n/12", shadowOf(webView()).getLastLoadedUrl());

        // The thumbnail goes straight into the new instance's private field. Passing true recycles
        // the 400 by 200 source, which nothing else uses.
        ReflectionHelpers.setField(activity, "wxTimelineThumbBitmap",
                NewsContentActivity.createThumbnail(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888), true));
        // Sharing twice checks that the first share leaves the timeline bitmap usable, since the
        // second request must still carry thumbnail bytes.
        for (int i = 0; i < 2; i++) {
            menu(activity, R.id.news_content_menu_btn, 2);
            assertNotNull(share(activity, R.id.weixin_friends_btn).message.thumbData);
        }
    }

    @Test
    public void opensTheTappedAd() {
        // An ad with id 901, in the form the activity expects under the ADInfo extra.
        ADInfo ad = new Gson().fromJson("{\"id\":901,\"title\":\"ad\",\"summary\":\"s\",\"url\":\"http://ad/901\","
                + "\"pic\":\"http://ad/901.jpg\"}", ADInfo.class);
        // The "ADINFO" mode makes the page open the ad's own URL instead of an article from a
        // list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsContentActivity.class)
                .putExtra("news_content_activity", "ADINFO").putExtra("ADInfo", ad);
        activity = Robolectric.buildActivity(NewsContentActivity.class, intent).setup().get();
        assertEquals("http://ad/901", shadowOf(webView()).getLastLoadedUrl());
        // The comment page for an ad is built from the ad id, 901, the same way articles use their
        // id.
        menu(activity, R.id.news_content_menu_btn, 1);
        assertEquals("http://www.news.example/comment/901", shadowOf(webView()).getLastLoadedUrl());
    }

    @Test
    public void errorViewReloadsAndBackWalksHistoryThenCloses() {
        openArticle(0);
        View error = activity.findViewById(R.id.error_messag);
        // An error (code -2) for the article's own URL swaps the WebView for the error view. The
        // WebView is hidden with INVISIBLE, not GONE.
        shadowOf(webView()).getWebViewClient().onReceivedError(webView(), -2, "offline", "http://n/11");
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.INVISIBLE, webView().getVisibility());
        // Tapping the error view removes it (GONE), shows the WebView again and loads the failing
        // article URL once more.
        error.performClick();
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.VISIBLE, webView().getVisibility());
        assertEquals("http://n/11", shadowOf(webView()).getLastLoadedUrl());

        // Two history entries make canGoBack true. The first back key therefore goes back one page
        // and is reported as handled, without finishing.
        shadowOf(webView()).pushEntryToHistory("http://n/11");
        shadowOf(webView()).pushEntryToHistory("http://n/11#more");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadowOf(webView()).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        // After that one goBack there is no earlier page, so the second back key finishes the
        // activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sharesToWeChatFriendsWithTheThumbnailAtHand() {
        openArticle(0);
        // The session thumbnail is set directly, like the timeline field in the recreate test.
        ReflectionHelpers.setField(activity, "wxSessionThumbBitmap",
                NewsContentActivity.createThumbnail(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888), true));
        menu(activity, R.id.news_content_menu_btn, 2);
        // weixin_friend_btn is the session button and weixin_friends_btn the timeline one; only
        // the scene asserted next tells them apart.
        SendMessageToWX.Req req = share(activity, R.id.weixin_friend_btn);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("http://n/11", req.message.mediaObject.webpageUrl);
        assertNotNull(req.message.thumbData);
        // Only the "webpage" prefix of the transaction is fixed; the rest is not checked.
        assertTrue(req.transaction.startsWith("webpage"));
    }

    @Test
    public void thumbnailsAreScaledTo80By80() {
        // A 400 by 200 source comes out 80 by 80, so the aspect ratio is not kept.
        Bitmap wide = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        Bitmap thumb = NewsContentActivity.createThumbnail(wide, false);
        assertEquals(80, thumb.getWidth());
        assertEquals(80, thumb.getHeight());
        // With false the source bitmap stays usable. With true it is recycled, so a caller must
        // not use the source afterwards.
        assertFalse(wide.isRecycled());
        NewsContentActivity.createThumbnail(wide, true);
        assertTrue(wide.isRecycled());
        // StoreActivity and WaterActivity have their own scaleBitmap with the same 80 by 80
        // result, checked here on a tall 50 by 300 source. The last call rescales an 80 by 80
        // bitmap and leaves it at 80.
        Bitmap tall = StoreActivity.scaleBitmap(Bitmap.createBitmap(50, 300, Bitmap.Config.ARGB_8888), false);
        assertEquals(80, tall.getWidth());
        assertEquals(80, WaterActivity.scaleBitmap(tall, false).getHeight());
    }

    @Test
    public void weiboAuthFailsWithoutSignInAndSharesWithAValidToken() {
        openArticle(0);
        menu(activity, R.id.news_content_menu_btn, 2);
        // No sign-in has happened, so tapping Weibo ends in the auth-failed toast.
        share(activity, R.id.weibo_btn);
        assertEquals(activity.getString(R.string.toast_auth_failed), ShadowToast.getTextOfLatestToast());

        // expires_in is in seconds: 3600 sets the expiry 3,600,000 ms after now, so the token is
        // valid and the share goes out.
        Bundle token = new Bundle();
        token.putString("access_token", "token");
        token.putString("expires_in", "3600");
        // WeiboAuthListener is an inner class, so it is created through the activity. Its
        // a(Bundle) is called here as a sign-in result would call it.
        activity.new WeiboAuthListener().a(token);
        f weibo = ReflectionHelpers.getField(activity, "weiboApi");
        assertEquals("t11/http://n/11", weibo.lastRequest.b.a.g);

        // With expires_in 0 the expiry equals the moment of parsing. Validity needs the expiry to
        // be strictly later than now, so this token is already invalid. The toast then ends with
        // the result's code, 42.
        Bundle expired = new Bundle();
        expired.putString("access_token", "token");
        expired.putString("expires_in", "0");
        expired.putString("code", "42");
        activity.new WeiboAuthListener().a(expired);
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("42"));
    }

    @Test
    public void shareResultsAndCancel() {
        openArticle(0);
        // The toasts are listed in the order of the result codes: 0 success, 1 cancelled, 2
        // failed. Only the failure toast adds "Error Message: " and the message, here busy.
        String[] toasts = {activity.getString(R.string.toast_share_success),
                activity.getString(R.string.toast_share_canceled),
                activity.getString(R.string.toast_share_failed) + "Error Message: busy"};
        for (int code = 0; code < 3; code++) {
            // newIntent hands the running activity an intent that carries a Weibo share result.
            // The share API only acts on intents that have the code extra.
            controller.newIntent(new Intent().putExtra(f.EXTRA_CODE, code).putExtra(f.EXTRA_MESSAGE, "busy"));
            assertEquals(toasts[code], ShadowToast.getTextOfLatestToast());
        }

        menu(activity, R.id.news_content_menu_btn, 2);
        WXAPIFactory.StandInAPI wechat = ReflectionHelpers.getField(activity, "wxApi");
        // Cancel closes the dialog without sending any WeChat request, so share gives null.
        assertNull(share(activity, R.id.cancel_share_btn));
        // Checks the app id the activity registered with the WeChat API.
        assertEquals("YOUR_WECHAT_APP_ID", wechat.registeredAppId);
    }
}
