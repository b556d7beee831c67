/*
 * Shows one knowledge page in a WebView with JavaScript and zoom turned on. The id comes from the
 * inherited param when the view is created and is appended as the id query value of a fixed page
 * address.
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
public class HistoryFaqFragment extends CommonTabFragment {
	private WebView wvContent;
	private int klgId; 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_onlinefaq_historyfaq, null);
		wvContent = (WebView) view.findViewById(R.id.wvHistoryFaq);
		// param must hold an Integer here; a null makes the unboxing throw, and any other type
		// makes the cast throw.
		klgId = (Integer) param;
		initWebView();
		return view;
	}

	private void initWebView() {
		wvContent.getSettings().setJavaScriptEnabled(true);
		wvContent.getSettings().setSupportZoom(true);
		wvContent.getSettings().setBuiltInZoomControls(true);
		wvContent.getSettings().setLoadWithOverviewMode(true);
		wvContent.requestFocus();

		String url = "http://www.kidcare.example/children/content!viewContent.do?id=" + klgId;

		wvContent.loadUrl(url);
	}

	@Override
	public void onDestroyView() {
		// Drops the WebView's child views before the base class tears the view down.
		wvContent.removeAllViews();
		super.onDestroyView();
	}

}
