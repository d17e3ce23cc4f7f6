/*
 * Shows the user agreement by loading an HTML page bundled in the app's assets into a WebView, and
 * sets the title bar text.
 */
package cc.fenvetia.communitydoctor.activity.RegisterView;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.activity.BaseActivity;

public class UserProtocalActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_protocal);
        WebView webView = (WebView) findView(R.id.webview);
        webView.loadUrl("file:///android_asset/1.html");
        initTitleBar();
    }

    private void initTitleBar() {
        // titleBar comes from BaseActivity and may be absent, so the title is set only when it
        // exists.
        if (titleBar != null) {
            ((TextView) titleBar.findViewById(R.id.tv_midtitle)).setText("社区医生");
            ((TextView) titleBar.findViewById(R.id.iv_rightitle)).setVisibility(View.INVISIBLE);
        }
    }
}
