/*
 * Runs one Bluetooth LE thermometer screen: it binds BluetoothLEService, connects to the address
 * passed in the intent extras, and turns device notifications into temperature readings. The
 * readings are shown, saved, uploaded and plotted. mGattUpdateReceiver turns ACTION_DATA_AVAILABLE
 * payloads into readings and, for the third device name, into acknowledgement flags. The
 * background loop in init keeps resending each command whose flag is still false, and broadcasts
 * clear flags so settings are resent. Readings go to TempUploadTask, which stores them, drives the
 * sound alarm and uploads pending rows. The stopblooth flag is shared by every loop and is what
 * ends them.
 */
package com.team.child.ble;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.team.child.LBSApplication;
import com.team.child.ScLog;
import com.team.child.dao.BleTempatureDao;
import com.team.child.dao.DBHelper;
import com.team.child.logic.EditChildService;
import com.team.child.logic.TempatureServices;
import com.team.child.model.BleTempature;
import com.team.child.model.ChildInfo;
import com.team.child.util.Tips;
import com.team.child.util.Utils;
import com.team.nj.child.ActionService;
import com.team.nj.child.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Readings are told apart by bleDevName. Each of the three names has its own notify
 * characteristic, its own command format and its own reply decoding.
 */
public class DeviceControlActivity extends Activity implements
		OnClickListener {
	private final static String TAG = DeviceControlActivity.class
			.getSimpleName();
 
	/**
	 * The device address from the intent extras; it is used when the service connects and again
	 * two seconds after open().
	 */
	private String bLEDevAddress;
	/**
	 * Loop-stop flag read by the polling thread, the chart refresh thread and the mute-resend
	 * thread. It is set by closebooth, by a disconnect and by onDestroy, and is cleared again on
	 * each ACTION_GATT_CONNECTED.
	 */
	private boolean stopblooth = false;

	TextView tempature_value;
	private String bleDevName;

	private Handler mHandler;
	public boolean mConnected;
	private Button closetemplaarm;
	private ImageView preback;
	private Button closebluetooth;

	private PowerManager.WakeLock wakeLock = null;

	
	private boolean selfCloseTooth = true;// 软件自己关闭蓝牙
	/** Set once closebooth has unregistered the receiver and unbound the service. */
	private boolean linkClosed = false;

	private Handler cvHandler;

	public BluetoothLEService mBluetoothLEService;
	public BluetoothGattCharacteristic mNotifyCharacteristic;
	public ArrayList<BluetoothGattCharacteristic> characteristics;
	private BluetoothGattCharacteristic backCharacteristic;
    /**
     * Sentinel value until NotifyThread gets a task id from addTask; TempUploadTask drops every
     * reading while it is still "-100".
     */
    private String taskid = "-100";
    String name;
    
    /**
     * The four flags on this and the next lines are set only by the matching acknowledgement in
     * mGattUpdateReceiver. While any of them is false, the polling thread resends that command
     * every two seconds.
     */
    private boolean writepassword=false;
    private boolean settempok=false;
    private boolean setrggyok=false;
    private boolean setdisconnetalarmok=false;
    private boolean setclosenowalarm=false;
    private boolean setclosetooth=false;
    /**
     * Time of the last mute acknowledgement; TempUploadTask clears setclosenowalarm once rggy
     * minutes have passed since this moment.
     */
    long setclosenowalarmtime=new Date().getTime();
    private Thread selfconnectthread = null;

    boolean istemphigh=false;
    /**
     * Long.MAX_VALUE means no high reading is pending; otherwise it holds the time of the first
     * reading at or above the alarm temperature.
     */
    long firsthightemptme=Long.MAX_VALUE;
    boolean isalarming=false;
    
    /**
     * Set once a two-minute ring run ends without being muted or cut short by a lower reading; it
     * is cleared when a reading falls below the threshold or a mute is acknowledged.
     */
    boolean alarm1=false;
    
    /**
     * Latest saved temperature; the ring loop compares it against the threshold on each pass so
     * that a drop stops the sound.
     */
    double nowtemp=33.000;

    /**
     * Sequence number stored with each reading; it is reset to 1 whenever NotifyThread creates a
     * new task.
     */
    int index=1;
    
	/**
	 * Needs the BLEDevName and BLEDevAddress extras; init must run before initchart because init
	 * builds the views and threads that initchart's refresh shares through stopblooth.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ScLog.getInstances().write(">>>DeviceControlActivity onCreate");
		setContentView(R.layout.ble_communication);
		// Cleared here and set only by closebooth, so the application can tell a link the user
		// closed from one that dropped.
		LBSApplication.getApplication().selfdisconnect = false;
		final Intent intent = getIntent();
 
		Bundle data = intent.getExtras();
		bleDevName = data.getString("BLEDevName");
		bLEDevAddress = data.getString("BLEDevAddress");

		init();
		
		initchart();
	}

	
	/**
	 * Besides the four service events, this listens for three plain action strings whose
	 * broadcasts clear a settings flag and so make the polling loop resend that setting.
	 */
	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BluetoothLEService.ACTION_GATT_CONNECTED);
		intentFilter.addAction(BluetoothLEService.ACTION_GATT_DISCONNECTED);
		intentFilter.addAction(BluetoothLEService.ACTION_GATT_SERVICES_DISCOVERED);
		intentFilter.addAction(BluetoothLEService.ACTION_DATA_AVAILABLE);
		intentFilter.addAction("ALARMRADIO");
		intentFilter.addAction("ALARMTempature");
		intentFilter.addAction("RggYTime");
		return intentFilter;
	}

	/**
	 * Wires the buttons, binds BluetoothLEService, starts the command polling thread and then
	 * calls open() to register the receiver and schedule the connect.
	 */
	private void init() {
		mHandler = new Handler();

		tempature_value = (TextView) findViewById(R.id.tempature_value);
		childname = (TextView) findViewById(R.id.childname);
		preback = (ImageView) findViewById(R.id.pre);
		closebluetooth = (Button) findViewById(R.id.closebluetooth);
		closebluetooth.setEnabled(false);
		closebluetooth.setText("已断开");
		closetemplaarm=(Button)findViewById(R.id.closetemplaarm);
		
		
		// When selfCloseTooth is false a link is live and is closed first. The two-second wait
		// runs before finish().
		preback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!selfCloseTooth) {
					closebooth();
				}
				try {
					Thread.sleep(2000);
				} catch (Exception e) {
					e.printStackTrace();
				}
				DeviceControlActivity.this.finish();
			}
		});

		// When the link is still open, this calls closebooth; the button then stays disabled until
		// the next ACTION_GATT_CONNECTED enables it again.
		closebluetooth.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!stopblooth) {
					closebooth();
				}
				Tips.tip(DeviceControlActivity.this, "蓝牙已经断开");
				closebluetooth.setEnabled(false);
				closebluetooth.setText("已断开");
			}
		});
		closetemplaarm.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 关闭温度报警，重发直到设备确认
				setclosenowalarm=false;
				// One immediate send and read, then the thread below repeats them; clearing
				// setclosenowalarm first makes the loop run even after an earlier mute.
				myselfsendget("04040100");
				myselfread("");
				Thread tha=new Thread() {
					
					@Override
					public void run() {
						// Resends every 4 s until a reply starting "04041000" sets
						// setclosenowalarm, or until the link is closed or lost.
						while(!setclosenowalarm && !stopblooth)
						{
							myselfsendget("04040100");
							myselfread("");
							try {
								sleep(4000);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				};
				tha.start();
				Tips.tip(DeviceControlActivity.this, "命令已发送");
			}
		});

		// Bound on the application context, so the unbind in closebooth and onDestroy must also
		// use the application context.
		Intent intent = new Intent(this, BluetoothLEService.class);
		getApplicationContext().bindService(intent, conn,
				Context.BIND_AUTO_CREATE);

		// Polling loop that does nothing until the service is bound. For the first name it sends a
		// query each pass; the second name sends nothing. For the third name it resends the
		// handshake and each unconfirmed setting.
		th = new Thread() {
			public void run() {
				while (!stopblooth) {
					try {
						if (mBluetoothLEService != null) {
							if (bleDevName != null
									&& bleDevName.trim().equals("Techtion")) {
								sendget("5A0001035F");// 发送温度查询请求

							} else if (bleDevName != null
									&& bleDevName.trim().equals("iFever")) {
							} else if (bleDevName != null
									&& bleDevName.trim().equals("MMMAMIYA")) {
								//握手
								if(!writepassword){
									// Handshake is written, then read back two seconds later; only
									// an exact "04031000" reply sets writepassword.
									myselfsendget("0a030100313233343536");
									sleep(2000);
									myselfread("0a030100313233343536");
								}

								//设置温度报警
								if(!settempok){
									int alarmtemp=LBSApplication.getApplication().getAlarmTempature();
									// The threshold is written in hex without padding, so 38
									// becomes "26" and the command is "0612010026" followed by
									// "00".
									myselfsendget("06120100"+Integer.toHexString(alarmtemp)+"00");
									myselfread("");
								}
								
								
								//设置RGGY
								if(!setrggyok){
									int gytemp=LBSApplication.getApplication().getRggy();
									// Padded to two hex digits: an rggy of 5 becomes "05", giving
									// "0514010005".
									String s=Integer.toHexString(gytemp);
									if(s.length()==1){
										s="0"+s;
									}
									myselfsendget("05140100"+s);
									myselfread("");
								}
								
								//设置disconnetalarm
								if(!setdisconnetalarmok){
									boolean b=LBSApplication.getApplication().isDisConnectAlarm();
									// The disconnect alarm setting goes out as "01" when enabled
									// and "00" when disabled.
									String a="00";
									if(b){
										a="01";
									}
									myselfsendget("050e0100"+a);
									myselfread("");
								}
								
								// After the handshake is confirmed, this command is written and
								// read back two seconds later on every pass.
								if(writepassword){
									myselfsendget("04130100");
									sleep(2000);
									myselfread("04130100");
								}
							}
						}

						// Once all four settings are confirmed the loop slows to one pass every
						// ten seconds; otherwise it runs every two seconds.
						if(writepassword&&settempok&&setrggyok&&setdisconnetalarmok){
							sleep(10000);
						}else{
							sleep(2000);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		th.start();// 发送数据给子板，子板会返回温度。

		open();

	}
	
	
	Thread th;
	private WebView wv;
	Thread freshth;
	TextView childname;

	/**
	 * Loads the chart page from the assets and refreshes it with the last 15 stored readings, both
	 * when the refresh button is pressed and every 25 seconds.
	 */
	private void initchart() {
		wv = (WebView) findViewById(R.id.wv);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setUseWideViewPort(true);
		wv.getSettings().setSupportZoom(true);
		wv.getSettings().setBuiltInZoomControls(true);
		wv.getSettings().setLoadWithOverviewMode(true);// 打开页面时， 自适应屏幕
		wv.requestFocus();
		wv.loadUrl("file:///android_asset/chart.html");

		Button fresh = (Button) findViewById(R.id.refresh);
		fresh.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				BleTempatureDao dao = new BleTempatureDao(
						DeviceControlActivity.this);
				dbHelper = dao.getDbHelper();
				// Row 0 holds the time stamps and row 1 the temperatures; they are passed as two
				// JSON strings to the page's setContentInfo function.
				String[][] data = dao.getLast15();
				if (data[1] != null && data[0] != null) {
					wv.loadUrl("javascript:setContentInfo('"
							+ getRemoteData(data[1]) + "','"
							+ getTimeData(data[0]) + "')");
				}
			}
		});

		// Runs on the main thread, which is why freshth only posts an empty message instead of
		// touching the WebView itself.
		cvHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				BleTempatureDao dao = new BleTempatureDao(
						DeviceControlActivity.this);
				dbHelper = dao.getDbHelper();
				String[][] data = dao.getLast15();
				if (data[1] != null && data[0] != null) {
					wv.loadUrl("javascript:setContentInfo('"
							+ getRemoteData(data[1]) + "','"
							+ getTimeData(data[0]) + "')");
				}
			}
		};

		// Stops with the other loops when stopblooth becomes true; the first refresh comes 25
		// seconds after start.
		freshth = new Thread() {
			public void run() {
				while (!stopblooth) {
					try {
						sleep(1000 * 25);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					Message msg = cvHandler.obtainMessage();
					cvHandler.sendMessage(msg);
				}
			}
		};
		freshth.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// One lock for the screen's life, released in onDestroy.
		if (wakeLock == null) {
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this
					.getClass().getCanonicalName());
			wakeLock.acquire();
		}
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * Must follow the service binding. The connect is delayed two seconds so that
	 * onServiceConnected has had time to set mBluetoothLEService, and nothing happens if it is
	 * still null by then.
	 */
	protected void open() {
		registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mBluetoothLEService != null) {
					// A true result only means the connect request started; NotifyThread then
					// waits for discovered services before it enables notifications.
					mConnected = mBluetoothLEService.connect(bLEDevAddress);
					ScLog.getInstances().write(">>>connect=" + mConnected);

					if (mConnected) {
						
						ScLog.getInstances().write(">>>connect in in");

						NotifyThread thread = new NotifyThread();
						thread.execute();

					}
				}
			}
		}, 2000);
	}

	/**
	 * Runs in the background and in order: it resolves the child id and name, creates an upload
	 * task, then blocks until the GATT services are listed and enables notifications.
	 */
	class NotifyThread extends AsyncTask<String, String, String> {
		protected String doInBackground(String... params) {
			try {
				EditChildService c = new EditChildService();
				List<ChildInfo> cinfolist = c.list(LBSApplication
						.getApplication().getUid());

				// The first child from the server list wins. If there is none, the id and name
				// stored in the application are used, unless that id is empty or the text "null".
				if (cinfolist == null || cinfolist.size() == 0) {
					cid = "-1";
				} else {
					cid = cinfolist.get(0).getId();
					name = cinfolist.get(0).getNickname();
				}
				if (cid.trim().equals("-1")) {
					String childid = LBSApplication.getApplication().getCid();
					if (childid != null && !childid.trim().equals("null")
							&& !childid.trim().equals("")) {
						cid = childid;
						name = LBSApplication.getApplication().getCidName();
					}
				}
				
				ScLog.getInstances().write(">>cccid="+cid);

				// Message 1 shows a failure tip and stops here, so notifications are never enabled
				// and taskid stays "-100".
				if (cid.trim().equals("-1")) {
					catHandler.sendEmptyMessage(1);
					return "";
				} else {
					catHandler.sendEmptyMessage(10);
					TempatureServices s = new TempatureServices();
					try {
						taskid = s.addTask(cid);
					} catch (Exception e) {
						e.printStackTrace();
						catHandler.sendEmptyMessage(2);
						return "";
					}
					// A new task restarts the per-reading sequence at 1.
					index=1;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				// Still runs when the child lookup threw, since that exception is caught above.
				characteristics = getCharacteristic();
				setNotifyReceive(characteristics);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "";
		}
	}

	/**
	 * Enables notifications only on the characteristic whose UUID matches the current device name.
	 * For the first name, the same characteristic is also kept in backCharacteristic for writes.
	 */
	public void setNotifyReceive(
			ArrayList<BluetoothGattCharacteristic> characteristics) {
		if (characteristics == null || characteristics.size() == 0) {
			ScLog.getInstances().write("characteristics == null || characteristics.size() == 0");
			return;
		}
		for (BluetoothGattCharacteristic characteristic : characteristics) {
			if (bleDevName != null && bleDevName.trim().equals("Techtion")) {
				if (characteristic.getUuid().toString()
						.equals("00002a19-0000-1000-8000-00805f9b34fb")) {
					// The same characteristic takes the temperature queries and acknowledgements.
					backCharacteristic = characteristic;
					mBluetoothLEService.setCharacteristicNotification(
							characteristic, true);
				}
			} else if (bleDevName != null && bleDevName.trim().equals("iFever")) {
				if (characteristic.getUuid().toString()
						.equals("00002a1c-0000-1000-8000-00805f9b34fb")) {
					mBluetoothLEService.setCharacteristicNotificationIfever(
							characteristic, true);
				}
			} else if (bleDevName != null && bleDevName.trim().equals("MMMAMIYA")) {
				if (characteristic.getUuid().toString()
						.equals("0000fff6-1212-efde-1523-785feabcd123")) {
					mBluetoothLEService.setCharacteristicNotification(
							characteristic, true);
				}
			} 

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Polls the service once a second until at least one characteristic is listed. It never
	 * returns while discovery yields nothing, so it must stay off the main thread.
	 */
	public ArrayList<BluetoothGattCharacteristic> getCharacteristic() {
		ArrayList<BluetoothGattCharacteristic> charas = new ArrayList<BluetoothGattCharacteristic>();
		while (true) {
			// Loops through available GATT Services.
			List<BluetoothGattService> services = mBluetoothLEService
					.getServices();
			for (int i = 0; i < services.size(); i++) {
				BluetoothGattService gattService = services.get(i);
				List<BluetoothGattCharacteristic> characteristics = gattService
						.getCharacteristics();
				for (BluetoothGattCharacteristic bluetoothGattCharacteristic : characteristics) {
					charas.add(bluetoothGattCharacteristic);
				}
			} 
			
			ScLog.getInstances().write(">>>>charas size="+charas.size());
			
			if (charas.size() > 0)
				break;
			try {
				Thread.sleep(1000);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return charas;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// closebooth already unregisters the receiver, unbinds the service and sets
		// linkClosed. Guarding on it avoids a second unregisterReceiver, which throws
		// IllegalArgumentException; a screen left before any connection still lets go here.
		if (dbHelper != null) {
			dbHelper.close();
		}
		// Released only while held, and the field is nulled so that a later onResume creates a new
		// lock.
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
			wakeLock = null;
		}
		try {
			if (!linkClosed) {
				selfCloseTooth = true;
				stopblooth = true;
				LBSApplication.getApplication().selfdisconnect = false;
				unregisterReceiver(mGattUpdateReceiver);
				getApplicationContext().unbindService(conn);
				mBluetoothLEService = null;
			}
			ScLog.getInstances().write(">>>>DeviceControlActivity onDestroy() ok"); 
		} catch (Exception e) {
			e.printStackTrace();
			ScLog.getInstances().write(">>>>DeviceControlActivity onDestroy Exception="+e.getMessage()); 

		}

	}

	/**
	 * Marks the link closed, sends the disconnect command, stops ActionService, then unregisters
	 * the receiver and unbinds. Because of linkClosed, onDestroy skips the same steps.
	 */
	protected void closebooth() {
		try { 
			// Set first so that onDestroy skips the second unregister even if a later step here
			// throws.
			linkClosed = true;
			LBSApplication.getApplication().selfdisconnect = true;
			stopblooth = true;
			selfCloseTooth = true;
			
			// 断开蓝牙，重发直到设备确认
			myselfsendget("050D010001");
			myselfread("");
			Thread tha=new Thread() {
				
				@Override
				public void run() {
					// Resends every 2 s until a reply starting "040d1000" sets setclosetooth, or
					// until the service is unbound below, after which no reply can arrive. The
					// flag is cleared again on each ACTION_GATT_CONNECTED.
					while(!setclosetooth && mBluetoothLEService != null)
					{
						myselfsendget("050D010001");
						myselfread("");
						try {
							sleep(2000);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			};
			tha.start();
				
			Intent stopactionintent = new Intent(this, ActionService.class);
			getApplicationContext().stopService(stopactionintent);
			unregisterReceiver(mGattUpdateReceiver);
			getApplicationContext().unbindService(conn);
			mBluetoothLEService = null;
			// Message 50 shows the disconnected tip on the main thread.
			catHandler.sendEmptyMessage(50);
		} catch (Exception e) {
			e.printStackTrace();
			ScLog.getInstances().write(">>>>closebooth exception="+e.getMessage());
		}

	}

	/**
	 * Codes used: 1 means no child was found, 2 means task creation failed, 10 shows the child's
	 * name, and 50 means disconnected.
	 */
	@SuppressLint("HandlerLeak")
	private Handler catHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				Tips.tip(DeviceControlActivity.this, "获取孩子信息失败，请重新连接");
				break;
			case 2:
				Tips.tip(DeviceControlActivity.this, "创建任务失败，请重新连接");
				break;
			case 10:
				childname.setText(name);
				break;
			case 50:
				Tips.tip(DeviceControlActivity.this, "蓝牙已经断开");
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Each stamp starts with yyyyMMddHHmm, so characters 8 to 11 give the time of day: HHmm "0930"
	 * becomes "09:30".
	 */
	private String getTimeData(String[] db) {
		JSONArray jtime = new JSONArray();
		for (int i = 0; i < db.length; i++) {
			String h = db[i].substring(8, 10);
			String m = db[i].substring(10, 12);
			jtime.put(h + ":" + m);
		}

		return jtime.toString();
	}

	/**
	 * Builds a one-series array of the form
	 * [{"name":"","color":"#1f7e92","line_width":"3","value":[...]}]; on a JSON error it returns
	 * null.
	 */
	private String getRemoteData(String[] db) {
		try {
			JSONObject line = new JSONObject();
			line.put("name", "");
			line.put("color", "#1f7e92");
			line.put("line_width", "3");
			JSONArray jadata = new JSONArray();
			for (int i = 0; i < db.length; i++) {
				jadata.put(db[i]);
			}
			line.put("value", jadata);

			JSONArray jsonArray = new JSONArray();
			jsonArray.put(line);
			return jsonArray.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Once bound, the service is initialised and a connect starts at once; open() later calls
	 * connect again and uses that result.
	 */
	ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mBluetoothLEService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mBluetoothLEService = ((BluetoothLEService.LocalBinder) service)
					.getService();
			if (!mBluetoothLEService.initBluetoothParam()) {
				Log.e(TAG, "Unable to initialize Bluetooth");
				stopblooth = true;
				selfCloseTooth = true;
				finish();
			}
			if (mBluetoothLEService == null) {
				stopblooth = true;
				selfCloseTooth = true;
				finish();
			}
			mBluetoothLEService.connect(bLEDevAddress);
		}
	};

	/**
	 * No view ids are handled yet, so every click falls through.
	 */
	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		default:
			break;
		}
	}
	
	/**
	 * 将十六进制命令写入 backCharacteristic
	 */
	public void sendget(String d)
	{
		// Does nothing until setNotifyReceive has found the characteristic for the first device
		// name.
		if (backCharacteristic != null) {  
	    	byte[] b = Utils.hexStringToBytes(d); //发送温度获取数据
			backCharacteristic.setValue(b);
			if (mBluetoothLEService != null)
				mBluetoothLEService.writeCharacteristic(backCharacteristic); 
		}
	}
	
	/**
	 * Writes hex commands to the fff5 characteristic of the fff0 service; nothing is sent while
	 * the service is unbound or the characteristic is missing.
	 */
	public void myselfsendget(String d)
	{
		BluetoothGattCharacteristic other = null;
		if (mBluetoothLEService != null){
			other = mBluetoothLEService.getcharacteristic(
					"0000fff0-1212-efde-1523-785feabcd123",
					"0000fff5-1212-efde-1523-785feabcd123");
		}
		if (other != null) {  
	    	byte[] b = Utils.hexStringToBytes(d);
			other.setValue(b);
			if (mBluetoothLEService != null)
				mBluetoothLEService.writeCharacteristic(other); 
		}
	}
	
	/**
	 * The argument is not used; it asks for a read of the fff6 characteristic, and the reply
	 * arrives as ACTION_DATA_AVAILABLE.
	 */
	public void myselfread(String d)
	{
		BluetoothGattCharacteristic other = null;
		if (mBluetoothLEService != null)
			   other = mBluetoothLEService.getcharacteristic(
					"0000fff0-1212-efde-1523-785feabcd123",
					"0000fff6-1212-efde-1523-785feabcd123");
		if (other != null) { 
			if (mBluetoothLEService != null)
				mBluetoothLEService.readCharacteristic(other); 
		}
	}

	/**
	 * Empty until NotifyThread resolves it; then it is either "-1" or the child id stamped on
	 * every reading.
	 */
	String cid = "";
	/**
	 * Minute-precision stamp; "00000" is appended to each stored reading time.
	 */
	SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmm");
	
	/**
	 * Makes old-row deletion run once per screen rather than on every reading.
	 */
	private boolean deletehistory=false;
	DBHelper dbHelper = null;

	/**
	 * Registered in open() and unregistered in closebooth or onDestroy. It updates the UI, the
	 * flags and the application's disconnect time, and creates one upload task per decoded
	 * reading.
	 */
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			System.out.println("action = " + action);
			// A new connection clears stopblooth and setclosetooth, so a later closebooth resends
			// the disconnect command, and enables the close button.
			if (BluetoothLEService.ACTION_GATT_CONNECTED.equals(action)) {
				ScLog.getInstances().write(">>>mGattUpdateReceiver =ACTION_GATT_CONNECTED");
				mConnected = true;
				stopblooth = false;
				setclosetooth=false;
				selfCloseTooth = false;
				closebluetooth.setText("断开温度计");
				closebluetooth.setEnabled(true); 
				LBSApplication.getApplication().setFirstdisconnecttime(Long.MAX_VALUE);

				Intent actionintent = new Intent(DeviceControlActivity.this,
						ActionService.class);
				DeviceControlActivity.this.startService(actionintent);

			} else if (BluetoothLEService.ACTION_GATT_DISCONNECTED.equals(action)) {
				// Any disconnect stops the loops, records the disconnect time in the application
				// and closes this screen.
				mConnected = false;
				ScLog.getInstances().write(">>>mGattUpdateReceiver =DISCONNECTED");
				stopblooth = true;
				closebluetooth.setEnabled(false);
				closebluetooth.setText("已断开");
				LBSApplication.getApplication().selfdisconnect = false;
				LBSApplication.getApplication().setFirstdisconnecttime(new Date().getTime());
				finish();
			} else if (BluetoothLEService.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
			} else if (BluetoothLEService.ACTION_DATA_AVAILABLE.equals(action)) {

				Bundle bundle = intent.getExtras();

				// For the first two names the payload is read only when it has at least 12
				// characters.
				String data = bundle.getString(BluetoothLEService.EXTRA_DATA);

				if (bleDevName != null && bleDevName.trim().equals("Techtion")) {
					if (data.length() >= 12) {
						// Characters 7 to 9 are handed to Utils.calculateTempturate, and the shown
						// text is replaced with the decoded value.
						if (data.trim().toLowerCase().startsWith("5a00023")) {
							char[] newTemputure = { data.charAt(7),
									data.charAt(8), data.charAt(9) };
							double tempature=new Utils().calculateTempturate(newTemputure);
							data=String.valueOf(tempature);

							tempature_value.setText(getResources().getString(
									R.string.tempature)
									+ ":" + data + "℃");

							Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
							BleTempature b = new BleTempature();
							b.setBletime(formatter.format(curDate) + "00000");
							b.setTempature(tempature);
							b.setStatus(1);
							b.setCid(cid);
							b.setTaskid(taskid);
							b.setIndex(index++);
							b.setBleid("-1");
							TempUploadTask up = new TempUploadTask();
							up.execute(b);
							
							// Each decoded reading is followed by a write of another fixed command
							// to the same characteristic.
							if (backCharacteristic != null) {  
						    	byte[] bb = Utils.hexStringToBytes("5A00010358");
								backCharacteristic.setValue(bb);
								if (mBluetoothLEService != null)
									mBluetoothLEService.writeCharacteristic(backCharacteristic); 
							}
						} else if (data.trim().toLowerCase()
								.startsWith("5a000240")) {

							// Characters 8 and 9 go to Utils.calculateDL; the result is not used
							// here.
							char[] mdl = { data.charAt(8), data.charAt(9) };
							new Utils().calculateDL(mdl);
						}
					}
				} else if (bleDevName != null
						&& bleDevName.trim().equals("iFever")) {
					if (data.length() >= 12) {
						
						char[] zs=new char[2];
						char[] xs=new char[2];
						zs[0]=data.charAt(2);
						zs[1]=data.charAt(3);
						xs[0]=data.charAt(4);
						xs[1]=data.charAt(5); 
						
						// Characters 2 to 5 are two bytes, low byte first: "8C0E" gives 140 and
						// 14, so (14<<8)|140 = 3724, shown as 37.24.
						byte[]  bb=  Utils.hexStringToBytes(""+zs[0]+zs[1]+xs[0]
								+xs[1]);
						
						int zsint,xsint;
						if(bb[0]<0){ 
							zsint=(bb[0])&0x000000ff; 
						}else{
							zsint=bb[0]; 
						}
						
						if(bb[1]<0){ 
							xsint=(bb[1])&0x000000ff; 
						}else{
							xsint=bb[1]; 
						}
						// The masks on the bytes above keep values over 127 from turning negative
						// before they are combined.
						int tjint=(xsint<<8)| zsint;
						tjint=tjint&0x00FFFFFF;
						double a=tjint*0.01; 
						String temdata=String.valueOf(a); 
						tempature_value.setText(getResources().getString(
								R.string.tempature)
								+ ":" + temdata + "℃");

						Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
						BleTempature b = new BleTempature();
						b.setBletime(formatter.format(curDate) + "00000");
						b.setTempature(a);
						b.setStatus(1);
						b.setCid(cid);
						b.setTaskid(taskid);
						b.setIndex(index++);
						b.setBleid("-1");
						
						TempUploadTask up = new TempUploadTask();
						up.execute(b); 
					}
				}else if(bleDevName != null
						&& bleDevName.trim().equals("MMMAMIYA")){
					
					// Characters 8 and 9 are the whole degrees and 10 and 11 the tenths: "24" and
					// "05" give 36 + 5 × 0.1 = 36.5.
					if (data.trim().toLowerCase().startsWith("06131000")) {
					char[] zs=new char[2];
					zs[0]=data.charAt(8);
					zs[1]=data.charAt(9); 
					
					byte[]  bb=  Utils.hexStringToBytes(""+zs[0]+zs[1]);
					
					int zsint,xsint;
					if(bb[0]<0){ 
						zsint=(bb[0])&0x000000ff; 
					}else{
						zsint=bb[0]; 
					} 
					
					char[] cc=new char[2];
					cc[0]=data.charAt(10);
					cc[1]=data.charAt(11); 
					
					byte[]  ss=  Utils.hexStringToBytes(""+cc[0]+cc[1]);
					
					if(bb[0]<0){ 
						xsint=(ss[0])&0x000000ff; 
					}else{
						xsint=ss[0]; 
					} 
					 
					double a=zsint+xsint*0.1; 
					tempature_value.setText(getResources().getString(
							R.string.tempature)
							+ ":" + String.valueOf(a) + "℃");

					Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
					BleTempature b = new BleTempature();
					b.setBletime(formatter.format(curDate) + "00000");
					b.setTempature(a);
					b.setStatus(1);
					b.setCid(cid);
					b.setTaskid(taskid);
					b.setIndex(index++);
					b.setBleid("-1");
					
					TempUploadTask up = new TempUploadTask();
					up.execute(b);
					}else if(data.trim().toLowerCase().startsWith("05161000")){
						// 不处理
					}else if(data.trim().toLowerCase().startsWith("040d1000")){
						
						// Ends the disconnect resend thread started in closebooth.
						setclosetooth=true;
					}else if(data.trim().toLowerCase().startsWith("0403")){
						
						// Unlike the other branches, this compares the untrimmed payload exactly,
						// so only "04031000" marks the handshake done.
						if("04031000".equals(data)){
							writepassword=true;
						} 
					}else if(data.trim().toLowerCase().startsWith("04041000")){
						
						//关闭温度报警返回
						setclosenowalarm=true;
						setclosenowalarmtime=new Date().getTime();
						alarm1=false;
					}else if(data.trim().toLowerCase().startsWith("05141000")){
						
						//设置rggy返回
						setrggyok=true;
					}else if(data.trim().toLowerCase().startsWith("06121000")){
						
						//设置温度返回
						ScLog.getInstances().write(">>>set alarm tempature back ="+data);
						settempok=true;
					}else if(data.trim().toLowerCase().startsWith("050e1000")){
						
						//设置disconnect alarm返回
						setdisconnetalarmok=true;
					}
					
				}
			} else if ("ALARMRADIO".equals(action)) {
				// These three broadcasts each clear one confirmation flag, so the polling loop
				// sends that setting again on its next pass.
				setdisconnetalarmok = false;
			} else if ("ALARMTempature".equals(action)) {
				settempok=false;
			} else if ("RggYTime".equals(action)) {
				setrggyok=false;
			}
 

		}

	};

	/**
	 * Only id 1 yields a dialog, a progress dialog shown at once; other ids return null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		ProgressDialog progressDialog = new ProgressDialog(this);
		switch (id) {
		case 1:
			progressDialog = ProgressDialog.show(this, "Connect-bluetooth4.0",
					"Connecting devivce...");
			dialog = progressDialog;
			break;
		default:
			break;
		}
		return dialog;
	}

	/**
	 * Back does the same as the back image: it closes a live link, waits two seconds, then
	 * finishes.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!selfCloseTooth) {
				closebooth();
			}
			try {
				Thread.sleep(2000);
			} catch (Exception e) {
				e.printStackTrace();
			}
			DeviceControlActivity.this.finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}
	
	/**
	 * Plays the default notification sound once.
	 */
	private void ring() { 
		Uri notification = RingtoneManager.getDefaultUri(
				RingtoneManager.TYPE_NOTIFICATION);
		Ringtone r = RingtoneManager.getRingtone(
				LBSApplication.getContext(), notification);
		r.play();
	}
	
	/**
	 * Rings every 1.5 seconds for up to k minutes; ring(2) runs for up to 120000 ms. isalarming
	 * keeps a second call from starting while one is running.
	 */
	private void ring(int k) { 
		if(!isalarming){
			isalarming=true;
			long begin= new Date().getTime(); 
			long now=new Date().getTime();   
			
			
			while(now-begin<=k*60*1000){  
				Uri notification = RingtoneManager.getDefaultUri(
						RingtoneManager.TYPE_NOTIFICATION);
				Ringtone r = RingtoneManager.getRingtone(
						LBSApplication.getContext(), notification);
				r.play();
				
				
				// A mute acknowledged during the run stops the sound at once.
				if(setclosenowalarm){
					isalarming=false;
					return;
				}
				
				
				// A newer reading below the threshold, seen through nowtemp, also ends the run and
				// resets the high-temperature state.
				if(nowtemp<LBSApplication.getApplication().getAlarmTempature()){
					istemphigh=false;
					firsthightemptme=Long.MAX_VALUE;
					alarm1=false;
					isalarming=false;
					return;
				}
				
				try {
					Thread.sleep(1500);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				now=new Date().getTime(); 
			}
			
			alarm1=true;
			if(alarm1){
				istemphigh=true;
				firsthightemptme=new Date().getTime();
			}
			isalarming=false;
		}
		
	}

 
	/**
	 * Takes one BleTempature. It saves the reading, updates the high-temperature timers, may start
	 * the alarm, then uploads every pending row and marks each uploaded row.
	 */
	class TempUploadTask extends AsyncTask<Object, Integer, Integer> {
		@Override
		protected Integer doInBackground(Object... params) {
			BleTempature b = (BleTempature) params[0];
			
			// Readings taken before a task exists are dropped, not stored.
			if (b.getTaskid().trim().equals("-100")) {
				return -1;
			}

			BleTempatureDao dao = new BleTempatureDao(DeviceControlActivity.this);
			
			dbHelper=dao.getDbHelper();
			
			if(!deletehistory){
				dao.delete3dyasago();
				deletehistory=true;
			} 

			TempatureServices services = new TempatureServices();
			
			
			// A mute lasts rggy minutes from its acknowledgement: with rggy 10, the flag clears
			// once 600000 ms have passed, and alarms can start again.
			if (setclosenowalarm
					) {
				int gy=LBSApplication.getApplication().getRggy();
                //如果设置了NOW报警且报警时间没有过就不报警
                if (new Date().getTime() - setclosenowalarmtime >= gy * 60*1000) {
                	setclosenowalarm = false;
				}else{//在延长报警时长的时间段内setclosenowalarm依然是true因此不用重复报警
					
				}
			}
			// Stored with status 1, which is what the upload pass below picks up.
			b.setStatus(1);
			dao.save(b); 
			
			nowtemp=b.getTempature();
			
			// The first reading at or above the threshold starts the clock. The sound starts only
			// once readings have stayed high for 180000 ms and no mute is active, on a new thread
			// so this task is not blocked.
			if(b.getTempature()<LBSApplication.getApplication().getAlarmTempature()){
				istemphigh=false;
				firsthightemptme=Long.MAX_VALUE;
				alarm1=false;
			}
			
			if(b.getTempature()>=LBSApplication.getApplication().getAlarmTempature()){
				if(!istemphigh){
					istemphigh=true;
					firsthightemptme=new Date().getTime();
				}
				
				if(!setclosenowalarm){
					if(new Date().getTime()-firsthightemptme>=1000*60*3){
						Thread ring=new Thread(){
							public void run() {
								if(!isalarming){
									ring(2);
								}
							}
						};
						ring.start();
					}
				}
				
			}
			
			// In practice this is already done by the check near the top of this method.
			if(!deletehistory){
				dao.delete3dyasago();
				deletehistory=true;
			} 
			List<BleTempature> list = dao.getallNoupload();
			if (list != null) {
				int size = list.size();
				for (int i = 0; i < size; i++) {
					BleTempature t = list.get(i);
					try {
						// Each row is uploaded with mod and then marked through updateStatus; a
						// failure on one row is logged and the rest still go.
						if (t.getStatus() == 1) {
							services.mod(t);
							dao.updateStatus(t);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			return 0;
		}
	}

}
