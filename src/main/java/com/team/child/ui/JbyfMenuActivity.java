/*
 * Menu screen with three entries: one opens DiseaseTypesActivity, and the other two open
 * KnowledgeListActivity with params "10" or "13" and pre 1. Both the back image and the hardware
 * back key finish any FirstPageTabActivity recorded on the application, start a new one and then
 * close this screen.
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

public class JbyfMenuActivity extends Activity{
	private LinearLayout yfzsLayout,xgycLayout,zybjLayout;
	@Override
	public void onCreate(Bundle savedInstance){
		super.onCreate(savedInstance);
		setContentView(R.layout.activity_jbyfmenu);
		
		
		yfzsLayout = (LinearLayout)findViewById(R.id.yfzsLayout);
		
		yfzsLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(JbyfMenuActivity.this, DiseaseTypesActivity.class);
				startActivity(intent);
			}
		});
		xgycLayout = (LinearLayout)findViewById(R.id.xgycLayout);
		xgycLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(JbyfMenuActivity.this, KnowledgeListActivity.class);
	    		intent.putExtra("params", "10");
	    		intent.putExtra("pre", 1);
	    		startActivity(intent);
			}
		});
		zybjLayout = (LinearLayout)findViewById(R.id.zybjLayout);
		zybjLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(JbyfMenuActivity.this, KnowledgeListActivity.class);
	    		intent.putExtra("params", "13");
	    		intent.putExtra("pre", 1);
	    		startActivity(intent);
			}
		});
		ImageView pre = (ImageView)findViewById(R.id.jbyfpre);
		pre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(JbyfMenuActivity.this, FirstPageTabActivity.class);
				// Finishes the recorded instance before starting a new one, so the old tab screen
				// does not stay on the back stack.
				FirstPageTabActivity o = LBSApplication.getApplication().oldfirsttab;
				if(o!=null)
					o.finish();
				startActivity(intent);	
				
				JbyfMenuActivity.this.finish();
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Back does the same as the back image; returning true consumes the key so the default
		// back handling does not also run, and other keys go to the default handler.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Intent intent = new Intent();
			intent.setClass(this, FirstPageTabActivity.class);
			FirstPageTabActivity o = LBSApplication.getApplication().oldfirsttab;
			if(o!=null)
				o.finish();
			startActivity(intent);	
			finish();
			return true;
		}
		else{
			return super.onKeyDown(keyCode, event);
		}
	}
}
