/*
 * Manages the current user's addresses over JSON-RPC at the same endpoint as the account service.
 * addAddress, modify, del and list each send the uid held by LBSApplication rather than one from
 * the Address. They call addaddr, modaddr, deladdr or queryaddr, and the first three treat a reply
 * "code" of "0" as success. A non-zero code is reported as false or an empty string. Transport and
 * parsing errors become LBSException.
 */
package com.team.child.logic;

import com.team.child.LBSApplication;
import com.team.child.ScLog;
import com.team.child.exception.LBSException;
import com.team.child.model.Address;

import java.util.LinkedList;
import java.util.List;

import org.alexd.jsonrpc.JSONRPCException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressServices extends BaseService<Address> {

	@Override
	public String getRelativeUrl() {
		return "/rpc/appuser.json";
	}

	@Override
	public Address view(Address t) throws LBSException {
		throw new LBSException("Not implement");
	}

	@Override
	public boolean del(Address t) throws LBSException {
		boolean success = true;
		try {
			JSONObject map = new JSONObject();
			// The uid comes from application state, so it must be set before any address call.
			map.put("uid", LBSApplication.getApplication().getUid());
			map.put("addrid", t.getId());

			String trsult = getClient().callString("deladdr",
					new Object[] { map });
			// A reply without "code" throws JSONException here, which surfaces as LBSException
			// rather than false.
			String code = new JSONObject(trsult).getString("code");
			if (!code.trim().equals("0")) {
				return false;
			}
		} catch (JSONRPCException e) {
			throw new LBSException(e.getMessage());
		} catch (JSONException e) {
			throw new LBSException(e.getMessage());
		}
		// Still true here, since false is only returned early on a non-zero code.
		return success;
	}

	public boolean modify(Address t) throws LBSException {
		boolean success = true;
		try {
			JSONObject map = new JSONObject();
			map.put("uid", LBSApplication.getApplication().getUid());
			map.put("addr", t.getAddress());
			map.put("mobile", t.getTel());
			map.put("zipcode", t.getZipcode());
			map.put("name", t.getManname());
			map.put("isDefault", t.getIsdefault());
			// addrid selects the record to change; addAddress sends no addrid.
			map.put("addrid", t.getId());
			map.put("province", t.getProvince() );
			map.put("city", t.getCity() );
			map.put("district", t.getDistrictid() );
			String trsult = getClient().callString("modaddr",
					new Object[] { map });
			String code = new JSONObject(trsult).getString("code");
			if (!code.trim().equals("0")) {
				return false;
			}
		} catch (JSONRPCException e) {
			throw new LBSException(e.getMessage());
		} catch (JSONException e) {
			throw new LBSException(e.getMessage());
		}
		return success;
	}

	/**
	 * 新增地址
	 * */
	public String addAddress(Address t) throws LBSException {
		try {
			JSONObject map = new JSONObject();
			map.put("uid", LBSApplication.getApplication().getUid());
			map.put("addr", t.getAddress());
			map.put("mobile", t.getTel());
			map.put("zipcode", t.getZipcode());
			map.put("name", t.getManname());
			map.put("isDefault", t.getIsdefault());
			map.put("province", t.getProvince() );
			map.put("city", t.getCity() );
			map.put("district", t.getDistrictid() );

			String trsult = getClient().callString("addaddr",
					new Object[] { map });
			JSONObject response = new JSONObject(trsult);
			String code = response.getString("code");
			if (!code.trim().equals("0")) {
				// An empty string signals a server-side refusal, while transport or parsing
				// problems throw instead.
				return "";
			}
			// Returns the reply's "body" field as a string. A missing body throws, and so becomes
			// LBSException.
			return response.getString("body");
		} catch (JSONRPCException e) {
			throw new LBSException(e.getMessage());
		} catch (JSONException e) {
			throw new LBSException(e.getMessage());
		}
	}

	@Override
	public boolean add(Address t) throws LBSException {
		throw new LBSException("Not implement");
	}

	@Override
	public Address mod(Address t) throws LBSException {
		throw new LBSException("Not implement");
	}

	@Override
	public List<Address> list(String uid) throws LBSException {
		List<Address> addresses = new LinkedList<Address>();
		try {
			JSONObject map = new JSONObject();
			// The uid parameter is ignored; the application's uid is sent instead.
			map.put("uid", LBSApplication.getApplication().getUid());
			String trsult = getClient().callString("queryaddr",
					new Object[] { map });
			ScLog.getInstances().write(">>>List<Address=" + trsult);
			JSONObject response = new JSONObject(trsult);
			// The reply's code is not checked. A reply whose "body" is not an array throws and
			// becomes LBSException.
			JSONArray array = response.getJSONArray("body");
			for (int i = 0; i < array.length(); i++) {
				// The cast assumes every element is an object. Any other element throws
				// ClassCastException, which is not converted.
				JSONObject item = (JSONObject) array.get(i);
				Address address = new Address();
				address.setAddress(item.getString("addr"));
				address.setTel(item.getString("mobile"));
				address.setZipcode(item.getString("zipcode"));
				address.setId(item.getString("addrid"));
				address.setManname(item.getString("name"));
				address.setIsdefault(item.getString("isDefault"));
				address.setProvince( item.getString("province") );
				address.setCity( item.getString("city") );
				// districtname is only read from replies. The add and modify requests send just
				// the district id.
				address.setDistrictname( item.getString("districtname") );
				address.setDistrictid( item.getString("district") );
				addresses.add(address);
			}
			// An empty body array yields an empty list, not null.
			return addresses;
		} catch (JSONRPCException e) {
			throw new LBSException(e.getMessage());
		} catch (JSONException e) {
			throw new LBSException(e.getMessage());
		}
	}
}
