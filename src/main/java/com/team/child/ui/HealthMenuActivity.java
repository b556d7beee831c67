/*
 * Shows a health menu whose four tappable rows each open another screen on top of this one. The
 * on-screen back arrow and the hardware back key share one path: they finish the first-page tab
 * activity held in the application's oldfirsttab, if any, start a fresh FirstPageTabActivity and
 * then close this menu, so leaving never returns to an earlier first-page instance.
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

public class HealthMenuActivity extends Activity {
	private LinearLayout healthLayout;
	private LinearLayout deagonosticslayout;
	private LinearLayout ymmanagerlayout;
	private LinearLayout jyznlayout;

	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		setContentView(R.layout.activity_healthmenu);
		healthLayout = (LinearLayout) findViewById(R.id.healthLayout);
		// The row calls startActivity without finish, so pressing back in the opened screen comes
		// back to this menu; the other three rows follow the same pattern.
		healthLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HealthMenuActivity.this,
						CheckActivity.class);
				startActivity(intent);

			}
		});
		deagonosticslayout = (LinearLayout) findViewById(R.id.deagonosticslayout);
		deagonosticslayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HealthMenuActivity.this,
						DeagnosticActivity.class);
				startActivity(intent);

			}
		});
		ymmanagerlayout = (LinearLayout) findViewById(R.id.ymmanagerlayout);
		ymmanagerlayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HealthMenuActivity.this,
						VaccineManageActivity.class);
				startActivity(intent);

			}
		});
		jyznlayout = (LinearLayout) findViewById(R.id.jyznlayout);
		jyznlayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HealthMenuActivity.this,
						DeagMenuActivity.class);
				startActivity(intent);
		
			}
		});
		ImageView pre = (ImageView)findViewById(R.id.healthpre);
		pre.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(HealthMenuActivity.this, FirstPageTabActivity.class);
				// The null check covers the case where no first-page instance has been recorded
				// yet; otherwise the stale one is closed before its replacement starts.
				if(LBSApplication.getApplication().oldfirsttab != null){
					LBSApplication.getApplication().oldfirsttab.finish();
				}
				startActivity(intent);
				finish();
			}
		});

	}
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean flag = false;
    	// Only the back key is taken over, and returning true marks it handled so the default back
    	// behaviour does not also run; all other keys go to the superclass.
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		Intent intent = new Intent();
    		intent.setClass(HealthMenuActivity.this, FirstPageTabActivity.class);
    		if(LBSApplication.getApplication().oldfirsttab != null){
				LBSApplication.getApplication().oldfirsttab.finish();
			}
			startActivity(intent);
			finish();
			flag = true;
		}else{
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
