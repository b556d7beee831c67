/*
 * Menu screen whose three rows each open KnowledgeListActivity with a different "params" string
 * and the same "pre" value 2. Leaving by the back arrow or by the back key takes the same steps.
 * First it finishes the FirstPageTabActivity stored in the application's oldfirsttab field, if
 * there is one. Then it starts a fresh FirstPageTabActivity and finishes this screen.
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
 * 心理健康主界面
 * 
 */
public class XljkMenuActivity extends Activity {

	private LinearLayout xlzsLayout,qzhdLayout,shsyLayout;

	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		this.setContentView(R.layout.activity_xljkmenu);
		xlzsLayout = (LinearLayout) findViewById(R.id.xlzsLayout);
		xlzsLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(XljkMenuActivity.this,
						KnowledgeListActivity.class);
				// The three rows differ only in this value: "12", "14" or "16".
				intent.putExtra("params", "12");
				intent.putExtra("pre", 2);
				startActivity(intent);
			}
		});
		qzhdLayout = (LinearLayout) findViewById(R.id.qzhdLayout);
		qzhdLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(XljkMenuActivity.this,
						KnowledgeListActivity.class);
				intent.putExtra("params", "14");
				intent.putExtra("pre", 2);
				startActivity(intent);
			}
		});
		shsyLayout = (LinearLayout) findViewById(R.id.shsyLayout);
		shsyLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(XljkMenuActivity.this, KnowledgeListActivity.class);
				intent.putExtra("params", "16");
				intent.putExtra("pre", 2);
				startActivity(intent);
			}
		});
		ImageView pre = (ImageView) findViewById(R.id.xljkpre);
		pre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(XljkMenuActivity.this, FirstPageTabActivity.class);
				// The stored tab screen, when present, is finished before the new one is started;
				// with none stored, only the new one is started.
				FirstPageTabActivity oldtab = LBSApplication.getApplication().oldfirsttab;
				if (oldtab != null) {
					oldtab.finish();
				}
				startActivity(intent);
				finish();
			}
		});
	}

	/**
	 * The back key is consumed, returning true, after the same return-to-tab steps as the back
	 * arrow. Every other key goes to the superclass.
	 */
	@Override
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
