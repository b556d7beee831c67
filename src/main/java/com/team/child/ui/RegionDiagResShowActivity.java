/*
 * Shows one hospital's name, province and city, and loads its url in a JavaScript-enabled WebView,
 * all taken from the JSON string passed under the "json" extra. Without that string it shows a
 * tip, tears down the WebView and finishes. The back icon and the back key do the same teardown
 * before finishing.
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
import android.widget.TextView;

import com.team.child.util.Tips;
import com.team.nj.child.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地区医院资源查看详情
 *
 */
@SuppressLint("SetJavaScriptEnabled")
public class RegionDiagResShowActivity extends FragmentActivity {

	private ProgressDialog proDialog;
	private WebView wvContent;
	private TextView tvName;
	private TextView tvProvince;
	private TextView tvCity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_region_diagres_show);
		
		ImageView pre = (ImageView) findViewById(R.id.regdiaresshowpre);
		pre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The WebView is cleared and destroyed before finish, and it must not be used
				// after destroy.
				wvContent.removeAllViews();
				wvContent.destroy();
				RegionDiagResShowActivity.this.finish();
			}
		});
		
		tvName = (TextView) this.findViewById(R.id.tvHospitalName);
		tvProvince = (TextView) this.findViewById(R.id.tvProvince);
		tvCity = (TextView) this.findViewById(R.id.tvCity);
		wvContent = (WebView) findViewById(R.id.wvRegDiagResContent);
		this.initWebView();

		Bundle ex = this.getIntent().getExtras();
		String paramJson = ex.getString("json");
		if (paramJson != null && paramJson.length() != 0) {
			this.showProDlg();
			try {
				JSONObject json = new JSONObject(paramJson);
				if (json != null) {
					// getString throws JSONException for any missing key; the catch below then
					// leaves every field at its layout default and loads no page.
					String name = json.getString("hospitalname");
					String prov = json.getString("province");
					String city = json.getString("city");
					String url = json.getString("url");
					
					tvName.setText(handleString(name));
					tvProvince.setText(handleString(prov));
					tvCity.setText(handleString(city));
					wvContent.loadUrl(handleString(url));
					// loadUrl only starts loading, so the dialog closes right away rather than
					// when the page finishes.
					this.closeProDlg();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Tips.tip(this, "读取数据失败，请重试！");
			wvContent.removeAllViews();
			wvContent.destroy();
			RegionDiagResShowActivity.this.finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// Only the first down event of a back press tears down and finishes; returning false
			// passes all keys on to the default handling.
			wvContent.removeAllViews();
			wvContent.destroy();
			RegionDiagResShowActivity.this.finish();
		}
		return false;
	}

	private String handleString(String str) {
		// Maps null and the text "null" in any letter case, which a JSON null read through
		// getString produces, to an empty string.
		return (str == null || "null".equalsIgnoreCase(str)) ? "" : str;
	}

	private void initWebView() {
		wvContent = (WebView) findViewById(R.id.wvRegDiagResContent);
		wvContent.getSettings().setJavaScriptEnabled(true);
		wvContent.getSettings().setSupportZoom(true);
		wvContent.getSettings().setBuiltInZoomControls(true);// 显示放大缩小 controler
		wvContent.getSettings().setLoadWithOverviewMode(true);// 缩放至屏幕大小
		wvContent.requestFocus();// 支持获取手势焦点，输入用户名、密码或其他
	}

	private void showProDlg() {
		closeProDlg();
		proDialog = ProgressDialog.show(this, getString(R.string.loading_title),
				getString(R.string.loading_content_data), true, true);
	}

	private void closeProDlg() {
		if (proDialog != null) {
			proDialog.dismiss();
		}
	}
}
