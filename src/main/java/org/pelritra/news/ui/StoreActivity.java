/*
 * Shows a shop page in a WebView with pull-to-refresh, a two-item popup menu for reloading and
 * sharing, and sharing to WeChat and Weibo. onCreate runs the steps in order: initSdks creates the
 * share clients first; initWebView then loads the fixed home URL and installs the clients that
 * record the current URL and the page title; finally initMenuButton and initPopupMenu build the
 * menu. Those two recorded values supply the text of the shares. The back key walks the WebView
 * history and, once that is exhausted, needs a second press within 2 s to exit the process.
 */
package org.pelritra.news.ui;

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
import android.widget.ProgressBar;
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

import java.util.Iterator;

import org.pelritra.news.R;
import org.pelritra.news.share.ShareDialog;
import org.pelritra.news.tools.ResourceDrawable;
import org.pelritra.news.tools.ShuiApp;
import org.pelritra.news.view.TitlePopupWindow;

public class StoreActivity extends Activity implements
		e.a, IWXAPIEventHandler {
	private WebView webView;
	private TextView titleView;
	/**
	 * Set by onReceivedTitle and used as the share title; it stays null until a page reports a
	 * title.
	 */
	private String pageTitle;
	/**
	 * Set only in onPageFinished, so the reload item and the Weibo text see null before the first
	 * page finishes.
	 */
	private String currentPageUrl;
	private String logTag = "CasesContentActivity";

	// 弹出菜单

	private ImageButton menuButton;
	private TitlePopupWindow popupMenu;

	/**
	 * Positions follow the order of the addItem calls in initPopupMenu: 0 reloads the current
	 * page, but only while the WebView is visible, and 1 opens the share dialog. Any other
	 * position just dismisses the menu.
	 */
	AdapterView.OnItemClickListener menuItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			popupMenu.dismiss();
			switch (position) {
			case 0:
				if (webView.getVisibility() == View.VISIBLE) {
					webView.loadUrl(currentPageUrl);
				}
				break;
			case 1:
				showShareDialog();
				break;
			}
		}
	};

	// 向微信注册
	private IWXAPI wxApi;
	// 向微博注册
	private f weiboShareHandler;

	private a_2 weiboAuthInfo;
	private com.sina.weibo.sdk.b.a.a weiboSsoHandler;
	private b weiboToken;

	/**
	 * shareUrl is set only by the timeline button. shareThumbnail is filled later by that button's
	 * Glide target and read by the session button.
	 */
	private String shareUrl;
	private Bitmap shareThumbnail;

	/**
	 * Scales every bitmap to 80x80 whatever its shape. For example, a 400x200 source gets factors
	 * 0.2 and 0.4, both giving 80 px. The source is recycled only when recycle is true.
	 */
	public static Bitmap scaleBitmap(final Bitmap src, boolean recycle) {
		int max = 80;
		int srcWidth = src.getWidth();
		int srcHeight = src.getHeight();

		float scaleWidth = (float) max / srcWidth;
		float scaleHeight = (float) max / srcHeight;

		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);

		Bitmap ret = Bitmap.createBitmap(src, 0, 0, srcWidth, srcHeight,
				matrix, true);
		if (recycle) {
			src.recycle();
		}
		return ret;
	}

	/**
	 * Builds the type followed by the current milliseconds; a null type gives the digits alone.
	 */
	private String buildTransactionId(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * The Bundle override stores b.a(values) in weiboToken. When both checks pass, it posts a text
	 * message with a millisecond-based id. Otherwise it shows the auth-failure toast, adding the
	 * code value if one is present. The other two overrides only show toasts.
	 */
	public class ShareAuthListener implements com.sina.weibo.sdk.b.c {

		@Override
		public void a() {
			Toast.makeText(StoreActivity.this,
					R.string.toast_auth_canceled, Toast.LENGTH_LONG).show();
		}

		@Override
		public void a(Bundle values) {
			weiboToken = b.a(values);
			if (weiboToken.a()) {
				if (weiboShareHandler.a()) {
					com.sina.weibo.sdk.a.e textObject = new com.sina.weibo.sdk.a.e();
					textObject
							.g = (pageTitle + "/" + currentPageUrl);
					i weiboMessage = new i();
					weiboMessage.a = textObject;
					h request = new h();
					request.a = String.valueOf(System
							.currentTimeMillis());
					request.b = weiboMessage;
					weiboShareHandler.a(StoreActivity.this, request);
				}
			} else {
				String code = values.getString("code");
				String message = getString(R.string.toast_auth_failed);
				if (!TextUtils.isEmpty(code)) {
					message = message + "\nObtained the code: " + code;
				}
				Toast.makeText(StoreActivity.this, message,
						Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void a(com.sina.weibo.sdk.d.c exception) {
			Toast.makeText(StoreActivity.this,
					"Auth exception : " + exception.getMessage(),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * popupMenu is created here, so initPopupMenu must run after this method, as it does in
	 * onCreate.
	 */
	private void initMenuButton() {
		menuButton = (ImageButton) findViewById(R.id.cases_content_menu_btn);
		popupMenu = new TitlePopupWindow(this, android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		menuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				popupMenu.showAt(view);
			}
		});
	}

	private void initPopupMenu() {
		popupMenu.addItem(new ResourceDrawable(this,
				R.drawable.news_refresh_btn_bg));
		popupMenu.addItem(new ResourceDrawable(this,
				R.drawable.news_share_btn_bg));
		popupMenu.setOnItemClickListener(menuItemClickListener);
	}

	private void showShareDialog() {
		final ShareDialog.Builder builder = new ShareDialog.Builder(this);
		// Shares homeUrl rather than the page currently shown. The Glide load runs asynchronously;
		// this message's thumbnail comes only from the app bitmap cache under the "#W0#H0" + URL
		// key. When that entry is missing, every cached key is logged and the message is sent
		// without a thumbnail.
		builder.setFriendsButton("微信朋友圈",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						WXWebpageObject webpage = new WXWebpageObject();
						webpage.webpageUrl = homeUrl;
						WXMediaMessage msg = new WXMediaMessage(webpage);
						msg.title = pageTitle;
						
						msg.description=getResources().getString(R.string.store_description);
						

						shareUrl = "http://www.portal.example/images/v3/app.jpg";
						Glide.with(StoreActivity.this)
								.load(shareUrl)
								.asBitmap()
								.into(new SimpleTarget<Bitmap>() {
									@Override
									public void onResourceReady(Bitmap loadedImage,
											GlideAnimation<? super Bitmap> anim) {
										shareThumbnail = scaleBitmap(loadedImage, false);
									}
								});
						// This local variable hides the field of the same name, so the bitmap the
						// Glide target stores is not read here.
						Bitmap shareThumbnail = ShuiApp.getInstance().getBitmapCache()
								.get("#W0#H0" + shareUrl);
						if (shareThumbnail != null) {
							msg.thumbData = Util.bmpToByteArray(shareThumbnail,
									true);
						} else {
							Log.w("SHARE", "Cannot load thumbnail from cache. ["
									+ ShuiApp.getInstance().getBitmapCache().size() + "] : {"
									+ shareUrl + "}");
							Iterator<String> iterator = ShuiApp.getInstance().getBitmapCache()
									.snapshot().keySet().iterator();
							while (iterator.hasNext()) {
								Log.w("SHARE", "\t url => " + iterator.next());
							}
						}

						SendMessageToWX.Req req = new SendMessageToWX.Req();
						req.transaction = buildTransactionId("webpage");
						req.message = msg;
						// The timeline scene, whereas the second button sends with WXSceneSession.
						req.scene = SendMessageToWX.Req.WXSceneTimeline;
						wxApi.sendReq(req);

						dialog.dismiss();
					}
				});
		builder.setFriendButton("微信好友",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						WXWebpageObject webpage = new WXWebpageObject(homeUrl);
						WXMediaMessage msg = new WXMediaMessage(webpage);
						msg.title = pageTitle;
						
						msg.description=getResources().getString(R.string.store_description);
					
						// The field is null until the Glide target in the timeline handler has
						// fired in this instance. Until then this message carries no thumbnail,
						// and the log shows shareUrl as null if no timeline share has run.
						if (shareThumbnail != null) {
							msg.thumbData = Util.bmpToByteArray(shareThumbnail,
									false);
						} else {
							Log.w("SHARE", "Cannot load thumbnail from cache. ["
									+ ShuiApp.getInstance().getBitmapCache().size() + "] : {"
									+ shareUrl + "}");
							Iterator<String> iterator = ShuiApp.getInstance().getBitmapCache()
									.snapshot().keySet().iterator();
							while (iterator.hasNext()) {
								Log.w("SHARE", "\t url => " + iterator.next());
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
		builder.setWeiboButton("新浪微博",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Posting happens later, inside the ShareAuthListener callbacks and not
						// here.
						weiboSsoHandler.a(new ShareAuthListener());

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

	/**
	 * A pull is allowed only when the content cannot scroll further up, that is, when it is at the
	 * top. The reload runs 1500 ms after the pull, and the header is released right after that.
	 */
	private void initPullToRefresh() {
		final PtrClassicFrameLayout frame = (PtrClassicFrameLayout) findViewById(R.id.fragment_rotate_header_with_text_view_frame);
		frame.setLastUpdateTimeRelateObject(this);
		frame.setPtrHandler(new PtrDefaultHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout ptrFrame) {
				ptrFrame.postDelayed(new Runnable() {
					@Override
					public void run() {
						webView.reload();
						frame.refreshComplete();
					}
				}, 1500);
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout ptrFrame, View content, View header) {
				return !content.canScrollVertically(-1);
			}
		});
	}

	private void initWebView() {
		final ProgressBar pb = (ProgressBar) findViewById(R.id.article_progress);

		titleView = (TextView) findViewById(R.id.cases_content_view);
		webView = (WebView) findViewById(R.id.webView01);
		webView.setVerticalScrollBarEnabled(false);
		configureWebSettings();
		loadHomeUrl();
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// At 100 the bar is hidden; any lower value makes it visible again and updates it,
				// so each new load shows progress again.
				if (progress == 100) {
					pb.setVisibility(View.INVISIBLE);
				} else {
					if (View.INVISIBLE == pb.getVisibility()) {
						pb.setVisibility(View.VISIBLE);
					}
					pb.setProgress(progress);
				}
				super.onProgressChanged(view, progress);
			}

			@Override
			public void onReceivedTitle(WebView view, final String title) {
				pageTitle = title;
				// The header always shows fixed text; the page's own title is kept only for
				// sharing.
				titleView.setText("门店");
				super.onReceivedTitle(view, title);
			}
		});
	}

	private String homeUrl;

	/**
	 * shouldOverrideUrlLoading loads every link inside this same WebView and returns true, so
	 * navigation never leaves the activity and builds the history the back key walks.
	 */
	private void loadHomeUrl() {
		homeUrl = "http://www.portal-shop.example/shop/?wap=1";
		webView.loadUrl(homeUrl);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				Log.i(logTag, url);
				currentPageUrl = url;
				super.onPageFinished(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;

			}
		});
	}

	private void configureWebSettings() {
		WebSettings ws = webView.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setJavaScriptCanOpenWindowsAutomatically(true);
		// Cached copies are used whenever present, even if expired; only a missing cache entry
		// goes to the network.
		ws.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		ws.setAllowFileAccess(false);
		webView.getSettings().setNeedInitialFocus(false);
		ws.setBuiltInZoomControls(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_activity);
		initSdks();
		initPullToRefresh();
		initWebView();
		initMenuButton();
		initPopupMenu();
	}

	private long lastBackPressTime = 0;

	/**
	 * For example: a press with no history shows a toast and records the time; a second press
	 * within 2000 ms finishes and exits the process; a press 2500 ms later shows the toast again.
	 * Keys other than back go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			webView.goBack();
		} else if (!webView.canGoBack() && (keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)
				&& (System.currentTimeMillis() - lastBackPressTime) > 2000) {
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			lastBackPressTime = System.currentTimeMillis();
		} else {
			finish();
			System.exit(0);
		}
		return true;
	}

	/**
	 * Must run before the share dialog, onActivityResult or onNewIntent use these clients;
	 * onCreate calls it first.
	 */
	public void initSdks() {
		wxApi = WXAPIFactory.createWXAPI(StoreActivity.this,
				"YOUR_WECHAT_APP_ID", true);
		wxApi.registerApp("YOUR_WECHAT_APP_ID");

		weiboShareHandler = l.a(this,
				"YOUR_WEIBO_APP_KEY");
		weiboShareHandler.b();
		weiboAuthInfo = new a_2(this,
				"YOUR_WEIBO_APP_KEY",
				"http://www.portal.example/client/weibo", null);
		weiboSsoHandler = new com.sina.weibo.sdk.b.a.a(this, weiboAuthInfo);
	}

	/**
	 * Maps field b to a toast: 0 success, 1 canceled, 2 failed with c appended. Any other value
	 * shows nothing.
	 */
	@Override
	public void a(com.sina.weibo.sdk.a.a.c baseResp) {

		switch (baseResp.b) {
		case 0:
			Toast.makeText(StoreActivity.this,
					R.string.toast_share_success, Toast.LENGTH_LONG).show();
			break;
		case 1:
			Toast.makeText(StoreActivity.this,
					R.string.toast_share_canceled, Toast.LENGTH_LONG).show();
			break;
		case 2:
			Toast.makeText(
					StoreActivity.this,
					getString(R.string.toast_share_failed)
							+ "Error Message: " + baseResp.c,
					Toast.LENGTH_LONG).show();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The null check covers results that arrive before initSdks has run.
		if (weiboSsoHandler != null) {
			weiboSsoHandler.a(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Passes this activity as the e.a listener, so the response is delivered to a(c) above.
		weiboShareHandler.a(intent, this);
	}

	/**
	 * Both WeChat callbacks are empty, so WeChat share results produce no feedback here.
	 */
	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
	}
}
