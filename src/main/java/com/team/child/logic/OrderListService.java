/*
 * Maps Order create, read, update and delete onto remote calls at "/rpc/order.json", passing
 * arguments positionally and turning JSON-RPC and JSON failures into LBSException. Reads
 * deserialize the raw response through JSONTools with a Gson type token. add and mod share
 * getRequestData to build their request object.
 */
package com.team.child.logic;

import android.annotation.SuppressLint;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.team.child.exception.LBSException;
import com.team.child.model.Order;
import com.team.child.model.OrderDetail;
import com.team.child.util.JSONTools;

import java.util.List;

import org.alexd.jsonrpc.JSONRPCClient;
import org.alexd.jsonrpc.JSONRPCException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderListService extends BaseService<Order> {

	private static final String TAG = OrderListService.class.getName();

	public OrderListService() {
	}

	@Override
	public String getRelativeUrl() {
		return "/rpc/order.json";
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public List<Order> list(String uid) throws LBSException {
		try {
			// uid is the single positional argument. The anonymous TypeToken subclass keeps the
			// generic List<Order> type at runtime so the array can be mapped to orders.
			JSONArray json = getClient().callJSONArray("list", uid);
			List<Order> orders = (List<Order>) JSONTools.JsonToObject(
					json.toString(),
					new TypeToken<List<Order>>() {
					}.getType());
			Log.d(TAG, json.toString());
			return orders;
		} catch (JSONRPCException e) {
			throw new LBSException(e.getMessage());
		}

	}
	@Override
	public Order view(Order t) throws LBSException {
		try {
			JSONRPCClient client = getClient();
			// Debug is switched on for the client returned by getClient before the call, as in
			// del, add and mod.
			client.setDebug(true);
			// Sends uid and then oid as two positional arguments, the same order del uses.
			JSONObject json = client.callJSONObject("view", t.getUid(),
					t.getOid());
			Log.d(TAG, json.toString());
			return (Order) JSONTools.JsonToObject(json.toString(),
					new TypeToken<Order>() {
					}.getType());
		} catch (JSONRPCException e) {
			throw new LBSException(e.getMessage());
		}
	}

	/**
	 * Returns the server's answer to the del call.
	 */
	@Override
	public boolean del(Order t) throws LBSException {
		try {
			JSONRPCClient client = getClient();
			client.setDebug(true);
			return client.callBoolean("del", t.getUid(),
					t.getOid());
		} catch (JSONRPCException e) {
			throw new LBSException(e.getMessage());
		}
	}

	@Override
	public boolean add(Order order) throws LBSException {
		try {
			JSONRPCClient client = getClient();
			client.setDebug(true);
			// Passing true makes getRequestData leave out "oid".
			JSONObject map = getRequestData(order, true);
			return client.callBoolean("add", map);
		} catch (JSONRPCException e) {
			throw new LBSException(e.getMessage());
		} catch (JSONException e) {
			throw new LBSException(e.getMessage());
		}
	}

	private JSONObject getRequestData(Order order, boolean add)
			throws JSONException {
		JSONObject map = new JSONObject();
		map.put("uid", order.getUid());
		// oid is written only when add is false, so mod sends it and add does not.
		if (!add)
			map.put("oid", order.getOid());
		map.put("customerid", order.getCustomerid());
		map.put("amount", order.getAmount());
		map.put("askeddate", order.getAskeddate());
		JSONArray ja = new JSONArray();
		for (OrderDetail od : order.getDetails()) {
			JSONObject detail = new JSONObject();
			detail.put("mid", od.getMid());
			detail.put("number", od.getNumber());
			detail.put("price", od.getPrice());
			ja.put(detail);
		}
		// "details" is omitted entirely, not sent as an empty array, when the order has no detail
		// lines.
		if (ja.length() > 0) {
			map.put("details", ja);
		}
		return map;
	}

	@Override
	public Order mod(Order order) throws LBSException {
		try {
			JSONRPCClient client = getClient();
			client.setDebug(true);
			JSONObject map = getRequestData(order, false);
			// The boolean answer is not checked. The method hands back the same order object it
			// was given, and only a thrown exception signals failure.
			client.callBoolean("mod", map);
			return order;
		} catch (JSONRPCException e) {
			throw new LBSException(e.getMessage());
		} catch (JSONException e) {
			throw new LBSException(e.getMessage());
		}
	}

}
