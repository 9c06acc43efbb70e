/*
 * Shows a web page whose address comes from the "SourceUrl" intent extra, with a close button, a
 * popup menu for refreshing and sharing, and pull-to-refresh. The WebViewClient callbacks keep
 * currentUrl pointing at the page last shown or last failed, and the WebChromeClient callbacks
 * fill in title and drive the progress bar. Refresh, both WeChat shares and the Weibo text all
 * read those two fields. onCreate must run initShareSdk before any share, and initViews before
 * initMenu, because the menu items go into the popup that initViews creates. Weibo sharing starts
 * by handing a new AuthListener to ssoHandler, and onActivityResult and onNewIntent forward
 * incoming results to ssoHandler and weiboApi.
 */
package org.pelritra.news.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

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

public class CasesContentActivity extends Activity implements e.a,
		IWXAPIEventHandler {

	/**
	 * Log tag used only by onPageFinished.
	 */
	private String tag = "CasesContentActivity";
	/**
	 * Address read by refresh, both WeChat shares and the Weibo text. It is null until the first
	 * page finishes or fails, so a share made before then carries null.
	 */
	private String currentUrl;

	/**
	 * Created during construction on the main thread, so Runnables posted to it run on the UI
	 * thread.
	 */
	private Handler handler = new Handler();

	private WebView webView;
	private ProgressBar progressBar;

	private f weiboApi;
	private a_2 authInfo;
	private b accessToken;
	private com.sina.weibo.sdk.b.a.a ssoHandler;

	private IWXAPI wxApi;

	private Button closeButton;
	private ImageButton menuButton;

	private TextView titleText;

	private TitlePopupWindow menuPopup;

	/**
	 * Page title set by onReceivedTitle and used as the share title and in the Weibo text. It is
	 * null until the page reports a title.
	 */
	private String title;

	/**
	 * Suffix of the bitmap-cache key for the share thumbnail; both WeChat handlers prepend
	 * "#W0#H0" to it.
	 */
	private String imageUrl;

	private LinearLayout errorLayout;

	/**
	 * Appends the current time in milliseconds to type. For example, "webpage" at 12345 ms gives
	 * "webpage12345", and a null type gives just "12345".
	 */
	private String buildTransactionId(final String type) {
		return type == null ? String.valueOf(System.currentTimeMillis())
				: (type + System.currentTimeMillis());
	}

	/**
	 * Binds the close and menu buttons and creates menuPopup. This must run before initMenu, which
	 * adds items to menuPopup.
	 */
	private void initViews() {
		closeButton = (Button) findViewById(R.id.cases_content_close_btn);
		menuButton = (ImageButton) findViewById(R.id.cases_content_menu_btn);
		menuPopup = new TitlePopupWindow(this, ListPopupWindow.WRAP_CONTENT,
				ListPopupWindow.WRAP_CONTENT);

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

	/**
	 * The order of the two addItem calls sets the positions that menuItemClickListener switches
	 * on: refresh is 0 and share is 1.
	 */
	private void initMenu() {

		menuPopup.addItem(new ResourceDrawable(this,
				R.drawable.news_refresh_btn_bg));
		menuPopup.addItem(new ResourceDrawable(this,
				R.drawable.news_share_btn_bg));

		menuPopup.setOnItemClickListener(menuItemClickListener);

	}

	/**
	 * Created with the activity, but it reads webView, errorLayout and currentUrl only when an
	 * item is clicked, by which time onCreate has set them.
	 */
	AdapterView.OnItemClickListener menuItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The popup closes before any item is handled, including unknown positions.
			menuPopup.dismiss();
			switch (position) {

			case 0:
				// currentUrl is the last page that finished in view, or the page that failed, so
				// refresh reloads that, not the intent's original URL.
				if (webView.getVisibility() == View.VISIBLE) {
					webView.loadUrl(currentUrl);
				} else {
					// Reached after onReceivedError has hidden the WebView. The error panel is
					// hidden and the view is shown again before currentUrl is retried, so a
					// successful reload is visible and its onPageFinished updates currentUrl.
					if (errorLayout.getVisibility() == View.VISIBLE) {
						errorLayout.setVisibility(View.GONE);
					}
					webView.setVisibility(View.VISIBLE);
					webView.loadUrl(currentUrl);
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

	/**
	 * Builds a four-button dialog. Both WeChat buttons send the same webpage message (currentUrl,
	 * title, and a cached thumbnail if one is present). The Weibo button hands off to
	 * AuthListener, and the cancel button only dismisses the dialog.
	 */
	private void showShareDialog() {
		ShareDialog.Builder shareDialogBuilder = new ShareDialog.Builder(this);
		shareDialogBuilder.setFriendsButton("微信朋友圈",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int button) {
						WXWebpageObject wxWebpage = new WXWebpageObject();
						wxWebpage.webpageUrl = currentUrl;

						WXMediaMessage wxMediaMessage = new WXMediaMessage(
								wxWebpage);
						wxMediaMessage.title = title;
						wxMediaMessage.description = "share_description";
						// The thumbnail comes only from the app's bitmap cache. On a miss, the
						// message is sent without thumbData.
						Bitmap bitmap = ShuiApp
								.getInstance()
								.getBitmapCache()
								.get("#W0#H0"
										+ imageUrl);
						if (bitmap != null) {
							wxMediaMessage.thumbData = Util.bmpToByteArray(
									bitmap, true);
						} else {
							// On a cache miss, logs the cache size and the looked-up imageUrl,
							// then each key in a snapshot of the cache.
							Log.w("SHARE",
									"Cannot load thumbnail from cache. ["
											+ ShuiApp.getInstance().getBitmapCache().size() + "] : {"
											+ imageUrl + "}");
							Iterator<String> iterator = ShuiApp.getInstance().getBitmapCache().snapshot()
									.keySet().iterator();
							while (iterator.hasNext()) {
								Log.w("SHARE", "\t url => " + iterator.next());
							}
						}

						SendMessageToWX.Req req = new SendMessageToWX.Req();
						req.transaction = buildTransactionId("webpage");
						req.message = wxMediaMessage;
						req.scene = SendMessageToWX.Req.WXSceneTimeline;
						wxApi.sendReq(req);
						dialog.dismiss();
					}
				});
		shareDialogBuilder.setFriendButton("微信好友",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int button) {
						WXWebpageObject wxWebpage = new WXWebpageObject(
								currentUrl);
						WXMediaMessage wxMediaMessage = new WXMediaMessage(
								wxWebpage);
						wxMediaMessage.title = title;
						wxMediaMessage.description = "share_description";
						Bitmap bitmap = ShuiApp
								.getInstance()
								.getBitmapCache()
								.get("#W0#H0"
										+ imageUrl);
						if (bitmap != null) {
							wxMediaMessage.thumbData = Util.bmpToByteArray(
									bitmap, true);
						} else {
							Log.w("SHARE",
									"Cannot load thumbnail from cache. ["
											+ ShuiApp.getInstance().getBitmapCache().size() + "] : {"
											+ imageUrl + "}");
							Iterator<String> iterator = ShuiApp.getInstance().getBitmapCache().snapshot()
									.keySet().iterator();
							while (iterator.hasNext()) {
								Log.w("SHARE", "\t url => " + iterator.next());
							}
						}
						SendMessageToWX.Req req = new SendMessageToWX.Req();
						req.transaction = buildTransactionId("webpage");
						req.message = wxMediaMessage;
						// This is the only difference from the button above: the session scene is
						// used instead of the timeline scene.
						req.scene = SendMessageToWX.Req.WXSceneSession;
						wxApi.sendReq(req);
						dialog.dismiss();
					}
				});
		shareDialogBuilder.setWeiboButton("新浪微博",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int button) {
						// The Weibo text is built and sent only inside AuthListener, so nothing is
						// posted directly from this click.
						ssoHandler.a(new AuthListener());
						dialog.dismiss();
					}
				});
		shareDialogBuilder.setCancelButton("取消分享",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int button) {
						dialog.dismiss();
					}
				});

		ShareDialog shareDialog = shareDialogBuilder.create();
		shareDialog.show();
	}

	/**
	 * A pull is allowed only when the content is scrolled to its top.
	 */
	private void initPullRefresh() {

		final PtrClassicFrameLayout frameLayout = (PtrClassicFrameLayout) findViewById(R.id.fragment_rotate_header_with_text_view_frame);
		frameLayout.setLastUpdateTimeRelateObject(this);
		frameLayout.setPtrHandler(new PtrDefaultHandler() {

			@Override
			public void onRefreshBegin(final PtrFrameLayout frame) {

				// After a 1500 ms delay, calls reload and ends the pull animation in the same
				// step.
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
				// canScrollVertically(-1) is true while the content can still scroll up, so
				// negating it limits pulls to the top of the page.
				return !content.canScrollVertically(-1);
			}

		});

	}

	/**
	 * Finds the views, enables JavaScript, file access and zoom, and loads the "SourceUrl" extra.
	 * It then installs the clients that track currentUrl, the error panel, the progress bar and
	 * the title.
	 */
	private void initWebView() {
		errorLayout = (LinearLayout) findViewById(R.id.error_messag);
		progressBar = (ProgressBar) findViewById(R.id.article_progress);
		titleText = (TextView) findViewById(R.id.cases_content_view);
		webView = (WebView) findViewById(R.id.webView);
		webView.setVerticalScrollBarEnabled(false);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(true);

		Intent intent = getIntent();
		String url = intent.getStringExtra("SourceUrl");

		webView.loadUrl(url);

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				Log.i(tag, url);
				// The blank page that replaces a failed one finishes while the view is hidden.
				if (view.getVisibility() == View.VISIBLE)
					currentUrl = url;
				// Whenever a finished page finds automatic image loading switched off, it switches
				// it back on.
				if (!view.getSettings().getLoadsImagesAutomatically()) {
					view.getSettings().setLoadsImagesAutomatically(true);
				}
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// INVISIBLE rather than GONE keeps the view's layout space. The refresh item
				// treats any state other than VISIBLE as the error state.
				view.setVisibility(View.INVISIBLE);
				// Replaces the WebView's own error page with an empty document while the error
				// panel is shown.
				view.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
				errorLayout.setVisibility(View.VISIBLE);
				// Set after the blank load so that refresh retries the failing address. For
				// example, a failure on page B leaves currentUrl at B, not at the page shown
				// before it.
				currentUrl = failingUrl;
			};

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loads every link in this same WebView and returns true to mark the load as
				// handled, so navigation stays inside the activity.
				view.loadUrl(url);
				return true;
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, final int newProgress) {
				// Posting to handler moves the progress-bar changes onto the UI thread.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (progressBar.getVisibility() == View.GONE) {
							progressBar.setVisibility(View.VISIBLE);
						}
						progressBar.setProgress(newProgress);
						progressBar.postInvalidate();
						// For example, progress 30 shows the bar at 30; progress 100 sets 100 and
						// then hides the bar until the next load reports progress.
						if (newProgress == 100) {
							progressBar.setVisibility(View.GONE);
						}
					}
				});
			}

			/**
			 * Here we can get the webpage title.
			 */
			@Override
			public void onReceivedTitle(WebView view, String title) {
				// The activity field is updated, not just the parameter, so later shares see the
				// newest title.
				CasesContentActivity.this.title = title;
				titleText.setText(CasesContentActivity.this.title);
				super.onReceivedTitle(view, title);
			}
		});
	}

	/**
	 * Creates and registers the objects that the share dialog, onActivityResult, onNewIntent and
	 * AuthListener rely on. onCreate calls this first so they exist before any of those can run.
	 */
	public void initShareSdk() {

		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", true);
		wxApi.registerApp("YOUR_WEIXIN_APP_ID");

		weiboApi = l.a(this, "YOUR_WEIBO_APP_KEY");
		weiboApi.b();

		authInfo = new a_2(this, "YOUR_WEIBO_APP_KEY",
				"http://app.example/client/weibo", null);
		ssoHandler = new com.sina.weibo.sdk.b.a.a(this,
				authInfo);
	}

	@Override
	public void a(com.sina.weibo.sdk.a.a.c baseResponse) {
		// Maps the response's b value to a toast: 0 shows success, 1 shows canceled, and 2 shows
		// failed with c appended. Any other value shows nothing.
		switch (baseResponse.b) {
		case 0:
			Toast.makeText(this, R.string.toast_share_success,
					Toast.LENGTH_LONG).show();
			break;
		case 1:
			Toast.makeText(this, R.string.toast_share_canceled,
					Toast.LENGTH_LONG).show();
			break;
		case 2:
			Toast.makeText(this, getString(R.string.toast_share_failed)
					+ "Error Message: " + baseResponse.c, Toast.LENGTH_LONG)
					.show();
			break;
		}
	}

	@Override
	public void onReq(BaseReq baseReq) {

	}

	@Override
	public void onResp(BaseResp baseResp) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 关键代码，sso 回调
		if (ssoHandler != null) {
			ssoHandler.a(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cases_content_activity);

		initShareSdk();
		initPullRefresh();
		// Loads the intent's URL immediately, and also sets webView and errorLayout, which the
		// refresh item reads.
		initWebView();
		initViews();
		initMenu();

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Passes the redelivered intent to weiboApi together with this activity, which implements
		// e.a through the a(...) method above.
		weiboApi.a(intent, this);
	}

	/**
	 * Listener that the Weibo share button gives to ssoHandler. Each of its three callbacks either
	 * sends the text or shows a toast.
	 */
	public class AuthListener implements com.sina.weibo.sdk.b.c {
		@Override
		public void a(Bundle values) {
			// The text is sent only when both accessToken.a() and weiboApi.a() return true. When
			// accessToken.a() is false, a toast from toast_auth_failed is shown, with a non-empty
			// "code" value appended.
			accessToken = b.a(values);
			if (accessToken.a()) {

				// When this returns false, nothing is sent and no toast is shown.
				if (weiboApi.a()) {
					com.sina.weibo.sdk.a.e textObject = new com.sina.weibo.sdk.a.e();
					// Joins title and currentUrl with a slash. For example, title "Case A" and
					// currentUrl "u" give "Case A/u"; a missing title appears as "null".
					textObject.g = title + "/" + currentUrl;

					i weiboMessage = new i();
					weiboMessage.a = textObject;
					h request = new h();
					request.a = String.valueOf(System.currentTimeMillis());
					request.b = weiboMessage;
					weiboApi.a(CasesContentActivity.this, request);
				}
			} else {
				String code = values.getString("code");
				String message = getString(R.string.toast_auth_failed);
				if (!TextUtils.isEmpty(code)) {
					message = message + "\nObtained the code: " + code;
				}
				Toast.makeText(CasesContentActivity.this, message,
						Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void a() {
			Toast.makeText(CasesContentActivity.this,
					R.string.toast_auth_canceled, Toast.LENGTH_LONG).show();
		}

		@Override
		public void a(com.sina.weibo.sdk.d.c e) {

			Toast.makeText(CasesContentActivity.this,
					"Auth exception : " + e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}
	}
}
