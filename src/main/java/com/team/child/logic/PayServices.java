/*
 * Runs a payment flow against "/rpc/appuser.json": it lists purchasable packages, creates an order
 * for one, then queries its result, attaches an address id, or finds orders that still lack one.
 * Each call sends the application's current uid and fetches the response as a raw string. It
 * writes that string to ScLog and only then parses it as JSON, so the log holds the server's
 * unparsed answer. JSON-RPC errors and JSON parse errors, including a missing key, are rethrown as
 * LBSException.
 */
package com.team.child.logic;

import com.team.child.LBSApplication;
import com.team.child.ScLog;
import com.team.child.exception.LBSException;
import com.team.child.model.PayOrder;
import com.team.child.model.PayPackage;

import java.util.LinkedList;
import java.util.List;

import org.alexd.jsonrpc.JSONRPCException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayServices extends BaseService<String> {

	public List<PayPackage> getPackage() throws LBSException {
		// Entries are appended in server order. Each needs both "id" and "name", and one missing
		// key aborts the whole call with LBSException.
		List<PayPackage> l = new LinkedList<PayPackage>();
		try {
			JSONObject map = new JSONObject();
			map.put("uid", LBSApplication.getApplication().getUid());
			String trsult = getClient().callString("getpackages",
					new Object[] { map });
			ScLog log = ScLog.getInstances();
			log.write("getpackages=" + trsult);

			JSONObject body = new JSONObject(trsult);
			JSONArray a = body.getJSONArray("body");
			for (int i = 0; i < a.length(); i++) {
				JSONObject p = (JSONObject) a.get(i);
				String id = p.getString("id");
				String name = p.getString("name");
				PayPackage payp = new PayPackage();
				payp.setId(id);
				payp.setName(name);
				l.add(payp);
			}
			return l;
		} catch (JSONRPCException e) {
			throw new LBSException(e.getMessage());
		} catch (JSONException e) {
			throw new LBSException(e.getMessage());
		}
	}

	@Override
	public String getRelativeUrl() {
		return "/rpc/appuser.json";
	}

	@Override
	public String view(String t) throws LBSException {
		throw new LBSException("Not implement");
	}

	@Override
	public boolean del(String t) throws LBSException {
		throw new LBSException("Not implement");
	}

	@Override
	public String mod(String t) throws LBSException {
		throw new LBSException("Not implement");
	}

	@Override
	public boolean add(String t) throws LBSException {
		throw new LBSException("Not implement");
	}

	@Override
	public List<String> list(String uid) {
		return null;
	}
	
	public PayOrder createorder(String packageid) throws LBSException {
		try {
			JSONObject map = new JSONObject();
			map.put("uid", LBSApplication.getApplication().getUid());
			map.put("packageid", packageid);
			String trsult = getClient().callString("createorder",
					new Object[] { map });
			ScLog log = ScLog.getInstances();
			log.write("createorder=" + trsult);

			// The response's "body" object must carry all five values: prepayid, sign, noncestr,
			// timestamp and out_trade_no. They are copied unchanged, as strings, into the returned
			// PayOrder.
			JSONObject f = new JSONObject(trsult);
			JSONObject p = f.getJSONObject("body");
			String prepay_id = p.getString("prepayid");
			String sign = p.getString("sign");
			String nonce_str = p.getString("noncestr");
			String timestamp = p.getString("timestamp");
			String out_trade_no = p.getString("out_trade_no");
			PayOrder or = new PayOrder();
			or.setNonce_str(nonce_str);
			or.setPrepay_id(prepay_id);
			or.setSign(sign);
			or.setTimestamp(timestamp);
			or.setOut_trade_no(out_trade_no);
			

			return or;
		} catch (JSONRPCException e) {
			throw new LBSException(e.getMessage());
		} catch (JSONException e) {
			throw new LBSException(e.getMessage());
		}
	}
	
	/**
	 * Takes an out_trade_no such as the one createorder puts in its PayOrder. The "body" value is
	 * returned as text without interpretation.
	 */
	public String queryPayResult(String out_trade_no) throws LBSException {
		try {
			ScLog log = ScLog.getInstances();
			JSONObject map = new JSONObject();
			map.put("uid", LBSApplication.getApplication().getUid());
			map.put("out_trade_no", out_trade_no);
			String trsult = getClient().callString("queryorder",
					new Object[] { map });
			log.write("queryPayResult=" + trsult);

			JSONObject f = new JSONObject(trsult);
			return f.getString("body");
		} catch (JSONRPCException e) {
			throw new LBSException(e.getMessage()); 
		} catch (JSONException e) {
			throw new LBSException(e.getMessage());
		}
	}
	
	public boolean updateOrderAddr(String out_trade_no, String addrid) throws LBSException {
		try {
			ScLog log = ScLog.getInstances();
			JSONObject map = new JSONObject();
			map.put("uid", LBSApplication.getApplication().getUid());
			map.put("out_trade_no", out_trade_no);
			map.put("addrid", addrid);
			String trsult = getClient().callString("updateorderaddr",
					new Object[] { map });
			log.write("updateOrderAddr=" + trsult);

			JSONObject f = new JSONObject(trsult);
			// code is read as a string and trimmed, so a numeric 0, a text "0" or " 0 " all count
			// as success; any other value returns false.
			String code= f.getString("code");
			return code!=null && code.trim().equals("0");
			
		} catch (JSONRPCException e) {
			throw new LBSException(e.getMessage());
		} catch (JSONException e) {
			throw new LBSException(e.getMessage());
		}
	}
	
	/**
	 * Only out_trade_no is filled on each PayOrder; the other fields keep their defaults. An empty
	 * "body" array gives an empty list, not null.
	 */
	public LinkedList<PayOrder> queryNoBindAddrOrder() throws LBSException {
		LinkedList<PayOrder> list = new LinkedList<PayOrder>();
		try {
			ScLog log = ScLog.getInstances();
			JSONObject map = new JSONObject();
			map.put("uid", LBSApplication.getApplication().getUid());
			String trsult = getClient().callString("queryunaddrorder",
					new Object[] { map });
			log.write("queryNoBindAddrOrder=" + trsult);

			JSONObject f = new JSONObject(trsult);
			JSONArray a = f.getJSONArray("body");
			for (int i = 0; i < a.length(); i++) {
				JSONObject p = (JSONObject) a.get(i);
				String trade = p.getString("out_trade_no");
				PayOrder or = new PayOrder();
				or.setOut_trade_no(trade);
				list.add(or);
			}
			return list;
		} catch (JSONRPCException e) {
			throw new LBSException(e.getMessage());
		} catch (JSONException e) {
			throw new LBSException(e.getMessage());
		}
	}
}
