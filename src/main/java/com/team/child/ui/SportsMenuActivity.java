/*
 * A menu screen with three rows. Each row opens a list screen with a fixed "params" code and a
 * "pre" value. The back arrow and the hardware Back key both finish the tab screen stored in the
 * application, start a new FirstPageTabActivity and finish this menu.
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

public class SportsMenuActivity extends Activity implements View.OnClickListener {

	private LinearLayout sportKnowledgelayout;
	
	private LinearLayout zysportlayout;
	
	private LinearLayout sportqalayout;
	
	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		setContentView(R.layout.activity_sportmenu);

		sportKnowledgelayout = (LinearLayout) findViewById(R.id.sportKnowledgelayout);
		zysportlayout = (LinearLayout) findViewById(R.id.zysportlayout);
		sportqalayout = (LinearLayout)findViewById(R.id.sportqalayout);
		
		sportKnowledgelayout.setOnClickListener(this);
		zysportlayout.setOnClickListener(this);
		sportqalayout.setOnClickListener(this);
		
		ImageView pre = (ImageView) findViewById(R.id.sportpre);
		pre.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SportsMenuActivity.this, FirstPageTabActivity.class);
				// The tab screen recorded in the application is finished before a new one is
				// started.
				FirstPageTabActivity oldtab = LBSApplication.getApplication().oldfirsttab;
				if (oldtab != null)
					oldtab.finish();
				startActivity(intent);
				SportsMenuActivity.this.finish();
			}
		});

	}

	/**
	 * Only calls super; nothing is refreshed on resume.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onClick(View view) {
		// Both knowledge rows open KnowledgeListActivity with different params codes and pre 4.
		// The FAQ row opens OnlineFaqActivity with pre 5.
		switch(view.getId()) {
		case R.id.sportKnowledgelayout:
		{
			Intent intent = new Intent(this, KnowledgeListActivity.class);
			intent.putExtra("params", "18"); //运动知识
			intent.putExtra("pre", 4);
			startActivity(intent);
			break;
		}
		case R.id.zysportlayout:
		{
			Intent yzintent = new Intent(this, KnowledgeListActivity.class);
			yzintent.putExtra("params", "19"); //用运动知识
			yzintent.putExtra("pre", 4);
			startActivity(yzintent);
			break;
		}
		case R.id.sportqalayout:
		{
			Intent sintent = new Intent(this, OnlineFaqActivity.class);
			sintent.putExtra("params", "5"); // 运动
			sintent.putExtra("pre", 5);
			startActivity(sintent);
			break;
		}
	}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed by returning true, after the same steps as the back arrow. Other keys
		// fall through to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.setClass(SportsMenuActivity.this, FirstPageTabActivity.class);
			FirstPageTabActivity oldtab = LBSApplication.getApplication().oldfirsttab;
			if (oldtab != null)
				oldtab.finish();
			startActivity(intent);
			SportsMenuActivity.this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
