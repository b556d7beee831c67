/*
 * Wraps a JSON-RPC endpoint for a user's child records. list fetches every child of a uid and
 * converts each "body" element with jsonToObj, and view finds one child by running list again and
 * matching the id. del, add and mod each send a single parameter object and count a response
 * "code" of 0 as success. add and mod share the field mapping in objToJsonAdd, and mod also sends
 * the child id as "cid". Exceptions inside these calls are printed and turned into null or false
 * rather than rethrown.
 */
package com.team.child.logic;

import com.team.child.exception.LBSException;
import com.team.child.model.ChildInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EditChildService extends BaseService<ChildInfo> {
	
	@Override
	public String getRelativeUrl() {
		return "/rpc/childinfo.json";
	}

	@Override
	public List<ChildInfo> list(String uid) throws LBSException {
		// A null or empty uid returns null without calling the server, so callers must expect null
		// as well as a list.
		if(uid==null||"".equals(uid)) return null;
		List<ChildInfo> list = null;
		try {
			JSONObject param = new JSONObject();
			param.put("uid", uid);
			JSONObject jsonObj = getClient().callJSONObject("list",new Object[]{param});
			JSONArray jsonArr = null;
			if(jsonObj!=null){
				jsonArr = jsonObj.getJSONArray("body");
			}
			// A missing "body" array throws and the catch returns null, and an empty array also
			// leaves list null, so failure and no children both come back as null, never as an
			// empty list.
			if(jsonArr!=null&&jsonArr.length()>0){
				list = new ArrayList<ChildInfo>();
				for(int i=0;i<jsonArr.length();i++){
					// jsonToObj returns null for an empty or unparsable element, which is skipped.
					ChildInfo c = jsonToObj(jsonArr.getJSONObject(i));
					if(c!=null) list.add(c);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			list = null;
		}
		return list;
	}

	@Override
	public ChildInfo view(ChildInfo t) throws LBSException {
		if(t==null) return null;
		String uid = t.getUid();
		String cid = t.getId();
		// Each view costs a full list call for t's uid; the child is then picked by comparing ids.
		List<ChildInfo> cList = list(uid);
		if(cList==null||cList.size()==0){
			return null;
		}
		for(ChildInfo c : cList){
			// The first child whose id equals t's id is returned; if none matches, the loop ends
			// and null is returned.
			if(c.getId().equals(cid)){
				return c;
			}
		}
		return null;
	}

	@Override
	public boolean del(ChildInfo t) throws LBSException {
		// Both uid and child id must be non-empty, since the server call needs them as "uid" and
		// "cid"; otherwise false is returned without a call.
		if(t==null||t.getUid()==null||"".equals(t.getUid())||t.getId()==null||"".equals(t.getId())) {
			return false;
		}
		try {
			JSONObject param = new JSONObject();
			param.put("uid", t.getUid());
			param.put("cid", t.getId());
			JSONObject json = getClient().callJSONObject("del", new Object[]{param});
			// A null reply is mapped to -1, so only an explicit code of 0 counts as success.
			int code = json==null?-1:json.getInt("code");
			return code==0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean add(ChildInfo t) throws LBSException {
		try {
			JSONObject json = getClient().callJSONObject("add", new Object[]{objToJsonAdd(t)});
			int code = json==null?-1:json.getInt("code");
			return code==0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public ChildInfo mod(ChildInfo t) throws LBSException {
		try {
			JSONObject json = getClient().callJSONObject("mod", new Object[]{objToJsonEdit(t)});
			int code = json==null?-1:json.getInt("code");
			// On success mod returns the same object it was given, not a copy from the server; any
			// other code gives null.
			if(code!=0){
				t=null;
			} 
		} catch (Exception e) {
			e.printStackTrace();
			t=null;
		}
		return t;
	}
	
	/**
	 * Builds the add payload without "cid"; jsonToObj reads "cid" back, and objToJsonEdit adds it
	 * for edits.
	 */
	private JSONObject objToJsonAdd(ChildInfo child){
		JSONObject obj=null;
		try {
			obj = new JSONObject();
			obj.put("uid", child.getUid());
			obj.put("name", child.getName());
			obj.put("nickname", child.getNickname());
			obj.put("sex", child.getSex());
			obj.put("dateBirth", child.getDateBirth());
			obj.put("height", child.getHeight());
			obj.put("weight", child.getWeight());
			obj.put("bloodType", child.getBloodType());
			obj.put("geneticDiseases", child.getGeneticDiseases());
			obj.put("allergicHistory", child.getAllergicHistory());
			obj.put("province", child.getProvince());
			obj.put("city", child.getCity());
		} catch (Exception e) {
			e.printStackTrace();
			obj = null;
		}
		return obj;
	}
	
	private JSONObject objToJsonEdit(ChildInfo child){
		JSONObject obj=null;
		try {
			// If objToJsonAdd returned null, the put below throws NullPointerException, which the
			// catch turns into a null result.
			obj = objToJsonAdd(child);
			obj.put("cid", child.getId());
		} catch (Exception e) {
			e.printStackTrace();
			obj = null;
		}
		return obj;
	}
	
	private ChildInfo jsonToObj(JSONObject json){
		try {
			if(json==null||json.length()<=0){
				return null;
			}
			ChildInfo info = new ChildInfo();
			info.setUid(json.getString("uid"));
			info.setId(json.getString("cid"));
			info.setName(json.getString("name"));
			info.setNickname(json.getString("nickname"));
			info.setSex(json.getString("sex"));
			info.setDateBirth(json.getString("dateBirth"));
			// Every key read here is required: one missing field throws, the catch returns null,
			// and list then drops that child.
			info.setHeight(json.getDouble("height"));
			info.setWeight(json.getDouble("weight"));
			info.setProvince(json.getString("province"));
			info.setCity(json.getString("city"));
			info.setBloodType(json.getString("bloodType"));
			info.setAllergicHistory(json.getString("allergicHistory"));
			info.setGeneticDiseases(json.getString("geneticDiseases"));
			return info;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
