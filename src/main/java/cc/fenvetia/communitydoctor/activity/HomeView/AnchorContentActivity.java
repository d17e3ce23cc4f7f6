/*
 * Shows a web page whose address comes from the launching Intent's "url" extra, with the title
 * text cleared and the right title control hidden. A LoadingDialog is shown as loading starts and
 * dismissed from the WebViewClient's onPageFinished callback, and onDestroy releases it.
 */
package cc.fenvetia.communitydoctor.activity.HomeView;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cc.fenvetia.communitydoctor.CustomUi.LoadingDialog;
import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.activity.BaseActivity;

public class AnchorContentActivity extends BaseActivity {

    private LoadingDialog progressDialog;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anchor_content);
        initTitleBar();
        initWebView();
    }

    private void initTitleBar() {
        if (titleBar != null) {
            TextView midTitle = (TextView) findView(R.id.tv_midtitle);
            midTitle.setText("");

            TextView rightIcon = (TextView) findView(R.id.iv_rightitle);
            rightIcon.setVisibility(View.GONE);
        }
    }

    private void initWebView() {
        // Null when the extra is absent; the value is handed to loadUrl unchanged.
        String root_url = getIntent().getStringExtra("url");
        webView = (WebView) findView(R.id.webview);
        webView.loadUrl(root_url);

        progressDialog = new LoadingDialog(this);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs for every page that finishes, including links followed through
                // shouldOverrideUrlLoading, not only the first page.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads each followed link in this same WebView and returns true, so the link is
                // not handed to another app.
                view.loadUrl(url);
                return true;
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressDialog != null) {
            progressDialog.release();
        }
    }
}
