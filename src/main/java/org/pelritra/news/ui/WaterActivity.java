/*
 * Hosts one web page in a WebView inside a pull-to-refresh frame, with a popup menu that reloads
 * the page or opens a share dialog for WeChat timeline, WeChat chat or Weibo. onCreate sets up the
 * SDK clients, the refresh frame, the WebView and then the menu. The url field, set when the
 * WebView is built, and the title field, updated from the page title callback, feed every share
 * message. The thumbnail field is filled by a Glide load that only the timeline button starts, and
 * both WeChat buttons attach it when it is present. Weibo sharing starts with the SSO handler,
 * whose result comes in through onActivityResult and the auth listener, and the share result comes
 * back through onNewIntent into the a(c) handler.
 */
package org.pelritra.news.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.sina.weibo.sdk.a.a.e;
import com.sina.weibo.sdk.a.a.f;
import com.sina.weibo.sdk.a.a.h;
import com.sina.weibo.sdk.a.a.l;
import com.sina.weibo.sdk.a.i;
import com.sina.weibo.sdk.b.a_2;
import com.sina.weibo.sdk.b.b;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import org.pelritra.news.R;
import org.pelritra.news.share.ShareDialog;
import org.pelritra.news.tools.ResourceDrawable;
import org.pelritra.news.tools.ShuiApp;
import org.pelritra.news.view.TitlePopupWindow;

public class WaterActivity extends Activity implements e.a, IWXAPIEventHandler {
    private String tag = "CasesContentActivity";

    private TextView titleView;
    private WebView webView;
    private ImageButton menuButton;
    private TitlePopupWindow popupMenu;

    private IWXAPI wxApi;

    private f weiboApi;
    private a_2 weiboAuthInfo;
    private b weiboToken;
    private com.sina.weibo.sdk.b.a.a weiboSsoHandler;

    private String url;
    private String title;
    private String thumbUrl;
    private Bitmap thumbnail;

    /**
     * Scales each axis separately to 80 by 80, so aspect ratio is not kept; for example a 160 by
     * 240 bitmap gets factors 0.5 and about 0.333 and comes out 80 by 80. With recycle true the
     * source bitmap is recycled, so callers must not use it afterwards.
     */
    public static Bitmap scaleBitmap(Bitmap original, boolean recycle) {
        int w = 80;
        int h = 80;
        int width = original.getWidth();
        int height = original.getHeight();
        Matrix matrix = new Matrix();
        //缩放比例
        float scaleWidth = ((float) w / width);
        float scaleHeight = ((float) h / height);
        //缩放操作
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap result = Bitmap.createBitmap(original, 0, 0, width, height, matrix, true);
        if (recycle) original.recycle();
        return result;
    }

    /**
     * Appends the current time in milliseconds to the type to make a transaction id, so "webpage"
     * at time 1234 gives "webpage1234"; a null type yields only the digits.
     */
    private String buildTransaction(final String type) {
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Must run before initMenuItems, which adds entries to the popupMenu created here and would
     * hit a null field otherwise.
     */
    private void initMenu() {

        menuButton = (ImageButton) findViewById(R.id.cases_content_menu_btn);
        popupMenu = new TitlePopupWindow(this, ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
        menuButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupMenu.showAt(v);
            }
        });

    }

    /**
     * The order of these addItem calls fixes the list positions that menuItemListener switches on:
     * 0 is refresh and 1 is share.
     */
    private void initMenuItems() {
        popupMenu.addItem(new ResourceDrawable(this, R.drawable.news_refresh_btn_bg));
        popupMenu.addItem(new ResourceDrawable(this, R.drawable.news_share_btn_bg));

        popupMenu.setOnItemClickListener(menuItemListener);
    }

    AdapterView.OnItemClickListener menuItemListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            popupMenu.dismiss();
            switch (position) {
                case 0:
                    // Refresh loads the stored start url, not the page currently shown, and does
                    // nothing while the WebView is not visible.
                    if (webView.getVisibility() == View.VISIBLE) {
                        webView.loadUrl(url);
                    }
                    break;
                case 1:
                    showShareDialog();
                    break;
                default:
                    break;
            }
        }
    };

    private void showShareDialog() {

        ShareDialog.Builder builder = new ShareDialog.Builder(this);
        builder.setFriendsButton("微信朋友圈", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String text = WaterActivity.this.getResources().getString(R.string.store_description);

                // 初始化一个WXWebpageObject对象
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = WaterActivity.this.url;

                // 用WXWebpageObject对象初始化一个WXMediaMessage对象
                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = WaterActivity.this.title;
                msg.description = text;
                // The thumbnail field is assigned only when Glide calls onResourceReady, so the
                // null check below sees whatever the field holds at that moment, possibly a bitmap
                // from an earlier share or null on the first one.
                thumbUrl = "http://www.news-app.example/images/v3/app.jpg";

                Glide.with(WaterActivity.this).load(thumbUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        thumbnail = scaleBitmap(resource, false);
                    }
                });

                // With no thumbnail the message is still sent without thumbData, and the size and
                // keys of the app bitmap cache are logged.
                if (thumbnail != null) {
                    msg.thumbData = Util.bmpToByteArray(thumbnail, false);  // 设置缩略图
                } else {
                    Log.w("SHARE", "Cannot load thumbnail from cache. [" + ShuiApp.getInstance().getBitmapCache().size() + "] : {" + thumbUrl + "}");
                    for (String key : ShuiApp.getInstance().getBitmapCache().snapshot().keySet()) {
                        Log.w("SHARE", "	 url => " + key);
                    }
                }


                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("webpage");
                req.message = msg;
                // WXSceneTimeline posts to the timeline; the friend button below builds the same
                // message but uses WXSceneSession.
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                wxApi.sendReq(req);
                dialog.dismiss();
            }
        });
        builder.setFriendButton("微信好友", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String text = WaterActivity.this.getResources().getString(R.string.store_description);

                // 初始化一个WXWebpageObject对象
                WXWebpageObject webpage = new WXWebpageObject(WaterActivity.this.url);

                // 用WXWebpageObject对象初始化一个WXMediaMessage对象
                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = WaterActivity.this.title;
                msg.description = text;
                if (thumbnail != null) {
                    msg.thumbData = Util.bmpToByteArray(thumbnail, false);  // 设置缩略图
                } else {
                    Log.w("SHARE", "Cannot load thumbnail from cache. [" + ShuiApp.getInstance().getBitmapCache().size() + "] : {" + thumbUrl + "}");
                    for (String key : ShuiApp.getInstance().getBitmapCache().snapshot().keySet()) {
                        Log.w("SHARE", "	 url => " + key);
                    }
                }

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("webpage");
                req.message = msg;
                req.scene = SendMessageToWX.Req.WXSceneSession;
                wxApi.sendReq(req);
                dialog.dismiss();
            }
        });
        builder.setWeiboButton("新浪微博", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Starts Weibo authorization; the share itself is built in WeiboAuthListener once
                // a token comes back.
                weiboSsoHandler.a(new WeiboAuthListener());
                dialog.dismiss();
            }
        });
        builder.setCancelButton("取消分享", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    private void initPullToRefresh() {

        final PtrClassicFrameLayout ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.fragment_rotate_header_with_text_view_frame);
        ptrFrame.setLastUpdateTimeRelateObject(this);
        ptrFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // canScrollVertically(-1) is true while the page can still scroll up, so a pull
                // starts a refresh only when the content sits at its top.
                return !content.canScrollVertically(-1);
            }

            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                // The reload starts 1500 ms after the pull, and ptrFrame.refreshComplete() is
                // called right after reload() starts, without waiting for the page to finish.
                frame.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        webView.reload();
                        ptrFrame.refreshComplete();
                    }
                }, 1500);
            }
        });

    }

    private void initWebView() {
        //新闻标题
        titleView = (TextView) findViewById(R.id.cases_content_view);

        //webBrowser
        webView = (WebView) findViewById(R.id.webView01);
        webView.setVerticalScrollBarEnabled(false);
        // JavaScript, window opening, file access and zoom are switched on, and the cache mode
        // serves cached content before the network.
        WebSettings settings = webView.getSettings();
        // 设置WebView属性，能够执行Javascript脚本
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        //设置 缓存模式
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        //设置可以访问文件
        settings.setAllowFileAccess(true);
        // 设置支持缩放
        settings.setBuiltInZoomControls(true);

        // 设置Web视图
        url = "http://data.news-data.example/?wap=1";
        // The url field set here is also what the refresh menu entry reloads and what the share
        // messages link to.
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 返回值是true的时候控制去WebView打开，为false调用系统浏览器或第三方浏览器
                view.loadUrl(url);
                // Loading the link in the same view and returning true keeps every navigation
                // inside this WebView, which is what gives the back key a history to walk.
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {

                // webBrowser标题
                WaterActivity.this.title = title;
                titleView.setText("水质");
                super.onReceivedTitle(view, title);
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.water_activity);

        // initSdks comes first because the share dialog handlers use wxApi and weiboSsoHandler;
        // initMenu must come before initMenuItems.
        initSdks();
        initPullToRefresh();
        initWebView();
        initMenu();
        initMenuItems();
    }

    // 退出时间
    private long lastBackPressTime = 0;


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back press first walks the WebView history; only when there is none does the two-press
        // exit rule apply.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // 返回键退回
            webView.goBack();
        } else if (!webView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // A second press within 2000 ms exits; for example a press at time T stores T, and a
            // press at T+1500 gives 1500, which is not above 2000, so the activity finishes. A
            // press at T+2500 shows the toast again and restarts the window.
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                finish();
                System.exit(0);
            }
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 退出程序
            this.finish();
            System.exit(0);
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    public void initSdks() {

        //微信
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        wxApi.registerApp("YOUR_WX_APP_ID");

        //新浪微博
        weiboApi = l.a(this, "YOUR_WEIBO_APP_KEY");
        weiboApi.b();
        weiboAuthInfo = new a_2(this, "YOUR_WEIBO_APP_KEY", "http://www.news-app.example/client/weibo", null);
        // Built from weiboAuthInfo, so the auth info must exist first; onActivityResult and the
        // Weibo share button both depend on this handler.
        weiboSsoHandler = new com.sina.weibo.sdk.b.a.a(this, weiboAuthInfo);
    }

    public class WeiboAuthListener implements com.sina.weibo.sdk.b.c {

        @Override
        public void a(Bundle values) {
            // 从 Bundle 中解析 Token
            weiboToken = b.a(values);
            if (weiboToken.a()) {
                if (weiboApi.a()) {
                    com.sina.weibo.sdk.a.e textObject = new com.sina.weibo.sdk.a.e();
                    textObject.g = title + "/" + url;

                    i weiboMessage = new i();
                    weiboMessage.a = textObject;

                    h request = new h();
                    // The request id is the current time in milliseconds, built inline rather than
                    // through buildTransaction.
                    request.a = String.valueOf(System.currentTimeMillis());
                    request.b = weiboMessage;

                    weiboApi.a(WaterActivity.this, request);
                }

            } else {
                String code = values.getString("code");
                String message = getString(R.string.toast_auth_failed);
                if (!TextUtils.isEmpty(code)) {
                    message = message + "\nObtained the code: " + code;
                }
                Toast.makeText(WaterActivity.this, message, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void a() {

            Toast.makeText(WaterActivity.this, R.string.toast_auth_canceled, Toast.LENGTH_LONG).show();
        }

        @Override
        public void a(com.sina.weibo.sdk.d.c e) {

            Toast.makeText(WaterActivity.this, "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void a(com.sina.weibo.sdk.a.a.c baseResp) {
        // Value 0 shows success, 1 cancellation and 2 failure with the text from field c. Any
        // other value shows nothing.
        switch (baseResp.b) {
            case 0:
                Toast.makeText(this, R.string.toast_share_success, Toast.LENGTH_LONG).show();
                break;
            case 1:
                Toast.makeText(this, R.string.toast_share_canceled, Toast.LENGTH_LONG).show();
                break;
            case 2:
                String errMessage = getString(R.string.toast_share_failed) + "Error Message: " + baseResp.c;
                Toast.makeText(this, errMessage, Toast.LENGTH_LONG).show();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The null check covers results that arrive before initSdks has built the handler;
        // otherwise the SSO handler gets every activity result.
        if (weiboSsoHandler != null) {
            weiboSsoHandler.a(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Passes the returning intent together with this activity, which is the e.a implementation
        // whose a(c) method shows the share result.
        weiboApi.a(intent, WaterActivity.this); //当前应用唤起微博分享后，返回当前应用
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {

    }
}
