/*
 * Hosts three activity tabs (live temperature for one BLE device, the history list and the
 * settings screen) under a custom bottom tab bar, and keeps the device awake while it exists.
 * onCreate reads the device name and address from the launching intent's extras and forwards them
 * only to the live tab's DeviceControlActivity intent; setupIntent then builds the tabs. A tab
 * change swaps icons: onTabChanged resets all three to their unselected images, then sets the
 * selected image on the tab whose tag matches. A partial wake lock is taken in onResume and
 * released only in onDestroy.
 */
package com.team.child.ui;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.team.child.ble.DeviceControlActivity;
import com.team.nj.child.R;

@SuppressWarnings("deprecation")
public class TempatureMainTabActivity extends TabActivity implements
		TabHost.OnTabChangeListener {
		/** One partial wake lock for the screen's life: taken on resume, released in onDestroy. */
		private PowerManager.WakeLock wakeLock;
		private TabHost mTabHost;
		
		private Intent realtempIntent,historytempIntent,settingIntent;
		private String bLEDevAddress;
		private String bleDevName;
		private Bundle data;
		 
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.bottomtabhost);
			Intent intent = getIntent();
             // Precondition: the launching intent must carry extras with BLEDevName and
             // BLEDevAddress; both are copied into a new bundle for the live tab.
             data = intent.getExtras();
            bleDevName = data.getString("BLEDevName");
            bLEDevAddress = data.getString("BLEDevAddress");
            this.realtempIntent = new Intent(this, DeviceControlActivity.class);
            Bundle bundleA = new Bundle();
            bundleA.putString("BLEDevName", bleDevName);
            bundleA.putString("BLEDevAddress", bLEDevAddress);
			this.realtempIntent.putExtras(bundleA);
			this.historytempIntent = new Intent(this,TempatureListActivity.class);
			this.settingIntent = new Intent(this,TempatureSettingActivity.class);
			setupIntent();
			
		}
		
		@Override
		protected void onResume() {
			PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
			// The partial wake lock keeps the CPU running until the tabs are destroyed. The window
			// flag keeps the screen on.
			if (wakeLock == null) wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getCanonicalName());
			if (!wakeLock.isHeld()) wakeLock.acquire();
			// The keep-screen-on flag is set again on every resume; nothing in this class clears
			// it.
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			super.onResume();
		}

		@Override
		protected void onDestroy() {
			super.onDestroy();
			// Releases only if held, so onDestroy works even when onResume never ran.
			if (wakeLock != null && wakeLock.isHeld()) {
				wakeLock.release();
			}
		}

		@Override
		public void onTabChanged(String tabid) {
		reset();
		// Tags map to tab-widget children in the order setupIntent adds them: A_TAB is child 0,
		// B_TAB child 1 and C_TAB child 2.
		if(tabid.trim().equals("A_TAB")){
			mTabHost.setCurrentTabByTag("A_TAB");
			((ImageView)mTabHost.getTabWidget().getChildAt(0).findViewById(R.id.tab_iv_icon)).setImageResource(R.drawable.realtempature_selected);
		}else if(tabid.trim().equals("B_TAB")){
			mTabHost.setCurrentTabByTag("B_TAB");
			((ImageView)mTabHost.getTabWidget().getChildAt(1).findViewById(R.id.tab_iv_icon)).setImageResource(R.drawable.history_tempature_selected);
		}else if(tabid.trim().equals("C_TAB")){
			mTabHost.setCurrentTabByTag("C_TAB");
			((ImageView)mTabHost.getTabWidget().getChildAt(2).findViewById(R.id.tab_iv_icon)).setImageResource(R.drawable.settempature_selected);
		}
	}
	/**
	 * Puts every tab back to its unselected icon, so only the one set afterwards shows as
	 * selected.
	 */
	private void reset() {
		((ImageView) mTabHost.getTabWidget().getChildAt(0)
				.findViewById(R.id.tab_iv_icon))
				.setImageResource(R.drawable.realtempature_noselect);
		((ImageView) mTabHost.getTabWidget().getChildAt(1)
				.findViewById(R.id.tab_iv_icon))
				.setImageResource(R.drawable.history_tempature_noselect);
		((ImageView) mTabHost.getTabWidget().getChildAt(2)
				.findViewById(R.id.tab_iv_icon))
				.setImageResource(R.drawable.settempature_noselect);
		
	}
	private void setupIntent() {
	    this.mTabHost = getTabHost();
	    mTabHost.addTab(buildTabSpec("A_TAB", R.string.realtempature, R.drawable.realtempature_noselect,
	        realtempIntent));
	    mTabHost.addTab(buildTabSpec("B_TAB",R.string.historytempature, R.drawable.history_tempature_noselect,
	        historytempIntent));    
	    mTabHost.addTab(buildTabSpec("C_TAB", R.string.settingtempature, R.drawable.settempature_noselect,
		        settingIntent));
	   
	    mTabHost.setOnTabChangedListener(this);
	    // buildTabSpec gave every tab its unselected icon, so the starting tab's selected icon is
	    // set directly here.
	    mTabHost.setCurrentTabByTag("A_TAB");
	    ((ImageView)mTabHost.getTabWidget().getChildAt(0).findViewById(R.id.tab_iv_icon)).setImageResource(R.drawable.realtempature_selected);
	  }
	
	  /**
	   * Each indicator is a custom view inflated from R.layout.tab with the given icon and label;
	   * the content is an Intent, so the tab runs that activity inside the host.
	   */
	  private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon, Intent content) {
	    View view = View.inflate(this, R.layout.tab, null);
	    ((ImageView)view.findViewById(R.id.tab_iv_icon)).setImageResource(resIcon);
	    ((TextView)view.findViewById(R.id.tab_tv_text)).setText(resLabel);
	    return this.mTabHost.newTabSpec(tag).setIndicator(view).setContent(content);
	 }

}
