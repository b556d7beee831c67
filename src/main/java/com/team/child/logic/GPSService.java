/*
 * Uploads one GPS fix. mod puts the coordinates and time from the gpsdata, plus the uid held by
 * the application object, into a map, calls the remote "gps" method and logs the raw reply. mod
 * wraps RPC and JSON errors in LBSException, and every other operation throws LBSException.
 */
package com.team.child.logic;

import android.annotation.SuppressLint;
import android.util.Log;

import com.team.child.LBSApplication;
import com.team.child.exception.LBSException;
import com.team.child.gpsdata;

import java.util.List;

import org.alexd.jsonrpc.JSONRPCClient;
import org.alexd.jsonrpc.JSONRPCException;
import org.json.JSONException;
import org.json.JSONObject;

public class GPSService extends BaseService<gpsdata> {

	private static final String TAG = GPSService.class.getName();

	@Override
	public String getRelativeUrl() {
		return "/rpc/gps.json";
	}

	@Override
	public List<gpsdata> list(String uid) throws LBSException {
		throw new LBSException("Not implement");
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public gpsdata mod(gpsdata t) throws LBSException {
		try {
			JSONObject map = new JSONObject();
			map.put("longitude", t.getLongitude());
			// Keys are sent exactly as written here; changing one changes what the server
			// receives.
			map.put("lantitude", t.getLatitude());
			// The uid comes from the application object, not from t.
			map.put("uid", LBSApplication.getApplication().getUid());
			map.put("whattime", t.getGpsTime());
			Log.d(TAG, "gpsdata: " + map.toString());
			JSONRPCClient client = getClient();
			// Debug output is switched on for the client returned by getClient before the call is
			// made.
			client.setDebug(true);
			String result = client.callString("gps", new Object[] { map });
			Log.d(TAG, "gpsresult: " + result);
			// The reply is only logged, never checked, so t is returned unchanged whenever the
			// call finishes without an exception.
			return t;
		} catch (JSONRPCException e) {
			throw new LBSException(e.getMessage());
		} catch (JSONException e) {
			throw new LBSException(e.getMessage());
		}
	}

	@Override
	public gpsdata view(gpsdata t) throws LBSException {
		throw new LBSException("Not implement");
	}

	@Override
	public boolean del(gpsdata t) throws LBSException {
		throw new LBSException("Not implement");
	}

	@Override
	public boolean add(gpsdata t) throws LBSException {
		throw new LBSException("Not implement");
	}

}
