/*
 * Shows the service agreement from a bundled HTML asset in a WebView, under a title bar headed
 * "社区医生".
 */
package cc.fenvetia.communitydoctor.activity.SuggestionsView;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cc.fenvetia.communitydoctor.R;
import cc.fenvetia.communitydoctor.activity.BaseActivity;

public class ServiceProtocolActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_protocol);
		WebView webview = findView(R.id.webview);
		webview.loadUrl("file:///android_asset/ServiceProtocol.html");
		setupTitleBar();
	}

	private void setupTitleBar() {
		if (titleBar != null) {
			TextView midTitle = (TextView) titleBar.findViewById(R.id.tv_midtitle);
			midTitle.setText("社区医生");
			TextView rightTitle = (TextView) titleBar.findViewById(R.id.iv_rightitle);
			// INVISIBLE hides the right item but keeps its space in the bar, unlike the GONE used
			// by the sibling screens.
			rightTitle.setVisibility(View.INVISIBLE);
		}
	}
}
