/*
 * Displays a web page chosen by the klgId intent extra in a WebView with JavaScript and zoom
 * enabled, showing a progress dialog while it is set up. Both the back arrow and the back key
 * remove and destroy the WebView before finishing.
 */
package com.team.child.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.team.nj.child.R;

@SuppressLint("SetJavaScriptEnabled") 
public class HistoryFaqActivity extends FragmentActivity{
	private WebView 		wvContent;
	private int 			klgId;
	private ProgressDialog 	proDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_faq);
		wvContent = (WebView)findViewById(R.id.wvHistoryFaq);
		ImageView pre=(ImageView)findViewById(R.id.hisfaqpre);
		pre.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				wvContent.removeAllViews();
				wvContent.destroy();
				finish();
			}
		});
		// The id falls back to 60 when the launching intent carries no klgId.
		klgId = getIntent().getIntExtra("klgId", 60);
		showProDlg();
		initWebView();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	  	// A repeat count of zero limits this to the first press, so holding the key does not
	  	// destroy the WebView again.
	  	if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
	  		wvContent.removeAllViews();
			wvContent.destroy();
	       	finish();
			return false;
		}
		return false;
	}
	
	
	
	private void initWebView(){
		wvContent.getSettings().setJavaScriptEnabled(true);
		wvContent.getSettings().setSupportZoom(true);
		wvContent.getSettings().setBuiltInZoomControls(true);
		wvContent.getSettings().setLoadWithOverviewMode(true);
		wvContent.requestFocus();
		wvContent.loadUrl("http://www.content-server.example/children/content!viewContent.do?id="
				+klgId);
		closeProDlg();
	}
	
	private void showProDlg(){
		// Dismissing any existing dialog first keeps repeated calls from leaving an older dialog
		// on screen; the final true makes this one cancelable.
		closeProDlg();
		proDialog = ProgressDialog.show(this, 
				getString(R.string.loading_title), 
				getString(R.string.loading_content_data), 
				true, true);
	}
	
	private void closeProDlg(){
		if(proDialog != null) proDialog.dismiss();
	}
}
