/*
 * Shows one news article or advertisement page in a WebView and lets the reader reload it, open
 * its comment page or share it to WeChat or Weibo. onCreate reads the content type ("Menus" or
 * "ADINFO") from the intent and creates the share API objects. It then takes the article list and
 * index, or the ad, from the intent or from saved state, builds the views and WebView, loads the
 * page and installs the page and progress clients. loadArticle fills title, summary, url, picUrl
 * and articleId, which the error view, the popup menu and the share dialog all read later. A load
 * error hides the WebView behind an error view, and tapping that view or choosing reload brings
 * the WebView back and loads url again.
 */
package org.pelritra.news.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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

import java.util.ArrayList;
import java.util.Iterator;

import org.pelritra.news.R;
import org.pelritra.news.api.model.ADInfo;
import org.pelritra.news.api.model.Article;
import org.pelritra.news.api.model.Menu;
import org.pelritra.news.share.ShareDialog;
import org.pelritra.news.tools.Analytics;
import org.pelritra.news.tools.ResourceDrawable;
import org.pelritra.news.tools.ShuiApp;
import org.pelritra.news.view.TitlePopupWindow;

/**
 * Implements the Weibo SDK callback through a(com.sina.weibo.sdk.a.a.c) and the WeChat event
 * handler through onResp and onReq, which both have empty bodies here.
 */
public class NewsContentActivity extends Activity implements e.a, IWXAPIEventHandler {
    /** 显示当前新闻内容的 <code>WebView</code> */
    private WebView webView;
    /** 关闭文章按钮 */
    private Button closeButton;
    /** 显示弹出菜单按钮 */
    private ImageButton menuButton;
    /** 进度更新 */
    private ProgressBar progressBar;
    /**
     * Either "Menus" for an entry from an article list or "ADINFO" for an advertisement. Every
     * branch that reads extras, saved state or page data calls equals on it, so it must be set
     * before those methods run.
     */
    private String contentType;
    /** 出错页面显示控件 */
    private LinearLayout errorView;
    private Handler handler = new Handler();
    /**
     * Article list and position used in "Menus" mode; loadArticle reads the entry at currentIndex,
     * so the index must lie inside the list.
     */
    private ArrayList<Article> articles;
    /**
     * Read from the intent or saved state and written back in onSaveInstanceState, so it survives
     * recreation of the activity.
     */
    private Menu menu;
    private int currentIndex;
    /** 弹出式菜单 */
    private TitlePopupWindow menuPopup;
    /**
     * Starts as an empty ADInfo, so onSaveInstanceState has an object to store even in "Menus"
     * mode; in "ADINFO" mode it is replaced by the one from the intent or saved state.
     */
    private ADInfo adInfo = new ADInfo();

    /** 分享页面时随之显示的内容标题 */
    private String title;
    /** 分享页面时随之显示的内容摘要 */
    private String summary;
    /** 分享页面的链接 */
    private String url;
    /** 分享时的图片地址 */
    private String picUrl;
    /**
     * Id of the loaded article or ad, appended to the comment page address that the popup menu
     * opens.
     */
    private int articleId;
    
    /**
     * Latest 80x80 thumbnails Glide delivered for the friend (session) and moments (timeline)
     * shares. They persist across share taps, and whenever one is set it becomes that WeChat
     * message's thumbnail.
     */
    private Bitmap wxSessionThumbBitmap;
    private Bitmap wxTimelineThumbBitmap;
    
    // Used to share article to Social Networking Service such as Wechat or Weibo
    
    /** 微信SDK */
    private IWXAPI wxApi;
    
    /** 微博高级SDK */
    /** 微博授权信息 */
    private b accessToken;
    /** 微博授权认证所需信息，如appKey、redirectUri等参数 */
    private a_2 authInfo;
    /** 新浪微博的分享接口对象 */
    private f weiboApi;
    /** 微博Web授权接口类 */
    private com.sina.weibo.sdk.b.a.a ssoHandler;
    
    

    /**
     * Scales the bitmap to exactly 80x80 pixels with separate x and y factors, so the aspect ratio
     * is not kept: a 400x200 image gets scaleX 0.2 and scaleY 0.4, and both sides come out at 80.
     * The filter flag smooths the scaling. When recycle is true the source is recycled after the
     * copy, so the caller must not use it again. Both callers here pass false, which leaves the
     * Glide bitmap untouched.
     */
    public static Bitmap createThumbnail(Bitmap bitmap, boolean recycle) {
        int THUMB_SIZE = 80;
        int x = 0, y = 0;
        int nWidth = bitmap.getWidth();
        int nHeight = bitmap.getHeight();

        Matrix matrix = new Matrix();
        float scaleX = (float) THUMB_SIZE / nWidth;
        float scaleY = (float) THUMB_SIZE / nHeight;

        matrix.postScale(scaleX, scaleY);

        Bitmap newBitmap = Bitmap.createBitmap(bitmap, x, y, nWidth, nHeight, matrix, true);
        if (recycle) {
            bitmap.recycle();
        }
        return newBitmap;
    }
    
    /**
     * Appends the current time in milliseconds to type, so "webpage" at 1234 ms gives
     * "webpage1234"; a null type yields just the digits. Two requests of the same type in the same
     * millisecond get the same id.
     */
    private String buildTransactionId(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * 初始化 <code>PullToRefresh</code> 组件。
     */
    private void initPullToRefresh() {
        final PtrClassicFrameLayout frameLayout = (PtrClassicFrameLayout) findViewById(R.id.fragment_rotate_header_with_text_view_frame);
          frameLayout.setLastUpdateTimeRelateObject(this);
          // A pull starts only when the WebView is at its top, because canScrollVertically(-1) is
          // false only when no further upward scrolling is possible. A started refresh waits 1500
          // ms, reloads the page and closes the header; refreshComplete runs right after reload is
          // issued, not when the page finishes.
          frameLayout.setPtrHandler(new PtrDefaultHandler() {
              @Override
              public void onRefreshBegin(PtrFrameLayout frame) {
                  frame.postDelayed(new Runnable() {
                      @Override
                      public void run() {
                          webView.reload();
                          frameLayout.refreshComplete();
                      }
                  }, 1500);
              }

              @Override
              public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                  return !content.canScrollVertically(-1);
              }
          });
    }

    /** 初始化 Views 的 Clickable 属性 */
    private void initViews() {
        closeButton = (Button) findViewById(R.id.news_content_close_btn);
        menuButton = (ImageButton) findViewById(R.id.news_content_menu_btn);
        errorView = (LinearLayout) findViewById(R.id.error_messag);
        // Tapping the error view undoes what onReceivedError did. It hides the error view, shows
        // the WebView again and loads url, the address loadArticle stored.
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                webView.loadUrl(url);
            }
        });
        // The popup is created empty here; setupMenuItems adds its three entries later, and their
        // order fixes the positions menuItemClickListener switches on.
        menuPopup = new TitlePopupWindow(this, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuPopup.showAt(v);
            }
        });
    }

    /** 初始化 WebView 的各项属性 */
    @SuppressLint("NewApi")
	private void initWebView() {
        webView = (WebView) findViewById(R.id.webView);
        webView.setVerticalScrollBarEnabled(false);
        progressBar = (ProgressBar) findViewById(R.id.article_progress);
        WebSettings settings = webView.getSettings();
        settings.setUseWideViewPort(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setJavaScriptEnabled(true);
        // The stock user agent is cut just before "Mobile" and the app tag is appended, so
        // "...Version/4.0 Mobile Safari/534.30" becomes "...Version/4.0 newsapp/1.0.0". When
        // "Mobile" is absent, a space is added first so the tag stays a separate token.
        String userAgent = webView.getSettings().getUserAgentString();
        // 平板等设备的 UA 中可能没有 "Mobile"
        int mobileIndex = userAgent.indexOf("Mobile");
        String appUserAgent = mobileIndex >= 0 ? userAgent.substring(0, mobileIndex) : userAgent + " ";
        appUserAgent += "newsapp/1.0.0";
        webView.getSettings().setUserAgentString(appUserAgent);
        // On API 16 and up, scripts in pages loaded from file URLs may not read other file URLs or
        // content from any origin.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowUniversalAccessFromFileURLs(false);
            settings.setAllowFileAccessFromFileURLs(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            webView.setWebChromeClient(new WebChromeClient() {

                @TargetApi(Build.VERSION_CODES.FROYO)
                @Override
                public boolean onConsoleMessage(ConsoleMessage consoleMessage) {

                    // Writes source, line and message as one debug line, for example "page.js:12:
                    // hello", and returning true marks the message as handled.
                    Log.d("NewsContentActivity", consoleMessage.sourceId() + ":" + consoleMessage.lineNumber() + ": " + consoleMessage.message());
                    return true;
                }
            });
        } else {
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                    Log.d("NewsContentActivity", sourceID + ":" + lineNumber + ": " + message);
                }
            });
            System.out.println("initWebView()要加载的URL：" + articles.get(currentIndex).getUrl());
        }
    }

    /**
     * 设置弹出式菜单。
     */
    private void setupMenuItems() {
        // Position 0 is refresh, 1 is comments and 2 is share, matching the cases in
        // menuItemClickListener.
        menuPopup.addItem(new ResourceDrawable(this, R.drawable.news_refresh_btn_bg));
        menuPopup.addItem(new ResourceDrawable(this, R.drawable.news_message_btn_bg));
        menuPopup.addItem(new ResourceDrawable(this, R.drawable.news_share_btn_bg));
        menuPopup.setOnItemClickListener(menuItemClickListener);
    }

    /**
     * Closes the popup first, then acts by position. Reload and comments both make the WebView
     * visible and hide the error view before loading, because after a load error the WebView is
     * INVISIBLE. Positions outside 0 to 2 do nothing.
     */
    AdapterView.OnItemClickListener menuItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            menuPopup.dismiss();
            switch(position) {
                case 0: // Reload
                    if (webView.getVisibility() == View.VISIBLE) {
                        webView.loadUrl(url);
                    } else {
                        if (errorView.getVisibility() == View.VISIBLE) {
                            errorView.setVisibility(View.GONE);
                        }
                        webView.setVisibility(View.VISIBLE);
                        webView.loadUrl(url);
                    }
                    break;
                case 1: // Goto comment
                    if (webView.getVisibility() == View.VISIBLE) {
                        // The comment address is the fixed prefix plus articleId, so id 42 loads
                        // ".../comment/42". This navigation joins the WebView history, so back
                        // returns to the article.
                        webView.loadUrl("http://www.news.example/comment/" + articleId);
                    } else {
                        if (errorView.getVisibility() == View.VISIBLE) {
                            errorView.setVisibility(View.GONE);
                        }
                        webView.setVisibility(View.VISIBLE);
                        webView.loadUrl("http://www.news.example/comment/" + articleId);
                    }
                    break;
                case 2: // Share
                    showShareDialog();
                    break;
            }
        }
    };
     
    /**
     *  带图片的分享对话框 
     */
    private void showShareDialog() {
        // Builds a dialog with four buttons: WeChat moments, WeChat friend, Weibo and cancel. Each
        // WeChat button sends a web page message with url, title and summary straight away. The
        // Weibo button only starts authorization, and the share itself is sent from
        // WeiboAuthListener once a valid token comes back.
        ShareDialog.Builder builder = new ShareDialog.Builder(this);
        builder.setFriendsButton("微信朋友圈", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int which) {
                Log.i("NewsContentActivity", "微信朋友圈");
                // 初始化一个WXWebpageObject，填写url
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = url;
                // 用WXWebpageObject对象初始化一个WXMediaMessage对象
                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = title;
                msg.description = summary;
                // Glide hands the bitmap to onResourceReady, which stores an 80x80 copy for this
                // scene; the check below uses the field's value at the moment it runs.
                Glide.with(NewsContentActivity.this).load(picUrl).asBitmap().into(
                        new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> anim) {
                                wxTimelineThumbBitmap = createThumbnail(resource, false);
                            }
                        });
                // With a thumbnail the bytes go into thumbData. Without one the message is sent
                // with no thumbnail, and the size and keys of the app bitmap cache are logged next
                // to picUrl.
                if (wxTimelineThumbBitmap != null) {
                    msg.thumbData = Util.bmpToByteArray(wxTimelineThumbBitmap, false);
                } else {
                    Log.w("SHARE", "Cannot load thumbnail from cache. [" + ShuiApp.getInstance().getBitmapCache().size() + "] : {" + picUrl + "}");
                    Iterator<String> iterator = ShuiApp.getInstance().getBitmapCache().snapshot().keySet().iterator();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        Log.w("SHARE", "\t url => " + key);
                    }
                }
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransactionId("webpage");
                req.message = msg;
                // The timeline scene posts to moments. The friend button below differs only in
                // using WXSceneSession and its own thumbnail field.
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                wxApi.sendReq(req);
                dialog.dismiss();
            }
        });
        builder.setFriendButton("微信好友", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int which) {
                Log.i("NewsContentActivity", "微信好友");
                // 初始化一个WXWebpageObject，填写url
                WXWebpageObject webpage = new WXWebpageObject(url);
                // 用WXWebpageObject对象初始化一个WXMediaMessage对象
                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = title;
                msg.description = summary;
                Glide.with(NewsContentActivity.this).load(picUrl).asBitmap().into(
                        new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> anim) {
                                wxSessionThumbBitmap = createThumbnail(resource, false);
                            }
                        });
                if (wxSessionThumbBitmap != null) {
                    msg.thumbData = Util.bmpToByteArray(wxSessionThumbBitmap, false);
                } else {
                    Log.w("SHARE", "Cannot load thumbnail from cache. [" + ShuiApp.getInstance().getBitmapCache().size() + "] : {" + picUrl + "}");
                    Iterator<String> iterator = ShuiApp.getInstance().getBitmapCache().snapshot().keySet().iterator();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        Log.w("SHARE", "\t url => " + key);
                    }
                }
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransactionId("webpage");
                req.message = msg;
                req.scene = SendMessageToWX.Req.WXSceneSession;
                wxApi.sendReq(req);
                dialog.dismiss();
            }
        });
        builder.setWeiboButton("新浪微博", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int which) {
               Log.i("NewsContentActivity", "新浪微博");
               // Starts authorization with a new WeiboAuthListener; any activity result this
               // screen receives later is passed on to ssoHandler in onActivityResult.
               ssoHandler.a(new WeiboAuthListener());
                dialog.dismiss();
            }
        });
        builder.setCancelButton("取消分享", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                Log.i("NewsContentActivity", "取消分享");
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Must run after readIntentExtras and initWebView. Loads the page and copies title, summary,
     * url, picture and id from the chosen source; each getter result has toString called on it, so
     * it must be non-null.
     */
    public void loadArticle() {
        // "Menus" reads articles at currentIndex, "ADINFO" reads adInfo. Any other value loads
        // nothing and leaves title, url and picUrl unset for reload and share.
        if (contentType.equals("Menus")) {
            webView.loadUrl(articles.get(currentIndex).getUrl());
            title = articles.get(currentIndex).getTitle().toString();
            summary = articles.get(currentIndex).getSummary().toString();
            url = articles.get(currentIndex).getUrl().toString();
            picUrl = articles.get(currentIndex).getPic().toString();
            articleId = articles.get(currentIndex).getId();
            System.out.println("NewsContentActivity-->onCreate" + picUrl);
        } else if (contentType.equals("ADINFO")) {
            webView.loadUrl(adInfo.getUrl());
            title = adInfo.getTitle().toString();
            summary = adInfo.getSummary().toString();
            url = adInfo.getUrl().toString();
            picUrl = adInfo.getPic().toString();
            articleId = adInfo.getId();
            System.out.println("NewsContentActivity-->onCreate" + picUrl);

        }
    }

    /**
     * A null savedInstanceState means a fresh start, so data comes from the intent extras;
     * otherwise it comes from the keys onSaveInstanceState wrote. A missing index defaults to 0,
     * while a missing list or ad leaves null. The intent is passed to weiboApi only on restore.
     */
    public void readIntentExtras(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            if (contentType.equals("Menus")) {
                menu = (Menu) getIntent().getSerializableExtra("article_activity_menu");
                articles = (ArrayList<Article>) getIntent().getSerializableExtra("article_activity_article_list");
                currentIndex = getIntent().getIntExtra("article_activity_current", 0);
            } else if (contentType.equals("ADINFO")) {
                adInfo = (ADInfo) getIntent().getSerializableExtra("ADInfo");
            }
        } else {
            if (contentType.equals("Menus")) {
                menu = (Menu) savedInstanceState.getSerializable("article_activity_menu");
                articles = (ArrayList<Article>) savedInstanceState.getSerializable("article_activity_article_list");
                currentIndex = savedInstanceState.getInt("article_activity_current", 0);
            } else if (contentType.equals("ADINFO")) {
                adInfo = (ADInfo) savedInstanceState.getSerializable("ADInfo");
            }
            weiboApi.a(getIntent(), this);
        }
    }

	@Override
	public void a(com.sina.weibo.sdk.a.a.c baseResponse) {
        // Chooses the toast from the value of baseResponse.b: 0 shows success, 1 shows canceled,
        // and 2 shows failed with baseResponse.c appended. Any other value shows nothing.
        switch (baseResponse.b) {
        case 0:
            Toast.makeText(this, R.string.toast_share_success, Toast.LENGTH_LONG).show();
            break;
        case 1:
            Toast.makeText(this, R.string.toast_share_canceled, Toast.LENGTH_LONG).show();
            break;
        case 2:
            Toast.makeText(this, getString(R.string.toast_share_failed) + "Error Message: " + baseResponse.c,
                    Toast.LENGTH_LONG).show();
            break;

		default:
			break;
        }
	}

    /**
     * Overrides settings from initWebView. Below API 19, image loading is switched off so images
     * wait until onPageFinished switches it back on. LOAD_CACHE_ELSE_NETWORK serves a cached copy
     * whenever one exists, even an expired one, and goes to the network only otherwise.
     */
    public void setupWebClients() {
        if ((Build.VERSION.SDK_INT) >= Build.VERSION_CODES.KITKAT) {
            webView.getSettings().setLoadsImagesAutomatically(true);
        } else {
            webView.getSettings().setLoadsImagesAutomatically(false);
        }
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setAllowFileAccess(true);
        settings.setBuiltInZoomControls(true);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                // Once turned on here the setting stays on for later pages in this WebView, since
                // nothing turns it off again.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            // The WebView is made INVISIBLE, not GONE, so it keeps its place in the layout. The
            // reload and comment menu items and the error view tap test for or undo exactly this
            // state.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // 在此显示页面错误
                view.setVisibility(View.INVISIBLE);
                errorView.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        // This replaces the chrome client set in initWebView, because a WebView keeps only one,
        // so from here on it drives the progress bar and no longer logs console messages.
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar hides. Any lower value shows it again if it is INVISIBLE and sets
                // its value, so the bar reappears on the next load.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.INVISIBLE);
                } else {
                    if (View.INVISIBLE == progressBar.getVisibility()) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
    }
    
    
    
    /**
     * Creates the WeChat API object and registers the app id with it. It then creates the Weibo
     * share object from its app key, the authorization info with the redirect address, and
     * ssoHandler built on that info. readIntentExtras, onNewIntent and the share dialog all use
     * these objects.
     */
    public void registerShareApis() {
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        // 将应用的appId注册到微信
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        // 微博
        weiboApi = l.a(this, "YOUR_WEIBO_APP_KEY");
        weiboApi.b();
        // 创建微博认证信息（Web 授权）
        authInfo = new a_2(this, "YOUR_WEIBO_APP_KEY", "http://www.news.example/client/weibo", null);
        // 创建微博 Web 授权接口类
        ssoHandler = new com.sina.weibo.sdk.b.a.a(this, authInfo);
    }
    
    
    
    
    /*
     * Weibo call Start
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed to ssoHandler only after registerShareApis has created it.
        if (ssoHandler != null) {
            ssoHandler.a(requestCode, resultCode, data);
        }
    }
	
	/**
	 * 处理分享回调
	 */
	@Override
	public void onResp(BaseResp resp) {
	}
	
	/**
	 * 处理微信的请求
	 */
	@Override
	public void onReq(BaseReq req) {
	}
    
    
    
    
    /**
     * 微博认证授权回调类。
     */
    public class WeiboAuthListener implements com.sina.weibo.sdk.b.c {
        @Override
        public void a(Bundle values) {
            // Sharing goes ahead only when both accessToken.a() and weiboApi.a() return true; if
            // only the second is false, nothing is shown.
            accessToken = b.a(values);
            if (accessToken.a()) {
                if (weiboApi.a()) {
                    // 1. 初始化微博的分享消息
                    com.sina.weibo.sdk.a.e textObject = new com.sina.weibo.sdk.a.e();
                    textObject.g = title + '/' + url;

                    // 2. 初始化从第三方到微博的消息请求
                    i multiMessage = new i();
                    multiMessage.a = textObject;
                    h request = new h();
                    // 用transaction唯一标识一个请求
                    request.a = String.valueOf(System.currentTimeMillis());
                    // The request carries a millisecond timestamp as its transaction and the
                    // message holding that text object, and it is sent together with this
                    // activity.
                    request.b = multiMessage;

                    // 3. 发送请求消息到微博，唤起微博分享界面
                    weiboApi.a(NewsContentActivity.this, request);
                }
            } else {
                // When the token is not accepted, the auth-failed toast is shown, with the
                // bundle's "code" value appended when it is present and non-empty.
                String code = values.getString("code");
                String message = getString(R.string.toast_auth_failed);
                if (!TextUtils.isEmpty(code)) {
                    message = message + "\nObtained the code: " + code;
                }
                Toast.makeText(NewsContentActivity.this, message, Toast.LENGTH_LONG).show();
            }
        }

        /**
         * The no-argument callback shows the auth-canceled toast, and the exception callback below
         * shows the exception's message.
         */
        @Override
        public void a() {
            Toast.makeText(NewsContentActivity.this, R.string.toast_auth_canceled, Toast.LENGTH_LONG).show();
        }

        @Override
        public void a(com.sina.weibo.sdk.d.c e) {
            Toast.makeText(NewsContentActivity.this, "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
/*
 * Weibo call Over
 */ 


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.news_content_activity);

        // Read with getSerializableExtra and cast to String, so the extra must be a String; every
        // later equals call on contentType needs it to be set.
        contentType = (String) getIntent().getSerializableExtra("news_content_activity");

        // Must run before readIntentExtras, which calls weiboApi when restoring from
        // savedInstanceState, and before onNewIntent can arrive.
        registerShareApis();

        // Only installs the pull handler; the handler touches webView on an actual pull, which
        // comes after initWebView has run.
        initPullToRefresh();
        readIntentExtras(savedInstanceState);
        // initViews creates menuPopup, so it must precede setupMenuItems; initWebView assigns
        // webView, so it must precede loadArticle and setupWebClients.
        initViews();
        setupMenuItems();
        initWebView();
        loadArticle();
        setupWebClients();
        getIntent().getStringExtra("send");
        if (savedInstanceState != null) {
            // readIntentExtras already makes this same call on restore, so with a saved state
            // weiboApi.a(getIntent(), this) runs twice.
            weiboApi.a(getIntent(), this);
        }
    }

    /**
     * Back first walks the WebView history, and with no history left it finishes the activity.
     * Every path except going back returns false, and super.onKeyDown is never called.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            webView.goBack();
            return true;
        }

        if(!webView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
        }

        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys that readIntentExtras reads back on restore.
        outState.putSerializable("article_activity_menu", menu);
        outState.putSerializable("article_activity_article_list", articles);
        outState.putInt("article_activity_current", currentIndex);
        outState.putSerializable("ADInfo", adInfo);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Forwards each new intent to weiboApi along with this activity as the callback.
        weiboApi.a(intent, this);
    }

    /**
     * onStart and onStop report when the screen becomes visible and when it stops being visible.
     * onResume and onPause start and stop tracking around each period in the foreground.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Analytics.reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Analytics.reportActivityStop(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.stopTracking(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.initTracking(this);
    }

}
