/*
 * Scans for Bluetooth LE devices for at most SCAN_PERIOD milliseconds and lists, by name and
 * address, only those whose trimmed name is in MODELS. Tapping a row stops the scan and replaces
 * this screen with TempatureMainTabActivity, passing the trimmed name and the address; the back
 * image leads to FirstPageTabActivity instead. onResume clears the list and rescans when Bluetooth
 * is on, or else asks the user to turn it on; onPause stops the scan. Every change of scan state
 * goes through scan, which keeps the scanning flag, the timeout post and the button and status
 * texts in step.
 */
package com.team.child.ble;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.team.child.ui.FirstPageTabActivity;
import com.team.child.ui.TempatureMainTabActivity;
import com.team.nj.child.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The thermometer scan: lists the Bluetooth LE thermometers in reach (the models Techtion, iFever
 * and MMMAMIYA) and opens the chosen one's tabs with BLEDevName and BLEDevAddress.
 */
@SuppressWarnings("deprecation")
public class MainActivity extends Activity {
	/** The thermometer models the live screen can talk to. */
	static final List<String> MODELS = Arrays.asList("Techtion", "iFever", "MMMAMIYA");
	/**
	 * Milliseconds a scan runs before stopScan ends it: 10000 is ten seconds.
	 */
	private static final long SCAN_PERIOD = 10000;

	private BluetoothAdapter mBluetoothAdapter;
	private final List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
	private BaseAdapter adapter;
	private TextView tvState;
	private Button btnScan;
	/**
	 * True only while startLeScan reported success; while it is false, scan(false) does not touch
	 * the adapter.
	 */
	private boolean scanning;
	private final Handler mHandler = new Handler();

	private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
			// The scan callback may run off the main thread, so the list change and the notify are
			// moved to the UI thread; devices is only touched there.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String name = device.getName();
					// Unnamed devices are skipped. contains relies on BluetoothDevice.equals,
					// which compares addresses, so repeated advertisements from one device add it
					// only once.
					if (name != null && MODELS.contains(name.trim()) && !devices.contains(device)) {
						devices.add(device);
						adapter.notifyDataSetChanged();
					}
				}
			});
		}
	};

	private final Runnable stopScan = new Runnable() {
		@Override
		public void run() {
			scan(false);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blescan);
		tvState = (TextView) findViewById(R.id.tvScanState);
		btnScan = (Button) findViewById(R.id.btnScan);
		ListView lv = (ListView) findViewById(R.id.lvDevices);
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return devices.size();
			}

			@Override
			public Object getItem(int position) {
				return devices.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = convertView != null ? convertView : LayoutInflater.from(MainActivity.this)
						.inflate(android.R.layout.simple_list_item_2, parent, false);
				BluetoothDevice d = devices.get(position);
				((TextView) view.findViewById(android.R.id.text1)).setText(d.getName());
				((TextView) view.findViewById(android.R.id.text2)).setText(d.getAddress());
				return view;
			}
		};
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BluetoothDevice d = devices.get(position);
				// Stops the scan before leaving, so the callback no longer fills a list that is
				// going away.
				scan(false);
				Intent intent = new Intent(MainActivity.this, TempatureMainTabActivity.class);
				// The name is non-null here, because the scan callback adds only named devices.
				intent.putExtra("BLEDevName", d.getName().trim());
				intent.putExtra("BLEDevAddress", d.getAddress());
				startActivity(intent);
				finish();
			}
		});
		btnScan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				scan(!scanning);
			}
		});
		ImageView pre = (ImageView) findViewById(R.id.blescanpre);
		pre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				scan(false);
				startActivity(new Intent(MainActivity.this, FirstPageTabActivity.class));
				finish();
			}
		});

		BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		// With no adapter the scan button stays disabled, and both scan and onResume do nothing.
		mBluetoothAdapter = manager == null ? null : manager.getAdapter();
		if (mBluetoothAdapter == null) {
			tvState.setText("本机不支持蓝牙");
			btnScan.setEnabled(false);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mBluetoothAdapter == null) {
			return;
		}
		// The enable request starts and the method returns; when the user comes back, onResume
		// runs again and scans if Bluetooth is now on.
		if (!mBluetoothAdapter.isEnabled()) {
			tvState.setText("请先打开蓝牙");
			startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
			return;
		}
		// Cleared on every resume so that devices from an earlier visit do not linger.
		devices.clear();
		adapter.notifyDataSetChanged();
		scan(true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		scan(false);
	}

	private void scan(boolean enable) {
		if (mBluetoothAdapter == null) {
			return;
		}
		if (enable) {
			// The timeout is posted before the start, and even when startLeScan fails; stopScan
			// then calls scan(false), which does nothing because scanning is false.
			mHandler.postDelayed(stopScan, SCAN_PERIOD);
			scanning = mBluetoothAdapter.startLeScan(mLeScanCallback);
		} else if (scanning) {
			mHandler.removeCallbacks(stopScan);
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
			scanning = false;
		}
		// The labels follow scanning, so a failed start shows the stopped state.
		tvState.setText(scanning ? "正在搜索体温计……" : "搜索已停止");
		btnScan.setText(scanning ? "停止" : "搜索");
	}
}
