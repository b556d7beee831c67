/*
 * Stand-in for the Bluetooth LE thermometers (devices, which can't be had here). It plays one of
 * the three models on Robolectric's Bluetooth shadows: its name and address in a scan, its GATT
 * services and characteristics, the replies to the commands written to it, and the readings it
 * pushes for the temperature it is given.
 */
package devices;

import static org.robolectric.Shadows.shadowOf;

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
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothGatt;

public class Thermometer {
	public static final String TECHTION = "Techtion";
	public static final String IFEVER = "iFever";
	public static final String MMMAMIYA = "MMMAMIYA";

	static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	static final UUID BATTERY_SERVICE = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
	static final UUID TECHTION_DATA = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
	static final UUID THERMOMETER_SERVICE = UUID.fromString("00001809-0000-1000-8000-00805f9b34fb");
	static final UUID TEMPERATURE_MEASUREMENT = UUID.fromString("00002a1c-0000-1000-8000-00805f9b34fb");
	static final UUID MAMIYA_SERVICE = UUID.fromString("0000fff0-1212-efde-1523-785feabcd123");
	static final UUID MAMIYA_COMMAND = UUID.fromString("0000fff5-1212-efde-1523-785feabcd123");
	static final UUID MAMIYA_REPLY = UUID.fromString("0000fff6-1212-efde-1523-785feabcd123");

	private final String model;
	private final BluetoothAdapter adapter;
	private final BluetoothDevice device;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final List<String> commands = new ArrayList<String>();
	private volatile double temperature;
	private volatile boolean linked;
	private BluetoothGatt gatt;
	private BluetoothGattCallback app;
	private BluetoothGattCharacteristic data;

	public Thermometer(Context context, String model, String address, double temperature) {
		this.model = model;
		this.temperature = temperature;
		adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		device = adapter.getRemoteDevice(address);
		shadowOf(device).setName(model);
		shadowOf(device).setGattConnectionInterceptor(this::connected);
	}

	/** Shows up in every scan that runs now. */
	public void advertise() {
		for (BluetoothAdapter.LeScanCallback scan : new ArrayList<BluetoothAdapter.LeScanCallback>(
				shadowOf(adapter).getLeScanCallbacks())) {
			scan.onLeScan(device, -60, new byte[0]);
		}
	}

	public synchronized List<String> commands() {
		return new ArrayList<String>(commands);
	}

	public boolean isLinked() {
		return linked;
	}

	/** The child's temperature changes; Techtion and iFever push it at once, MMMAMIYA sends it when asked. */
	public void measure(double celsius) {
		temperature = celsius;
		if (!linked || data == null || MMMAMIYA.equals(model)) {
			return;
		}
		if (TECHTION.equals(model)) {
			int tenths = (int) Math.round(celsius * 10);
			data.setValue(bytes(String.format(Locale.ROOT, "5A00023%03X00", tenths)));
		} else {
			int hundredths = (int) Math.round(celsius * 100);
			data.setValue(new byte[] { 0, (byte) (hundredths & 0xff), (byte) (hundredths >> 8), 0, 0, 0 });
		}
		if (subscribed(data)) {
			app.onCharacteristicChanged(gatt, data);
		}
	}

	private void connected(BluetoothGatt g) {
		gatt = g;
		ShadowBluetoothGatt shadow = shadowOf(g);
		app = shadow.getGattCallback();
		if (TECHTION.equals(model)) {
			data = characteristic(TECHTION_DATA, BluetoothGattCharacteristic.PROPERTY_READ
					| BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE);
			service(shadow, BATTERY_SERVICE, data);
		} else if (IFEVER.equals(model)) {
			data = characteristic(TEMPERATURE_MEASUREMENT, BluetoothGattCharacteristic.PROPERTY_READ
					| BluetoothGattCharacteristic.PROPERTY_INDICATE);
			service(shadow, THERMOMETER_SERVICE, data);
		} else {
			data = characteristic(MAMIYA_REPLY, BluetoothGattCharacteristic.PROPERTY_READ
					| BluetoothGattCharacteristic.PROPERTY_NOTIFY);
			BluetoothGattCharacteristic command = characteristic(MAMIYA_COMMAND,
					BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE);
			service(shadow, MAMIYA_SERVICE, command, data);
		}
		shadow.allowCharacteristicNotification(data);
		shadow.setGattCallback(new Link());
		main.post(() -> {
			linked = true;
			app.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
		});
	}

	private static BluetoothGattCharacteristic characteristic(UUID uuid, int properties) {
		BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, properties,
				BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
		c.addDescriptor(new BluetoothGattDescriptor(CCCD,
				BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
		return c;
	}

	private static void service(ShadowBluetoothGatt shadow, UUID uuid, BluetoothGattCharacteristic... cs) {
		BluetoothGattService s = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		for (BluetoothGattCharacteristic c : cs) {
			s.addCharacteristic(c);
		}
		shadow.addDiscoverableService(s);
	}

	private static boolean subscribed(BluetoothGattCharacteristic c) {
		byte[] v = c.getDescriptor(CCCD).getValue();
		return v != null && !Arrays.equals(v, BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
	}

	/** MMMAMIYA's answer to one command, as it puts it on fff6. */
	private synchronized void answer(byte[] value) {
		String cmd = hex(value);
		commands.add(cmd);
		if (!MMMAMIYA.equals(model)) {
			return;
		}
		String reply;
		if (cmd.equals("0a030100313233343536")) {
			reply = "04031000";
		} else if (cmd.startsWith("06120100")) {
			reply = "06121000";
		} else if (cmd.startsWith("05140100")) {
			reply = "05141000";
		} else if (cmd.startsWith("050e0100")) {
			reply = "050e1000";
		} else if (cmd.startsWith("04040100")) {
			reply = "04041000";
		} else if (cmd.startsWith("050d0100")) {
			reply = "040d1000";
		} else if (cmd.startsWith("04130100")) {
			int tenths = (int) Math.round(temperature * 10);
			reply = String.format(Locale.ROOT, "06131000%02x%02x", tenths / 10, tenths % 10);
		} else {
			return;
		}
		data.setValue(bytes(reply));
		if (subscribed(data)) {
			app.onCharacteristicChanged(gatt, data);
		}
		if (cmd.startsWith("050d0100")) {
			linked = false;
			main.post(() -> app.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS,
					BluetoothProfile.STATE_DISCONNECTED));
		}
	}

	static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x & 0xff));
		}
		return sb.toString();
	}

	static byte[] bytes(String hex) {
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}

	/** Passes everything to the app's callback and answers what the app writes. */
	private class Link extends BluetoothGattCallback {
		@Override
		public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
			app.onConnectionStateChange(g, status, newState);
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt g, int status) {
			app.onServicesDiscovered(g, status);
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
			app.onCharacteristicRead(g, c, status);
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
			app.onCharacteristicRead(g, c, value, status);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
			app.onCharacteristicWrite(g, c, status);
			if (linked && c.getValue() != null) {
				answer(c.getValue());
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
			app.onCharacteristicChanged(g, c);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
			app.onDescriptorWrite(g, d, status);
		}
	}
}
