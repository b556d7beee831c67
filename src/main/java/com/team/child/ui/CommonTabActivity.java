/*
 * Builds a tabbed screen from a JSON array passed in the params extra. Each element is parsed into
 * a CommonTabInfo and becomes both a TabHost tab and a ViewPager page at the same index.
 * CommonTabFragment creates each page from the entry's fragment name and params. Tab clicks move
 * the pager and swipes move the tab host, so the two indexes stay equal. onCreate must load
 * tabList before building the tabs and the adapter, because both read it.
 */
package com.team.child.ui;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.google.gson.reflect.TypeToken;
import com.team.child.CommonTabInfo;
import com.team.child.LBSApplication;
import com.team.child.ui.fragment.CommonTabFragment;
import com.team.child.util.JSONTools;
import com.team.nj.child.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class CommonTabActivity extends FragmentActivity implements
		ActionBar.TabListener {

	private TabHost tabHost;
	private ViewPager mViewPager;
	private ViewPagerAdapter mViewPagerAdapter;
	private String uid = null;
	/**
	 * Stays null when params is missing, empty or an empty array. In that case no tabs are added
	 * and the adapter reports zero pages.
	 */
	private List<CommonTabInfo> tabList;
	private int tabPosition;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commontab);
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setup();
		mViewPager = (ViewPager) findViewById(R.id.commonViewPager);
		uid = LBSApplication.getApplication().getUid();
		String params = getIntent().getStringExtra("params");
		this.initData(params);
		this.initTab();
		// Every tab names the same pager as its content, and each tab added after the first hides
		// it again, so it is shown once all tabs exist.
		mViewPager.setVisibility(View.VISIBLE);
		mViewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mViewPagerAdapter);
	}

	/**
	 * A malformed element is only printed. Entries parsed before it remain in tabList, so the
	 * screen can show a partial set of tabs.
	 */
	private void initData(String params) {
		try {
			if (params != null && !"".equals(params)) {
				JSONArray arr = new JSONArray(params);
				if (arr != null && arr.length() > 0) {
					tabList = new ArrayList<CommonTabInfo>();
					for (int i = 0; i < arr.length(); i++) {
						CommonTabInfo tab = (CommonTabInfo) JSONTools
								.JsonToObject(arr.getString(i),
										new TypeToken<CommonTabInfo>() {
										}.getType());
						tabList.add(tab);
					}

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initTab() {
		if (tabList != null && tabList.size() > 0) {
			for (int i = 0; i < tabList.size(); i++) {
				CommonTabInfo tab = tabList.get(i);
				// The title serves as both the tab tag and its label, and the icon comes from the
				// entry's drawable resource id.
				TabHost.TabSpec ts = tabHost.newTabSpec(tab.getTitle());
				ts.setIndicator(tab.getTitle(), getResources().getDrawable(
						tab.getBgId()));
				ts.setContent(R.id.commonViewPager);
				tabHost.addTab(ts);
			}
			TabWidget tabWidget = tabHost.getTabWidget();
			int count = tabWidget.getChildCount();
			// These listeners replace the widget's own tab switching so the pager moves to the
			// same index. This relies on the widget holding exactly one child per added tab.
			for (int i = 0; i != count; ++i) {
				final int index = i;
				tabWidget.getChildAt(i).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								tabHost.setCurrentTab(index);
								mViewPager.setCurrentItem(index);
							}
						});
			}

			tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

				@Override
				public void onTabChanged(String tabId) {
				}
			});
			mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageScrollStateChanged(int state) {

				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				}

				@Override
				public void onPageSelected(int position) {
					// Keeps the tab strip in step with swipes. setCurrentTab does not fire the
					// indicator click listeners, so this never loops back into the pager.
					tabHost.setCurrentTab(position);
				}
			});
		}
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction transaction) {

	}

	/**
	 * Stores the position of the selected action bar tab and shows the page with that index.
	 */
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction transaction) {
		tabPosition = tab.getPosition();
		mViewPager.setCurrentItem(tabPosition);
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction transaction) {

	}

	/**
	 * Back with no repeat closes the screen. Every key, including that Back press, returns false,
	 * so the event is reported as unhandled.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
		}
		return false;
	}

	/**
	 * Pages are built from tabList by position, so page i always matches tab i. A count of zero
	 * keeps a missing list from creating any pages.
	 */
	class ViewPagerAdapter extends FragmentPagerAdapter {
		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			CommonTabInfo info = null;
			if (tabList != null && tabList.size() > position) {
				info = tabList.get(position);
			}
			return CommonTabFragment.getInstance(info.getFragmentName(),
					info.getParams());
		}

		@Override
		public int getCount() {
			return tabList == null ? 0 : tabList.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// A position past the end of the list gives an empty title instead of throwing.
			CommonTabInfo tabInfo = null;
			if (tabList != null && tabList.size() > position) {
				tabInfo = tabList.get(position);
			}
			return tabInfo == null ? "" : tabInfo.getTitle();
		}
	}
}
