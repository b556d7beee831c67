/*
 * Lists merchandise from the order endpoint: list calls "listMerchan" with the uid as the direct
 * argument and turns each element of the returned array into a Merchandise. RPC and JSON errors
 * become LBSException, and every other operation throws LBSException.
 */
package com.team.child.logic;

import android.util.Log;

import com.team.child.exception.LBSException;
import com.team.child.model.Merchandise;

import java.util.ArrayList;
import java.util.List;

import org.alexd.jsonrpc.JSONRPCException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MerchandiseService extends BaseService<Merchandise> {

	private static final String TAG = MerchandiseService.class.getName();

	@Override
	public String getRelativeUrl() {
		return "/rpc/order.json";
	}

	@Override
	public List<Merchandise> list(String uid) throws LBSException {
		// The list starts empty, so an empty array gives an empty list, not null.
		List<Merchandise> merchanList = new ArrayList<Merchandise>();
		try {
			// The uid is passed as the bare argument, not wrapped in a JSONObject as in the other
			// services.
			JSONArray json = getClient().callJSONArray("listMerchan", uid);
			Log.d(TAG, json.toString());
			for (int i = 0; i < json.length(); i++) {
				JSONObject obj = json.getJSONObject(i);
				Merchandise merchan = new Merchandise();
				merchan.setName(obj.getString("name"));
				merchan.setMid(obj.getInt("mid"));
				merchan.setRetailPrice(obj.getDouble("retailPrice"));
				// The server's uid is read as an int here, while the argument was a string.
				merchan.setUid(obj.getInt("uid"));
				merchan.setUnit(obj.getString("unit"));
				// Key names such as "categroy_name" are used exactly as written, since they must
				// match what the server returns.
				merchan.setMtypename(obj.getString("categroy_name"));
				merchan.setMtypeid(obj.getString("categroy_id"));
				merchanList.add(merchan);
			}
		} catch (JSONRPCException e) {
			// Any error aborts the whole list: no partial list is returned, only the exception.
			throw new LBSException(e.getMessage());
		} catch (JSONException e) {
			throw new LBSException(e.getMessage());
		}
		return merchanList;
	}

	@Override
	public Merchandise view(Merchandise t) throws LBSException {
		throw new LBSException("Not implement");
	}

	@Override
	public boolean del(Merchandise t) throws LBSException {
		throw new LBSException("Not implement");
	}

	@Override
	public boolean add(Merchandise t) throws LBSException {
		throw new LBSException("Not implement");
	}

	@Override
	public Merchandise mod(Merchandise t) throws LBSException {
		throw new LBSException("Not implement");
	}

}
