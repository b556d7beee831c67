/*
 * Sends user feedback over JSON-RPC to the "/rpc/feedback.json" endpoint. Only the three-argument
 * add contacts the server; the generic mod and one-argument add return fixed values, view and del
 * throw LBSException, and list returns null.
 */
package com.team.child.logic;

import com.team.child.LBSApplication;
import com.team.child.ScLog;
import com.team.child.exception.LBSException;

import java.util.List;

import org.alexd.jsonrpc.JSONRPCClient;
import org.alexd.jsonrpc.JSONRPCException;
import org.json.JSONException;
import org.json.JSONObject;

public class SuggestcomplainServices extends BaseService<String> {

	@Override
	public String mod(String t) throws LBSException {
		return "";
	}

	/**
	 * Returns true only when the reply's code is 0 and otherwise throws, so it never returns
	 * false. A null email or phone is sent as an empty string, while content is sent unchanged.
	 */
	public boolean add(String content, String email, String tel) throws LBSException {
		try {
			JSONObject map = new JSONObject();
			map.put("uid", LBSApplication.getApplication().getUid());
			map.put("content", content);
			map.put("email", email == null ? "" : email);
			map.put("phone", tel == null ? "" : tel);
			map.put("appType", "1");
			map.put("appVersion", LBSApplication.appVersion);
			JSONRPCClient client = getClient();
			String trsult = client.callString("add", new Object[] { map });
			// The raw reply is logged before parsing, so even a malformed reply is recorded.
			ScLog.getInstances().write(">>>>add suggest=" + trsult);
			JSONObject re = new JSONObject(trsult);
			int code = re.getInt("code");
			// This LBSException is not one of the caught types, so it propagates with the server's
			// code and desc intact; a reply missing "code" throws JSONException and becomes a
			// message-only LBSException.
			if (code != 0) {
				String desc = re.getString("desc");
				throw new LBSException(code, desc);
			}
		} catch (JSONRPCException e) {
			 
			throw new LBSException(e.getMessage());
		} catch (JSONException e) {
			 
			throw new LBSException(e.getMessage());
		}
		return true;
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
	public boolean add(String content) throws LBSException {
		return true;
	}

	@Override
	public List<String> list(String uid) {
		return null;
	}

	@Override
	public String getRelativeUrl() {
		return "/rpc/feedback.json";
	}

}
