/*
 * Shows a menu of four entries and opens a different screen for each tap, while both the back icon
 * and the back key return to a fresh FirstPageTabActivity. The thermometer and jbyz entries go
 * through CommonLoginActivity, which receives the target class name in the "JumpIntent" extra. The
 * emergency and zmfr entries start their screens directly.
 */
package com.team.child.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.team.child.LBSApplication;
import com.team.child.util.Tips;
import com.team.nj.child.R;

public class EmergencyMenuActivity extends Activity implements View.OnClickListener{

	/**
	 * The four tappable rows; onClick tells them apart by view id.
	 */
	private LinearLayout tempaturemeasurelayout,emergencylayout,zmfrlayout,jbyzlayout;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_emergencymenu);
		//体温测量
		tempaturemeasurelayout = (LinearLayout)findViewById(R.id.tempaturemeasurelayout);
		//紧急救助
		emergencylayout = (LinearLayout)findViewById(R.id.emergencylayout);
		zmfrlayout = (LinearLayout)findViewById(R.id.zmfrlayout);
		jbyzlayout = (LinearLayout)findViewById(R.id.jbyzlayout);
		
		tempaturemeasurelayout.setOnClickListener(this);
		emergencylayout.setOnClickListener(this);
		jbyzlayout.setOnClickListener(this);
		zmfrlayout.setOnClickListener(this);
		
		ImageView pre = (ImageView)findViewById(R.id.emergencygpre);
		pre.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishes the FirstPageTabActivity kept in the application before starting a new
				// one, so the old instance does not stay behind the new one.
				Intent intent = new Intent();
				intent.setClass(EmergencyMenuActivity.this, FirstPageTabActivity.class);
				FirstPageTabActivity oldTab = LBSApplication.getApplication().oldfirsttab;
				if(oldTab != null)
					oldTab.finish();
				startActivity(intent);
				EmergencyMenuActivity.this.finish();
				
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.emergencylayout://紧急救助
			Intent cintent = new Intent(EmergencyMenuActivity.this,EmergencyTypesActivity.class);
			startActivity(cintent);
			break;
		case R.id.jbyzlayout:
			Intent jbyzintent = new Intent(EmergencyMenuActivity.this,CommonLoginActivity.class);
			// The extra carries the target screen's fully qualified class name as a string rather
			// than an Intent.
			jbyzintent.putExtra("JumpIntent", "com.team.child.ui.JbyzActivity");
			startActivity(jbyzintent);
			break;
		case R.id.tempaturemeasurelayout://体温测量
			// requires Android 4.3 (API 18) or later
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2){
				Tips.tip(EmergencyMenuActivity.this,getResources().getString(R.string.musebe43));
			}else{
				Intent intent = new Intent();
				intent.setClass(EmergencyMenuActivity.this, CommonLoginActivity.class);
				intent.putExtra("JumpIntent", "com.team.child.ble.MainActivity");
				startActivity(intent);
			}
			break;
		case R.id.zmfrlayout:
			Intent yzintent = new Intent(EmergencyMenuActivity.this,KnowledgeListActivity.class);
			// Passes "params" as the string "114" and "pre" as the int 6 to the knowledge list.
			yzintent.putExtra("params", "114");
			yzintent.putExtra("pre", 6);
			startActivity(yzintent);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key repeats the back icon's steps and returns true, so the default back
		// handling does not also run.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Intent intent = new Intent();
			intent.setClass(EmergencyMenuActivity.this, FirstPageTabActivity.class);
			FirstPageTabActivity oldTab = LBSApplication.getApplication().oldfirsttab;
			if(oldTab != null)
				oldTab.finish();
			startActivity(intent);
			EmergencyMenuActivity.this.finish();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
}
