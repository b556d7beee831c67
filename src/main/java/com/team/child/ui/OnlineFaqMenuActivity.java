/*
 * Presents six consultation categories; tapping one opens OnlineFaqActivity with the category
 * number "1" to "6" in the "params" extra and "pre" set to 0, so that screen later returns to
 * FirstPageTabActivity. This menu is not finished when a category is opened. The back icon and the
 * back key share one exit path: they finish the FirstPageTabActivity instance held in the
 * application's oldfirsttab field, if there is one, start a new FirstPageTabActivity and then
 * finish this menu.
 */
package com.team.child.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.team.child.LBSApplication;
import com.team.nj.child.R;

/**
 * 后台咨询类别页面
 */
public class OnlineFaqMenuActivity extends Activity {

	private LinearLayout jkglLayout;

	private LinearLayout yjfaLayout;

	private LinearLayout xljkLayout;

	private LinearLayout yyzdLayout;

	private LinearLayout ydzdLayout;

	private LinearLayout qtLayout;

	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		setContentView(R.layout.activity_onlinefaqmenu);
		jkglLayout = (LinearLayout) findViewById(R.id.jkglLayout);
		jkglLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OnlineFaqMenuActivity.this, OnlineFaqActivity.class);
				// Passed as a string because OnlineFaqActivity parses it with Integer.parseInt;
				// there "1" selects history argument 60.
				intent.putExtra("params", "1");
				intent.putExtra("pre", 0);
				startActivity(intent);
			}
		});
		yjfaLayout = (LinearLayout) findViewById(R.id.yjfaLayout);
		yjfaLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OnlineFaqMenuActivity.this, OnlineFaqActivity.class);
				intent.putExtra("params", "2");
				intent.putExtra("pre", 0);
				startActivity(intent);
			}
		});
		xljkLayout = (LinearLayout) findViewById(R.id.xljkLayout);
		xljkLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OnlineFaqMenuActivity.this, OnlineFaqActivity.class);
				intent.putExtra("params", "3");
				intent.putExtra("pre", 0);
				startActivity(intent);
			}
		});
		yyzdLayout = (LinearLayout) findViewById(R.id.yyzdLayout);
		yyzdLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OnlineFaqMenuActivity.this, OnlineFaqActivity.class);
				intent.putExtra("params", "4");
				intent.putExtra("pre", 0);
				startActivity(intent);
			}
		});
		ydzdLayout = (LinearLayout) findViewById(R.id.ydzdLayout);
		ydzdLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OnlineFaqMenuActivity.this, OnlineFaqActivity.class);
				intent.putExtra("params", "5");
				intent.putExtra("pre", 0);
				startActivity(intent);
			}
		});
		qtLayout = (LinearLayout) findViewById(R.id.qtLayout);
		qtLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OnlineFaqMenuActivity.this, OnlineFaqActivity.class);
				// "6" has no entry in OnlineFaqActivity's history mapping, so that screen's
				// history tab receives argument 0.
				intent.putExtra("params", "6");
				intent.putExtra("pre", 0);
				startActivity(intent);
			}
		});
		ImageView pre = (ImageView) findViewById(R.id.olfaqmenupre);
		pre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(OnlineFaqMenuActivity.this, FirstPageTabActivity.class);
				LBSApplication application = LBSApplication.getApplication();
				// The stored instance is finished before the new one starts, so the old first page
				// is not left behind the fresh one.
				FirstPageTabActivity firstpagetabactivity = application.oldfirsttab;
				if (firstpagetabactivity != null) {
					firstpagetabactivity.finish();
				}
				startActivity(intent);
				OnlineFaqMenuActivity.this.finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every back key event is handled here, held repeats included, unlike OnlineFaqActivity,
		// which ignores repeats; all other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.setClass(this, FirstPageTabActivity.class);
			LBSApplication application = LBSApplication.getApplication();
			FirstPageTabActivity firstpagetabactivity = application.oldfirsttab;
			if (firstpagetabactivity != null) {
				firstpagetabactivity.finish();
			}
			startActivity(intent);
			OnlineFaqMenuActivity.this.finish();
			return true;
		}
		else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
