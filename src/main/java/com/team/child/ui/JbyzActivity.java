/*
 * Shows a remote diagnosis web page for the current user inside a WebView, and always returns to
 * EmergencyMenuActivity, finishing itself, when the back image or the Back key is pressed.
 */
package com.team.child.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.team.child.LBSApplication;
import com.team.nj.child.R;

public class JbyzActivity extends Activity{

	private ImageView pre;
	private WebView wv;
	
	@Override
	public void onCreate(Bundle savedInstance){
		super.onCreate(savedInstance);
		setContentView(R.layout.activity_jbyz);
		
		pre = (ImageView) findViewById(R.id.jbyzpre);
		pre.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent cintent = new Intent(JbyzActivity.this,EmergencyMenuActivity.class);
				JbyzActivity.this.startActivity(cintent);
				JbyzActivity.this.finish();
			}
			
		});
		
		wv = (WebView) findViewById(R.id.jbyzwv);
		wv.getSettings().setJavaScriptEnabled(true);
		// The wide viewport and overview mode fit the page to the screen width, and the built-in
		// controls let the user zoom in from there.
		wv.getSettings().setUseWideViewPort(true); 
		wv.getSettings().setSupportZoom(true); 
		wv.getSettings().setBuiltInZoomControls(true); 
		wv.getSettings().setLoadWithOverviewMode(true);
		wv.setWebViewClient(new WebViewClient(){

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link into this same view and returning true keeps navigation inside
				// the WebView instead of passing the link to another app.
				view.loadUrl(url);
				return true;
			}
			
		});
		wv.requestFocus();
		// The uid from the application object is appended as the userid query parameter.
		String url = "http://www.kidcare.example/children/mobile/diagnosis/mainTab.html?userid="+LBSApplication.getApplication().getUid();
		wv.loadUrl(url);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// Back is consumed by returning true; every other key gets the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {//点击返回键
			Intent cintent = new Intent(this,EmergencyMenuActivity.class);
			this.startActivity(cintent);
			finish();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
