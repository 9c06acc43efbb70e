/*
 * Shows a web page in a WebView inside a pull-to-refresh frame and swaps in an error view when
 * loading fails. setupPullToRefresh runs before setupWebView, but its handler only touches the
 * webView and errorView fields when a refresh runs, after setupWebView has assigned them. Links
 * tapped in the page open in CasesContentActivity instead of the WebView. Back walks the page
 * history, and then a second press within two seconds ends the process.
 */
package org.pelritra.news.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import org.pelritra.news.R;

public class CasesActivity extends Activity {
    private WebView webView;
    private LinearLayout errorView;
    /**
     * Time of the last back press that showed the exit prompt; starting at 0 makes the first such
     * press always show it.
     */
    private long lastBackPressTime = 0;
    private TextView titleView;

    /**
     * 下拉刷新
     */
    private void setupPullToRefresh() {
        final PtrClassicFrameLayout frame = (PtrClassicFrameLayout) this.findViewById(R.id.fragment_rotate_header_with_text_view_frame);

        frame.setLastUpdateTimeRelateObject(this);

        frame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(final PtrFrameLayout ptrFrame) {
                // The reload starts after 1500 ms and refreshComplete follows right after, so the
                // header closes when loading begins, not when the page finishes.
                ptrFrame.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // After an error the view holds blank data, so the page is loaded again
                        if (webView.getVisibility() != View.VISIBLE) {
                            errorView.setVisibility(View.GONE);
                            webView.setVisibility(View.VISIBLE);
                            webView.loadUrl("http://www.cases.example");
                        } else {
                            webView.reload();
                        }
                        frame.refreshComplete();
                    }
                }, 1500);
            }

            @Override
            public boolean checkCanDoRefresh(final PtrFrameLayout ptrFrame, final View content, final View header) {
                // A refresh is allowed only when the content can't scroll further up, that is,
                // when it is at its top.
                return !content.canScrollVertically(-1);
            }
        });
    }

    private void setupWebView() {
        errorView = (LinearLayout) findViewById(R.id.error_messag);
        titleView = (TextView) findViewById(R.id.cases_content_view);

        webView = (WebView) findViewById(R.id.webView01);
        webView.setVerticalScrollBarEnabled(false);
        // Before KitKat, images wait until onPageFinished turns loading back on, so the text
        // appears first; from KitKat on, images load with the page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.getSettings().setLoadsImagesAutomatically(true);
        } else {
            webView.getSettings().setLoadsImagesAutomatically(false);
        }
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Uses a cached copy whenever one exists, even a stale one, and goes to the network only
        // otherwise.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(true);
        webView.loadUrl("http://www.cases.example");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(final WebView view, final String url) {
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
            }

            @Override
            public void onReceivedError(final WebView view, final int errorCode, final String description,
                                        final String failingUrl) {

                super.onReceivedError(view, errorCode, description, failingUrl);
                // Hides the WebView and blanks it before showing the error view; the refresh
                // handler checks this visibility to decide to load the URL again.
                view.setVisibility(View.INVISIBLE);
                view.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                errorView.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                // Every navigation request is handed to CasesContentActivity with the URL as the
                // SourceUrl extra; returning true keeps the WebView on the current page.
                Intent intent = new Intent(CasesActivity.this, CasesContentActivity.class);
                intent.putExtra("SourceUrl", url);
                startActivityForResult(intent, 0);
                return true;
            }
        });
        webView.setWebChromeClient( new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The page's own title is ignored and a fixed heading is shown.
                titleView.setText("案例");
                super.onReceivedTitle(view, title);
            }
        });
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cases_activity);

        setupPullToRefresh();
        setupWebView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView history. At the start of the history, a press more than
        // 2000 ms after the last prompt shows the prompt again, and a closer press exits. For
        // example, presses at 10000 and 11500 exit, while presses at 10000 and 13000 prompt twice.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack() && event.getAction() == KeyEvent.ACTION_DOWN) {
            webView.goBack(); // goBack()表示返回WebView的上一页面
        } else if (!webView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
                && System.currentTimeMillis() - lastBackPressTime > 2000) {
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            // finish is followed by System.exit(0), so the whole process ends, not just this
            // activity.
            System.exit(0);
        } else {
            // Keys other than back keep their default handling
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

}
