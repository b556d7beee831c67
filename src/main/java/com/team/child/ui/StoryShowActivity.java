/*
 * Shows one story's title, aim and text from the intent extras and plays its audio. It uses a
 * saved local copy when one exists; otherwise it streams from the network while a background
 * thread downloads the file. The status field (0 not started, 1 playing, 2 paused) decides whether
 * the start button calls play, pause or resume, and stop releases the player. During playback a
 * timer task moves the seek bar, and a partial wake lock is held. mHandler shows or hides the
 * delete icon after a download or a delete.
 */
package com.team.child.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.team.child.ScLog;
import com.team.child.dao.VoiceDao;
import com.team.child.model.Voice;
import com.team.child.util.Tips;
import com.team.child.util.Utils;
import com.team.nj.child.R;

import java.io.File;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class StoryShowActivity extends Activity {
	private Button btnStart, btnStop;
	private SeekBar seekBar;
	private int status = 0;// status为1表示开始播放，为0表示还未播放，为2表示暂停
	private MediaPlayer mPlayer;
	private String voiceurl;
	private String vFileName = null;
	private TextView tvMediaName;
	private ImageView ivDel;
	private long storyid = -1;
	/**
	 * Set while the user drags the seek bar, so the timer task does not move the thumb away from
	 * the finger.
	 */
	private boolean isSeeking = false;
	private PowerManager.WakeLock mWakeLock = null;
	/**
	 * One timer serves the whole activity. Each play schedules a new task on it, and stop or
	 * completion cancels only that task, not the timer.
	 */
	private Timer mTimer = new Timer();
	private TimerTask mTimerTask = null;

	private TextView title, aim, content; //标题、目标、内容

	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_storyshow);
		ImageView pre = (ImageView) findViewById(R.id.storyshowpre);
		pre.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The wake lock is released before finishing; onDestroy's stop() also releases it
				// if it is still held.
				if (mWakeLock != null && mWakeLock.isHeld()) {
					mWakeLock.release();
					mWakeLock = null;
				}
				finish();
			}
		});
		
		
		
		title = (TextView) findViewById(R.id.stitle);
		aim = (TextView) findViewById(R.id.aim);
		content = (TextView) findViewById(R.id.content);
		
		tvMediaName = (TextView) findViewById(R.id.mediaName);
		ivDel = (ImageView) findViewById(R.id.delLocalStory);
		// Created here so that the seek callbacks have a player. stop() nulls it, and play()
		// creates a new one.
		mPlayer = new MediaPlayer();
		// starBtn
		btnStart = (Button) findViewById(R.id.storyStart);
		btnStart.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				switch (status) {
				case 0:
					play();
					break;
				case 1:
					pause();
					break;
				case 2:
					resume();
					break;
				}
			}
		});
		// stopBtn
		btnStop = (Button) findViewById(R.id.storyStop);
		btnStop.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				stop();
			}
		});
		seekBar = (SeekBar) findViewById(R.id.storySeek);
		seekBar.setOnSeekBarChangeListener(new MySeekbar());

		// The id arrives as a string extra; Long.valueOf throws if it is missing or not numeric.
		storyid = Long.valueOf(getIntent().getExtras().getString("storyid"));
		String aimstring = getIntent().getExtras().getString("aim");
		String contentstring = getIntent().getExtras().getString("content");
		String titlestring = getIntent().getExtras().getString("title");
		
		voiceurl = getIntent().getExtras().getString("url");
		// A relative path from the extras is prefixed with the server base; null or empty leaves
		// no audio at all.
		if(null != voiceurl && !"".equals(voiceurl)){
			voiceurl = "http://www.app-host.example/children"+voiceurl;
		}
		
		
		title.setText("听一听：" + titlestring);
		aim.setText(aimstring);
		content.setText(contentstring);
		if (voiceurl != null && !"".equals(voiceurl)) {
			// The name is the text after the last slash, so "/voice/a.mp3" gives "a.mp3". A URL
			// ending in a slash gives an empty name, which the check below skips.
			if (voiceurl.indexOf("/") >= 0) {
				vFileName = voiceurl.substring(voiceurl.lastIndexOf("/") + 1);
				tvMediaName.setText(vFileName);
			}
		}
		if (vFileName != null && !"".equals(vFileName)) {
			final String path = Utils.getSaveVoicePath() + vFileName;
			final File sFile = new File(path);
			// The delete icon only gets a listener when the file already exists at startup;
			// otherwise it is hidden.
			if (sFile.exists()) {
				ivDel.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						try {
							// Stopping first releases the player before its source file is
							// removed.
							stop();
							sFile.delete();
							Tips.tip(StoryShowActivity.this, "删除成功！");
							// Message 2 hides the delete icon on the handler's thread.
							mHandler.sendEmptyMessage(2);
						} catch (Exception e) {
							Tips.tip(StoryShowActivity.this, "删除失败，请重试！");
						}
					}
				});
			} else {
				ivDel.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	protected void onDestroy() {
		stop();
		super.onDestroy();
	}

	/**
	 * Returns the local path if the file is saved; otherwise it starts a download and returns the
	 * network URL. A null name skips the download. Each call made while the file is missing starts
	 * another thread.
	 */
	private String getSource() {
		String s;
		if (vFileName != null && !"".equals(vFileName)) {
			s = Utils.getSaveVoicePath() + vFileName;
			File f = new File(s);
			if (f.exists()) {
				return s;
			} else {
				// 本地没有时后台下载，这次先播放网络地址
				downloadThread dt = new downloadThread(voiceurl, vFileName);
				dt.start();
			}
		}
		return voiceurl;
	}

	private void play() {
		try {
			// A partial wake lock keeps the CPU running while the screen is off. stop() and the
			// back icon release it; one still held from an earlier play is kept.
			if (mWakeLock == null || !mWakeLock.isHeld()) {
				mWakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "storyshow");
				mWakeLock.acquire();
			}
			VoiceDao vdao = new VoiceDao(this);
			// Adds a row for this story id the first time it is played.
			boolean exists = vdao.ExistsByvoiceid(storyid);
			if (!exists) {
				// 数据库里没有该故事的记录时插入一条
				Voice vo = new Voice();
				vo.setId(storyid);
				vdao.save(vo);
			}
			if (mPlayer == null) {
				mPlayer = new MediaPlayer();
			}
			// reset() returns a reused player to idle so that setDataSource is allowed; prepare()
			// blocks until the source, local or remote, is ready.
			mPlayer.reset();
			mPlayer.setDataSource(getSource());
			mPlayer.prepare();
			// The maximum is the duration in milliseconds, so progress values are playback
			// positions.
			seekBar.setMax(mPlayer.getDuration());
			mTimerTask = new TimerTask() {
				@Override
				public void run() {
					// The task runs on the timer's thread, and stop() may null the field
					// meanwhile, so it reads one local copy.
					MediaPlayer player = mPlayer;
					if (!isSeeking && player != null) {
						seekBar.setProgress(player.getCurrentPosition());
					}
				}
			};
			// Runs at once and then every 50 ms until it is cancelled.
			mTimer.schedule(mTimerTask, 0, 50);
			mPlayer.start();
			mPlayer.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					btnStart.setBackgroundResource(R.drawable.start);
					// The player is kept but status returns to 0, so the next press runs play()
					// again from the start.
					mTimerTask.cancel();
					seekBar.setProgress(0);
					status = 0;
				}
			});
			// Only a player that started shows as playing.
			btnStart.setBackgroundResource(R.drawable.pause);
			status = 1;
		} catch (Exception e) {
			// Any failure to prepare or start leaves the button image and status unchanged.
			e.printStackTrace();
		}
	}

	private void pause() {
		try {
			if (mPlayer != null && mPlayer.isPlaying()) {
				mPlayer.pause();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		btnStart.setBackgroundResource(R.drawable.start);
		// Status becomes 2 even if nothing was playing, which lets a later resume() start the
		// player.
		status = 2;
	}

	private void resume() {
		try {
			// The player starts only from the paused state; the button and status switch to
			// playing either way.
			if (mPlayer != null && status == 2) {
				mPlayer.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		btnStart.setBackgroundResource(R.drawable.pause);
		status = 1;
	}

	/**
	 * The player is released and nulled, playing or not, and play() recreates it when it is null.
	 * The progress task is cancelled first, so it never reads a released player. Status, button
	 * image and wake lock are reset in every case.
	 */
	private void stop() {
		try {
			if (mTimerTask != null) {
				mTimerTask.cancel();
			}
			if (mPlayer != null) {
				if (mPlayer.isPlaying()) {
					mPlayer.stop();
				}
				mPlayer.release();
				mPlayer = null;
				seekBar.setProgress(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		btnStart.setBackgroundResource(R.drawable.start);
		status = 0;
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
			mWakeLock = null;
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 1:// 下载成功
					ivDel.setVisibility(View.VISIBLE);
					break;
				case 2:// 删除成功
					ivDel.setVisibility(View.INVISIBLE);
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	class MySeekbar implements OnSeekBarChangeListener {
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

		}

		public void onStartTrackingTouch(SeekBar seekBar) {
			// Dragging pauses playback and stops the timer task from updating the bar.
			pause();
			isSeeking = true;
		}

		public void onStopTrackingTouch(SeekBar seekBar) {
			if (mPlayer != null) {
				// Progress is in milliseconds (see play), so it is passed straight to seekTo.
				mPlayer.seekTo(seekBar.getProgress());
			}
			// pause() set status to 2, so this always restarts a player that exists, whatever its
			// state before the drag.
			resume();
			isSeeking = false;
		}
	}

	/**
	 * 下载线程
	 */
	class downloadThread extends Thread {
		private String url = "";
		private String fileName = "";

		public downloadThread(String url, String fileName) {
			this.url = url;
			this.fileName = fileName;
		}

		@Override
		public void run() {
			if (url != null && !url.equals("")) {
				try {
					ScLog.getInstances().write(">>>loading......");
					HttpGet httprequest = new HttpGet(url);
					HttpClient httpclient = new DefaultHttpClient();
					HttpResponse httpresponse = httpclient.execute(httprequest);
					// Only a 200 response is saved; the body stream goes to a file under the voice
					// path.
					if (httpresponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						ScLog.getInstances().write(">>>downloading story voice SC_OK......");
						HttpEntity httpentity = httpresponse.getEntity();
						InputStream is = httpentity.getContent();
						Utils.saveFile(is, Utils.getSaveVoicePath() + "/" + fileName);
						// Message 1 makes the delete icon visible once the file is on disk.
						mHandler.sendEmptyMessage(1);
					} else {
						ScLog.getInstances().write(">>>downloading story voice not SC_OK......");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
