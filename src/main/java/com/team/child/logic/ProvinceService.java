/*
 * Downloads the province and city tables from "/rpc/basicinfo.json" and stores them through
 * ProvinceDao and CityDao. getAllProvince drives the process: one call lists the provinces, and
 * for each one it saves the record and then calls getAllCity. That call makes one more remote
 * request and saves the province's cities. A full load therefore costs one call plus one per
 * province.
 */
package com.team.child.logic;

import android.content.Context;

import com.team.child.ScLog;
import com.team.child.dao.CityDao;
import com.team.child.dao.ProvinceDao;
import com.team.child.exception.LBSException;
import com.team.child.model.City;
import com.team.child.model.Provinceinfo;

import java.util.List;

import org.alexd.jsonrpc.JSONRPCException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProvinceService extends BaseService<Provinceinfo> {

	@Override
	public List<Provinceinfo> list(String uid) {
		return null;
	}

	@Override
	public String getRelativeUrl() {
		return "/rpc/basicinfo.json";
	}

	@Override
	public Provinceinfo view(Provinceinfo t) throws LBSException {
		throw new LBSException("Not implement");
	}

	@Override
	public boolean del(Provinceinfo t) throws LBSException {
		throw new LBSException("Not implement");
	}

	@Override
	public Provinceinfo mod(Provinceinfo t) throws LBSException {
		throw new LBSException("Not implement");
	}

	@Override
	public boolean add(Provinceinfo t) throws LBSException {
		throw new LBSException("Not implement");
	}
	
	/**
	 * An exception in any province or city call stops the loop and is rethrown as LBSException.
	 * Records already passed to save are not undone here.
	 */
	public void getAllProvince(String uid,Context context) throws LBSException {
		try {
			JSONObject map = new JSONObject();
			map.put("uid", uid);
			String trsult = getClient().callString("listProvince", new Object[] { map });
			ScLog.getInstances().write(">>>province=" + trsult);
			JSONObject body = new JSONObject(trsult);
			JSONArray a = body.getJSONArray("body");
			String id = null;
			String name = null;
			ProvinceDao dao=new ProvinceDao(context);
			
			for (int i = 0; i < a.length(); i++) {
				JSONObject p = (JSONObject) a.get(i);
				id = p.getString("id");
				name = p.getString("name");
				Provinceinfo info=new Provinceinfo();
				info.setId(id);
				info.setProvincename(name);
				dao.save(info);
				ScLog.getInstances().write(">>>province id=" + id+",name="+name);
				// The city call runs after the province is saved and reuses the same uid and
				// context. For example, a province with 3 cities adds one request and 3 city
				// saves.
				getAllCity(uid,context,id);
			}

			
		} catch (JSONRPCException e) {
			throw new LBSException(e.getMessage());
		} catch (JSONException e) {
			throw new LBSException(e.getMessage());
		}
	}
	
	/**
	 * Can be called alone for a single province. Each City is tagged with the given provinceid,
	 * which ties it back to its province.
	 */
	public void getAllCity(String uid,Context context,String provinceid) throws LBSException {
		try {
			JSONObject map = new JSONObject();
			map.put("uid", uid);
			map.put("provinceid", provinceid);
			String trsult = getClient().callString("listCity", new Object[] { map });
			ScLog.getInstances().write(">>>listCity=" + trsult);
			JSONObject body = new JSONObject(trsult);
			JSONArray a = body.getJSONArray("body");
			String id = null;
			String name = null;
			// A new CityDao is created on every call, so a full province load builds one per
			// province.
			CityDao dao=new CityDao(context);
			
			for (int i = 0; i < a.length(); i++) {
				JSONObject p = (JSONObject) a.get(i);
				id = p.getString("id");
				name = p.getString("name");
				City info=new City();
				info.setId(id);
				info.setCityname(name);
				info.setProvinceid(provinceid);
				dao.save(info);
			}
		} catch (JSONRPCException e) {
			throw new LBSException(e.getMessage());
		} catch (JSONException e) {
			throw new LBSException(e.getMessage());
		}
	}
}
