/*
 * Hosts three bottom tabs: A_TAB shows NoticeMenuActivity, B_TAB shows FirstPagMainActivity and
 * C_TAB shows SettingActivity, each with an inflated icon-and-label indicator. setupIntent builds
 * the tabs, picks the starting tab from an extra and registers this class as the tab-change
 * listener. When a tab is chosen, reset paints all three indicators unselected, and the chosen one
 * then gets its selected icon and blue text. Back acts like Home, and on creation the instance is
 * stored in the application's oldfirsttab field.
 */
package com.team.child.ui;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.team.child.LBSApplication;
import com.team.nj.child.R;

@SuppressWarnings("deprecation")
public class FirstPageTabActivity extends TabActivity implements
		TabHost.OnTabChangeListener {

	private TabHost mTabHost;
	private Intent fpIntent;
	private Intent settingIntent;
	private Intent noticesIntent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LBSApplication.getApplication().oldfirsttab = this;// 主界面初始化后才赋值
		// requestWindowFeature has to come before setContentView, because Android throws if a
		// feature is requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bottomtabhost);
		noticesIntent = new Intent(this, NoticeMenuActivity.class);
		fpIntent = new Intent(this, FirstPagMainActivity.class);
		settingIntent = new Intent(this, SettingActivity.class);
		// The three intents must exist before setupIntent, which hands them to the tab specs.
		setupIntent();
	}

	@Override
	public void onTabChanged(String tabid) {
		reset();
		if (tabid.trim().equals("A_TAB")) {
			mTabHost.setCurrentTabByTag("A_TAB");
			ImageView iv = (ImageView) mTabHost.getTabWidget().getChildAt(0)
					.findViewById(R.id.tab_iv_icon);
			iv.setImageResource(R.drawable.notices_selected);
			TextView tv = (TextView) mTabHost.getTabWidget().getChildAt(0)
					.findViewById(R.id.tab_tv_text);
			tv.setTextColor(Color.BLUE);
		} else if (tabid.trim().equals("B_TAB")) {
			mTabHost.setCurrentTabByTag("B_TAB");
			ImageView iv = (ImageView) mTabHost.getTabWidget().getChildAt(1)
					.findViewById(R.id.tab_iv_icon);
			iv.setImageResource(R.drawable.fg_selected);
			TextView tv = (TextView) mTabHost.getTabWidget().getChildAt(1)
					.findViewById(R.id.tab_tv_text);
			tv.setTextColor(Color.BLUE);
		} else if (tabid.trim().equals("C_TAB")) {
			mTabHost.setCurrentTabByTag("C_TAB");
			ImageView iv = (ImageView) mTabHost.getTabWidget().getChildAt(2)
					.findViewById(R.id.tab_iv_icon);
			iv.setImageResource(R.drawable.setting_selected);
			TextView tv = (TextView) mTabHost.getTabWidget().getChildAt(2)
					.findViewById(R.id.tab_tv_text);
			tv.setTextColor(Color.BLUE);
		}
	}

	/**
	 * Child 1 goes back to fp_noselect, while its selected icon is fg_selected. All three labels
	 * go back to black.
	 */
	private void reset() {
		ImageView iv = (ImageView) mTabHost.getTabWidget().getChildAt(0)
				.findViewById(R.id.tab_iv_icon);
		iv.setImageResource(R.drawable.notices_noselect);

		ImageView iv1 = (ImageView) mTabHost.getTabWidget().getChildAt(1)
				.findViewById(R.id.tab_iv_icon);
		iv1.setImageResource(R.drawable.fp_noselect);

		ImageView iv2 = (ImageView) mTabHost.getTabWidget().getChildAt(2)
				.findViewById(R.id.tab_iv_icon);
		iv2.setImageResource(R.drawable.setting_noselect);

		TextView tv = (TextView) mTabHost.getTabWidget().getChildAt(0)
				.findViewById(R.id.tab_tv_text);
		tv.setTextColor(Color.BLACK);

		TextView tv1 = (TextView) mTabHost.getTabWidget().getChildAt(1)
				.findViewById(R.id.tab_tv_text);
		tv1.setTextColor(Color.BLACK);

		TextView tv2 = (TextView) mTabHost.getTabWidget().getChildAt(2)
				.findViewById(R.id.tab_tv_text);
		tv2.setTextColor(Color.BLACK);
	}

	/**
	 * Gives the starting tag the same look as onTabChanged. The listener is registered first, so a
	 * tab switch made here can also reach onTabChanged, which produces the same result.
	 */
	private void initreturn(String tag) {
		reset();
		if (tag.trim().equals("A_TAB")) {
			mTabHost.setCurrentTabByTag("A_TAB");
			ImageView iv = (ImageView) mTabHost.getTabWidget().getChildAt(0)
					.findViewById(R.id.tab_iv_icon);
			iv.setImageResource(R.drawable.notices_selected);
			TextView tv = (TextView) mTabHost.getTabWidget().getChildAt(0)
					.findViewById(R.id.tab_tv_text);
			tv.setTextColor(Color.BLUE);
		} else if (tag.trim().equals("B_TAB")) {
			mTabHost.setCurrentTabByTag("B_TAB");
			ImageView iv = (ImageView) mTabHost.getTabWidget().getChildAt(1)
					.findViewById(R.id.tab_iv_icon);
			iv.setImageResource(R.drawable.fg_selected);
			TextView tv = (TextView) mTabHost.getTabWidget().getChildAt(1)
					.findViewById(R.id.tab_tv_text);
			tv.setTextColor(Color.BLUE);
		} else if (tag.trim().equals("C_TAB")) {
			mTabHost.setCurrentTabByTag("C_TAB");
			ImageView iv = (ImageView) mTabHost.getTabWidget().getChildAt(2)
					.findViewById(R.id.tab_iv_icon);
			iv.setImageResource(R.drawable.setting_selected);
			TextView tv = (TextView) mTabHost.getTabWidget().getChildAt(2)
					.findViewById(R.id.tab_tv_text);
			tv.setTextColor(Color.BLUE);
		}
	}

	private void setupIntent() {
		// The extra name is used as spelled. A missing, blank or "null" value falls back to B_TAB,
		// so an intent with no extra opens the FirstPagMainActivity tab.
		String returnPage = getIntent().getStringExtra("retrunJumpIntent");
		if (returnPage == null || returnPage.trim().equals("")
				|| returnPage.trim().equals("null"))
			returnPage = "B_TAB";
		this.mTabHost = this.getTabHost();
		mTabHost.addTab(buildTabSpec("A_TAB", "",
				R.drawable.notices_noselect, this.noticesIntent));
		// B_TAB is built with its selected icon, while A_TAB and C_TAB start unselected.
		// initreturn then sets the final look.
		mTabHost.addTab(buildTabSpec("B_TAB", "",
				R.drawable.fg_selected, this.fpIntent));
		mTabHost.addTab(buildTabSpec("C_TAB", "",
				R.drawable.setting_noselect, this.settingIntent));
		this.mTabHost.setOnTabChangedListener(this);
		initreturn(returnPage);
	}

	/**
	 * resLabel is set as plain text, not looked up as a resource, and every call here passes "".
	 */
	private TabHost.TabSpec buildTabSpec(String tag, String resLabel, final int resIcon,
			final Intent content) {
		View view = View.inflate(this, R.layout.tab, null);
		ImageView iv = (ImageView) view.findViewById(R.id.tab_iv_icon);
		TextView tv = (TextView) view.findViewById(R.id.tab_tv_text);
		iv.setImageResource(resIcon);
		tv.setText(resLabel);
		return this.mTabHost.newTabSpec(tag).setIndicator(view).setContent(
				content);
	}

	/**
	 * Only the key-down of Back is consumed: it sends a Home intent and does not finish this
	 * activity. Back key-up events and all other keys go to the default handling.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			// 返回键的效果和home一样
			startActivity(intent);
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
}
