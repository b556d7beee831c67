/*
 * Sends the user's push channel registration to "/rpc/appuser.json". mod is the one working
 * operation; every other override throws LBSException.
 */
package com.team.child.logic;

import android.util.Log;

import com.team.child.ScLog;
import com.team.child.exception.LBSException;
import com.team.child.model.PushChannel;

import java.util.List;

import org.alexd.jsonrpc.JSONRPCException;
import org.json.JSONException;
import org.json.JSONObject;

public class PushChannelService extends BaseService<PushChannel> {
	private static final String TAG = PushChannelService.class.getName();

	public PushChannelService() {
	}

	@Override
	public String getRelativeUrl() {
		return "/rpc/appuser.json";
	}

	@Override
	public List<PushChannel> list(String uid) throws LBSException {
		throw new LBSException("Not implement");
	}

	@Override
	public PushChannel mod(PushChannel t) throws LBSException {
		try {
			JSONObject map = new JSONObject();
			map.put("uid", t.getUid());
			map.put("cid", t.getCid());
			// The PushChannel's userid travels under "chuserid". The fixed "false" and the empty
			// iostoken mark this as a non-iOS registration.
			map.put("chuserid", t.getUserid()); 
			map.put("isIos", "false");
			map.put("iostoken", "");	       
			// The raw result is only logged, and the method returns the same object it received.
			// Failure shows only as an exception, which is logged to ScLog before being rethrown
			// as LBSException.
			Object result = getClient().call("registtokenchanel",  new Object[] {map });
			Log.d(TAG, result.toString());
			ScLog.getInstances().write("PushChannel result="+result.toString());
			return t;
		} catch (JSONRPCException e) {
			ScLog.getInstances().write("PushChannel ="+e.getMessage());
			throw new LBSException(e.getMessage());
		} catch (JSONException e) {
			ScLog.getInstances().write("PushChannel ="+e.getMessage());
			throw new LBSException(e.getMessage());
		}
	}

	@Override
	public PushChannel view(PushChannel t) throws LBSException {
		throw new LBSException("Not implement");
	}

	@Override
	public boolean del(PushChannel t) throws LBSException {
		throw new LBSException("Not implement");
	}

	@Override
	public boolean add(PushChannel t) throws LBSException {
		throw new LBSException("Not implement");
	}

}
