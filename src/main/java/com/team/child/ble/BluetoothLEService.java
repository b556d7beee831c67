/*
 * A bound service that holds at most one GATT connection. A client binds, gets the service from
 * LocalBinder and calls connect with a device address. On connect the callback sets connected and
 * starts service discovery; it broadcasts a discovery success, and turns every successful read and
 * every notification or indication into ACTION_DATA_AVAILABLE. After discovery the client looks up
 * characteristics with getcharacteristic, then reads, writes or subscribes through the wrappers,
 * which return false while no GATT exists. Unbinding closes the link; mBluetoothGatt, mAddress and
 * connected are shared between callers and the GATT callback.
 */
package com.team.child.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.team.child.ScLog;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The link to one thermometer over Bluetooth LE. It connects, finds the GATT services, passes
 * reads and writes on, switches notifications on and reports what happens as broadcasts:
 * ACTION_GATT_CONNECTED, ACTION_GATT_DISCONNECTED, ACTION_GATT_SERVICES_DISCOVERED and
 * ACTION_DATA_AVAILABLE, the last with EXTRA_DATA, the characteristic's value as hex text.
 */
public class BluetoothLEService extends Service {
	/**
	 * Receivers must filter on exactly these action strings and read the value under EXTRA_DATA.
	 */
	public static final String ACTION_GATT_CONNECTED = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
	public static final String ACTION_GATT_DISCONNECTED = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
	public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
	public static final String ACTION_DATA_AVAILABLE = "com.example.bluetooth.le.ACTION_DATA_AVAILABLE";
	public static final String EXTRA_DATA = "com.example.bluetooth.le.EXTRA_DATA";
	/** The Client Characteristic Configuration descriptor that switches notify and indicate on. */
	private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothGatt mBluetoothGatt;
	private String mAddress;
	/**
	 * Set from the GATT callback, and read in connect to decide whether a reconnect is needed.
	 */
	private boolean connected;

	public class LocalBinder extends Binder {
		public BluetoothLEService getService() {
			return BluetoothLEService.this;
		}
	}

	private final IBinder mBinder = new LocalBinder();

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			// Only the connected and disconnected states are handled, whatever the status argument
			// says.
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				connected = true;
				broadcast(ACTION_GATT_CONNECTED, null);
				// Discovery starts right after the link comes up; ACTION_GATT_SERVICES_DISCOVERED
				// follows only if it succeeds.
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				connected = false;
				broadcast(ACTION_GATT_DISCONNECTED, null);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				broadcast(ACTION_GATT_SERVICES_DISCOVERED, null);
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				broadcast(ACTION_DATA_AVAILABLE, characteristic.getValue());
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			// Notifications and indications both arrive here, whichever one subscribe enabled.
			broadcast(ACTION_DATA_AVAILABLE, characteristic.getValue());
		}
	};

	/**
	 * The connection and discovery events carry no value and so no EXTRA_DATA.
	 */
	private void broadcast(String action, byte[] value) {
		Intent intent = new Intent(action);
		if (value != null) {
			intent.putExtra(EXTRA_DATA, toHex(value));
		}
		sendBroadcast(intent);
	}

	/** The bytes as contiguous upper-case hex, "04031000" for {4, 3, 16, 0}. */
	static String toHex(byte[] value) {
		StringBuilder sb = new StringBuilder(value.length * 2);
		for (byte b : value) {
			// Masking with 0xff turns a negative byte into 0..255, so -1 prints as FF, and each
			// byte always gives exactly two digits.
			sb.append(String.format("%02X", b & 0xff));
		}
		return sb.toString();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Unbinding drops the GATT link, so a client that binds again must call connect again.
		close();
		return super.onUnbind(intent);
	}

	/** Finds the Bluetooth adapter; false when the device has none. */
	public boolean initBluetoothParam() {
		// The adapter is looked up once and cached; later calls only report whether it exists.
		if (mBluetoothAdapter == null) {
			BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			if (manager != null) {
				mBluetoothAdapter = manager.getAdapter();
			}
		}
		return mBluetoothAdapter != null;
	}

	/** Connects to the thermometer at address; a second call for the same address keeps the link. */
	public synchronized boolean connect(String address) {
		if (address == null || !initBluetoothParam()) {
			return false;
		}
		// With the same address and a GATT still held, this returns true at once if connected;
		// otherwise it asks the existing GATT to reconnect rather than building a new one.
		if (mBluetoothGatt != null && address.equals(mAddress)) {
			return connected || mBluetoothGatt.connect();
		}
		// Any other address first closes the old GATT, so the service never holds two.
		close();
		BluetoothDevice device;
		try {
			// getRemoteDevice throws IllegalArgumentException for a malformed address, and that
			// case returns false.
			device = mBluetoothAdapter.getRemoteDevice(address);
		} catch (IllegalArgumentException e) {
			return false;
		}
		// autoConnect false asks for a direct connection. The outcome arrives later in
		// onConnectionStateChange, so true here only means the attempt began.
		mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
		mAddress = address;
		ScLog.getInstances().write(">>>BluetoothLEService connect " + address);
		return mBluetoothGatt != null;
	}

	/**
	 * Also called from connect and onUnbind; after it, every wrapper returns false, null or an
	 * empty list until connect runs again.
	 */
	public synchronized void close() {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
		mAddress = null;
		connected = false;
	}

	/** The services found so far; empty before discovery. */
	public List<BluetoothGattService> getServices() {
		// Copied to a local so that a close on another thread between the null check and the use
		// cannot null it out here.
		BluetoothGatt gatt = mBluetoothGatt;
		if (gatt == null) {
			return new ArrayList<BluetoothGattService>();
		}
		List<BluetoothGattService> services = gatt.getServices();
		return services == null ? new ArrayList<BluetoothGattService>() : services;
	}

	/** The characteristic charUuid of service serviceUuid, or null while there is none. */
	public BluetoothGattCharacteristic getcharacteristic(String serviceUuid, String charUuid) {
		BluetoothGatt gatt = mBluetoothGatt;
		if (gatt == null) {
			return null;
		}
		// UUID.fromString throws IllegalArgumentException on a malformed UUID string, and that is
		// not caught here.
		BluetoothGattService service = gatt.getService(UUID.fromString(serviceUuid));
		return service == null ? null : service.getCharacteristic(UUID.fromString(charUuid));
	}

	public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
		BluetoothGatt gatt = mBluetoothGatt;
		// False without a GATT or a characteristic; otherwise whatever the platform returns for
		// starting the write.
		return gatt != null && characteristic != null && gatt.writeCharacteristic(characteristic);
	}

	public boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
		BluetoothGatt gatt = mBluetoothGatt;
		return gatt != null && characteristic != null && gatt.readCharacteristic(characteristic);
	}

	/** Switches notifications of the characteristic on or off. */
	public boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
		return subscribe(characteristic, enabled, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
	}

	/** Switches indications of the characteristic on or off (iFever's Temperature Measurement indicates). */
	public boolean setCharacteristicNotificationIfever(BluetoothGattCharacteristic characteristic, boolean enabled) {
		return subscribe(characteristic, enabled, BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
	}

	/**
	 * Sets the local notification flag, then writes the CCCD. The result is true only when both
	 * steps succeed; when the characteristic has no CCCD, only the first step counts.
	 */
	private boolean subscribe(BluetoothGattCharacteristic characteristic, boolean enabled, byte[] value) {
		BluetoothGatt gatt = mBluetoothGatt;
		if (gatt == null || characteristic == null) {
			return false;
		}
		boolean ok = gatt.setCharacteristicNotification(characteristic, enabled);
		BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CCCD);
		if (descriptor != null) {
			// Switching off always writes DISABLE_NOTIFICATION_VALUE, whichever of notify or
			// indicate was on.
			descriptor.setValue(enabled ? value : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
			// writeDescriptor comes first in the &&, so it still runs when the first step already
			// failed.
			ok = gatt.writeDescriptor(descriptor) && ok;
		}
		return ok;
	}
}
