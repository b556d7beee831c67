/*
 * Configures a WebView for the test page, keeps every followed link inside it and loads the page
 * with the user's uid as the userid query parameter.
 */
package com.team.child.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.team.child.LBSApplication;
import com.team.nj.child.R;

/**
 * The online test: the server's test page for the logged-in user, like JbyzActivity's
 * pre-diagnosis page.
 */
@SuppressLint("SetJavaScriptEnabled")
public class OnlineTestActivity extends Activity {
	private WebView wv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_onlinetest);
		ImageView pre = (ImageView) findViewById(R.id.onlinetestpre);
		pre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		wv = (WebView) findViewById(R.id.onlinetestwv);
		wv.getSettings().setJavaScriptEnabled(true);
		// Wide viewport with overview mode lays the page out at its own width and zooms out to fit
		// the screen.
		wv.getSettings().setUseWideViewPort(true);
		wv.getSettings().setSupportZoom(true);
		wv.getSettings().setLoadWithOverviewMode(true);
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link here and returning true keeps navigation in this view instead
				// of handing it to a browser.
				view.loadUrl(url);
				return true;
			}
		});
		wv.loadUrl("http://www.kidcare.example/children/mobile/test/mainTab.html?userid="
				+ LBSApplication.getApplication().getUid());
	}
}
