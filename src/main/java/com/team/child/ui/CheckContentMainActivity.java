/*
 * Shows a two-tab screen for one check, identified by the "checkcnt" and "cid" extras it receives.
 * onCreate copies both extras into one bundle that feeds the intents for the photo tab and the
 * suggestion tab. It also copies them into a separate intent for the upload screen, opened from an
 * icon. setupIntent must run after those intents exist, because the tabs are built from them. A
 * tab switch goes through onTabChanged, which first turns both tab icons black through reset and
 * then colours the selected one blue.
 */
package com.team.child.ui;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.team.nj.child.R;

public class CheckContentMainActivity extends TabActivity implements
		OnTabChangeListener {

	/**
	 * Read from the launching intent and passed on unchanged, so they are null whenever the caller
	 * left the extras out.
	 */
	private String checkcnt, cid;
	private Intent checkreportIntent;
	private Intent suggestIntent;

	private TabHost mTabHost;

	ImageView reportimgview;
	ImageView suggestimgview;

	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.checkcontenttoptanhost);

		ImageView pre = (ImageView) findViewById(R.id.checkcontentpre);
		pre.setOnClickListener(new ImageView.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// One bundle serves both tab intents; putExtras copies its entries into each intent, so
		// later changes to the bundle would not reach them.
		Bundle bundle = new Bundle();
		checkcnt = getIntent().getStringExtra("checkcnt");
		cid = getIntent().getStringExtra("cid");
		bundle.putString("checkcnt", checkcnt);
		bundle.putString("cid", cid);
		ImageView createCheckPhoto = (ImageView) findViewById(R.id.createCheckPhoto);
		// The click handler reads the fields when it is clicked, so it forwards whatever checkcnt
		// and cid hold at that moment.
		createCheckPhoto.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(CheckContentMainActivity.this, CheckPhotoUploadActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("checkcnt", checkcnt);
				bundle.putString("cid", cid);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		// These intents must be built before setupIntent, which hands them to the tab specs as the
		// content of each tab.
		checkreportIntent = new Intent(this, CheckPhotoActivity.class);
		checkreportIntent.putExtras(bundle);
		suggestIntent = new Intent(this, CheckSuggestActivity.class);
		suggestIntent.putExtras(bundle);

		setupIntent();
	}

	/**
	 * reset runs first, so a tag other than A_TAB or B_TAB leaves both icons black.
	 */
	public void onTabChanged(String tabid) {
		reset();
		if (tabid.trim().equals("A_TAB")) {
			mTabHost.setCurrentTabByTag("A_TAB");
			reportimgview.setImageResource(R.drawable.new_ckeckreportblue);

		} else if (tabid.trim().equals("B_TAB")) {
			mTabHost.setCurrentTabByTag("B_TAB");
			suggestimgview.setImageResource(R.drawable.new_ckecksuggestblue);

		}
	}

	private void reset() {
		reportimgview.setImageResource(R.drawable.new_ckeckreportblack);
		suggestimgview.setImageResource(R.drawable.new_ckecksuggestblack);

	}

	private void setupIntent() {
		mTabHost = this.getTabHost();

		mTabHost.addTab(buildTabSpec("A_TAB", "",
				R.drawable.new_ckeckreportblack, checkreportIntent));
		mTabHost.addTab(buildTabSpec("B_TAB", "",
				R.drawable.new_ckecksuggestblack, suggestIntent));

		// Children 0 and 1 follow the order of the addTab calls above; each child is the view
		// inflated in buildTabSpec, so tab_iv_icon is found inside it.
		reportimgview = (ImageView) mTabHost.getTabWidget().getChildAt(0)
				.findViewById(R.id.tab_iv_icon);
		suggestimgview = (ImageView) mTabHost.getTabWidget().getChildAt(1)
				.findViewById(R.id.tab_iv_icon);

		mTabHost.setOnTabChangedListener(this);
		mTabHost.getTabWidget().setStripEnabled(false);

		// The first tab added is already current, so the blue icon is set directly below rather
		// than through onTabChanged.
		mTabHost.setCurrentTabByTag("A_TAB");
		reportimgview.setImageResource(R.drawable.new_ckeckreportblue);
	}

	private TabSpec buildTabSpec(String tag, String resLabel, int resIcon,
			final Intent content) {
		// Both tabs pass an empty label, so only the icon carries meaning in the indicator.
		View v = View.inflate(this, R.layout.tab, null);
		((ImageView) v.findViewById(R.id.tab_iv_icon))
				.setImageResource(resIcon);
		((TextView) v.findViewById(R.id.tab_tv_text)).setText(resLabel);

		return mTabHost.newTabSpec(tag).setIndicator(v).setContent(content);
	}

}
