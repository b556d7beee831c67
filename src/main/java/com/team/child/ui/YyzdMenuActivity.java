/*
 * Menu screen with two rows, both handled by this activity's own onClick, plus a back arrow. One
 * row opens KnowledgeListActivity with params "17" and pre 3, the other OnlineFaqActivity with
 * params "4" and pre 4. The back arrow and the back key both finish any stored
 * FirstPageTabActivity, start a new one and finish this screen.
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
 * 
 * 用药指导 主界面
 * 
 */
public class YyzdMenuActivity extends Activity implements View.OnClickListener {
	private LinearLayout kxwylayout;
	private LinearLayout yyzdqalayout;

	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		this.setContentView(R.layout.activity_yyzdmenu);
		kxwylayout = (LinearLayout) findViewById(R.id.kxwylayout);
		yyzdqalayout = (LinearLayout) findViewById(R.id.yyzdqalayout);
		// Both rows share this activity as their listener, so onClick must tell them apart by view
		// id.
		kxwylayout.setOnClickListener(this);
		yyzdqalayout.setOnClickListener(this);
		ImageView pre = (ImageView) findViewById(R.id.yyzdpre);
		pre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(YyzdMenuActivity.this, FirstPageTabActivity.class);
				FirstPageTabActivity oldtab = LBSApplication.getApplication().oldfirsttab;
				if (oldtab != null) {
					oldtab.finish();
				}
				startActivity(intent);
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	public void onClick(View v) {

		// Ids not listed reach default and nothing is started.
		switch (v.getId()) {
		case R.id.kxwylayout:
			Intent intent = new Intent(YyzdMenuActivity.this,
					KnowledgeListActivity.class);
			//用药指导之科学喂药：17
			intent.putExtra("params", "17");
			intent.putExtra("pre", 3);
			startActivity(intent);
			break;
		// This row opens OnlineFaqActivity instead, with its own params and a pre value of 4
		// rather than 3.
		case R.id.yyzdqalayout:
			Intent sintent = new Intent(YyzdMenuActivity.this, OnlineFaqActivity.class);
			sintent.putExtra("params", "4");
			sintent.putExtra("pre", 4);
			startActivity(sintent);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Consumes only the back key, returning true after the return-to-tab steps; other keys go to
	 * the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.setClass(this, FirstPageTabActivity.class);
			FirstPageTabActivity oldtab = LBSApplication.getApplication().oldfirsttab;
			if (oldtab != null) {
				oldtab.finish();
			}
			startActivity(intent);
			finish();
			b = true;
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

}
