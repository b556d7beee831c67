/*
 * Shows a fixed vaccine knowledge page from the app's web server inside a WebView with JavaScript
 * and zoom enabled. The page loads as soon as the view is created, and the WebView's child views
 * are removed when the view is destroyed.
 */
package com.team.child.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.team.nj.child.R;

@SuppressLint("SetJavaScriptEnabled")
public class VaccineKlgFragment extends CommonTabFragment {
	private WebView wvContent;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_vacklg_fragment, null);
		wvContent = (WebView) view.findViewById(R.id.wvVacKlg);
		
		initWebView();
		
		return view;
	}
	
	private void initWebView() {
        wvContent.getSettings().setJavaScriptEnabled(true);
        wvContent.getSettings().setSupportZoom(true); // 可以缩放
        wvContent.getSettings().setBuiltInZoomControls(true); // 显示放大缩小的按钮
        // Starts zoomed out so the full page width fits the screen.
        wvContent.getSettings().setLoadWithOverviewMode(true);
        wvContent.requestFocus();
        wvContent.loadUrl("http://www.kidshealth.example/children/content!viewContent.do?id=30");
	}

	@Override
	public void onDestroyView() {
		wvContent.removeAllViews();
		super.onDestroyView();
	}
	
}
