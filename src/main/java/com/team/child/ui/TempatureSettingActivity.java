/*
 * Lets the user change three settings kept in LBSApplication: the disconnect-alarm switch, the
 * alarm temperature and the rggy value. Each control is first set from the stored value. After
 * that, each change is saved to LBSApplication and announced with a broadcast that carries no
 * extras (ALARMRADIO, ALARMTempature or RggYTime), so a receiver has to read the new value from
 * LBSApplication. Seek-bar values are saved only when the user lets go, and each bar is held at a
 * floor while dragging.
 */
package com.team.child.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.team.child.LBSApplication;
import com.team.child.ble.MainActivity;
import com.team.child.button.SwitchButton2;
import com.team.nj.child.R;

public class TempatureSettingActivity extends Activity{

	int selecttempeature;
    int rggy;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tempaturesetting);
		
		final SeekBar bar = (SeekBar) findViewById(R.id.seekBar1);
		final SeekBar seekBarrggy=(SeekBar) findViewById(R.id.seekBarrggy);
		final TextView textview = (TextView) findViewById(R.id.textnum);
		final TextView rggyview=(TextView) findViewById(R.id.rggy);
		int alarmtemp = LBSApplication.getApplication().getAlarmTempature();
		int storedrggy=LBSApplication.getApplication().getRggy();
		SwitchButton2 sb = (SwitchButton2) findViewById(R.id.alarmSwitch1);
		boolean alarm = LBSApplication.getApplication().isDisConnectAlarm();
		sb.setFlage(alarm);
		sb.setOnChangeListener(new SwitchButton2.OnChangeListener() {
			
			@Override
			public void onChange(SwitchButton2 sb, boolean state) {
				// Saves the new switch state before broadcasting, since the intent itself carries
				// no state.
				LBSApplication.getApplication().setDisconnectalarm(state);
				//发广播开启或者关闭提醒功能
				Intent intent = new Intent("ALARMRADIO");
				sendBroadcast(intent);
			}
		});
		
		// A stored temperature of 30 or less only shows the label and leaves the bar at its layout
		// position.
		if(alarmtemp>30){
			textview.setText(getString(R.string.tempalarm)+alarmtemp);
			bar.setProgress(alarmtemp);
		}else{
			textview.setText(getString(R.string.tempalarm));
		}
		// Stored values of 5 or more are shown and set on the bar; lower ones leave the bar at its
		// layout position.
		if(storedrggy>=5){
			rggyview.setText(getString(R.string.rggy)+storedrggy);
			seekBarrggy.setProgress(storedrggy);
		}else{
			rggyview.setText(getString(R.string.rggy));
		}
		
		
		
		ImageView pre = (ImageView) findViewById(R.id.tempsettingpre);
		pre.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(TempatureSettingActivity.this, MainActivity.class);
				// Starts MainActivity without finishing this screen.
				startActivity(intent);
			}
		});
		
		bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				//调用设置接口，保存设置
				LBSApplication.getApplication().setAlarmTempature(seekBar.getProgress());
				
				//发广播告诉连接服务，设置温度
				Intent intent = new Intent("ALARMTempature");
				sendBroadcast(intent);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				selecttempeature = progress;
				// Any position of 25 or below is pushed back to 25; dragging to 10, for example,
				// shows and leaves the bar at 25.
				if(progress<=25){
					bar.setProgress(25);
					selecttempeature=25;
				}
				textview.setText(getString(R.string.tempalarm) + String.valueOf(selecttempeature));
			}
			
		});
		
		seekBarrggy.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				//调用设置接口，保存设置
				LBSApplication.getApplication().setRggy(seekBar.getProgress());
				Intent intent = new Intent("RggYTime");
				sendBroadcast(intent);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				rggy = progress;
				if(progress<=5){
					// Snaps to 6, the least rggy that LBSApplication.getRggy keeps (5 and below
					// read as 10).
					seekBarrggy.setProgress(6);
					rggy=6;
				}
				rggyview.setText(getString(R.string.rggy) + String.valueOf(rggy));
			}
			
		});
	}
}
