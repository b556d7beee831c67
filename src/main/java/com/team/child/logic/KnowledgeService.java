/*
 * Reads knowledge content from a JSON-RPC endpoint. listAllType downloads every type record and
 * converts each one through JSONTools with a Gson type token. getType and listType filter that
 * full list in memory by id or parent id, so each of their calls downloads the list again.
 * pageList builds KnowledgeTitle objects by hand for one page of a type, view returns the "body"
 * of a detail request, and list wraps the single "body" object of listTitle in a list. The write
 * operations make no call and return false or null.
 */
package com.team.child.logic;

import com.google.gson.reflect.TypeToken;
import com.team.child.exception.LBSException;
import com.team.child.model.KnowledgeTitle;
import com.team.child.model.KnowledgeType;
import com.team.child.util.JSONTools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class KnowledgeService extends BaseService<JSONObject> {

	@Override
	public String getRelativeUrl() {
		return "/rpc/content.json";
	}
	
	@Override
	public List<JSONObject> list(String uid) throws LBSException {
		// A null or empty uid returns null without calling the server.
		if (uid == null || "".equals(uid))
			return null;
		List<JSONObject> list = null;
		try {
			JSONObject param = new JSONObject();
			param.put("uid", uid);
			JSONObject jsonObj = getClient().callJSONObject("listTitle",
					new Object[] { param });
			if (jsonObj != null) {
				list = new ArrayList<JSONObject>();
				// "body" is read as a single object, so the list holds at most one element; if it
				// is not an object, the call throws and the catch returns null.
				list.add(jsonObj.getJSONObject("body"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			list = null;
		}
		return list;
	}
	public List<KnowledgeType> listAllType(String uid) {
		if (uid == null || "".equals(uid))
			return null;
		List<KnowledgeType> list = null;
		try {
			JSONObject param = new JSONObject();
			param.put("uid", uid);
			JSONObject jsonObj = getClient().callJSONObject("listType",
					new Object[] { param });
			JSONArray jsonArr = null;
			if (jsonObj != null) {
				jsonArr = jsonObj.getJSONArray("body");
			}
			// An empty array leaves list null rather than empty.
			if (jsonArr != null && jsonArr.length() > 0) {
				list = new ArrayList<KnowledgeType>();
				for (int i = 0; i < jsonArr.length(); i++) {
					KnowledgeType c = (KnowledgeType) JSONTools.JsonToObject(
							jsonArr.getJSONObject(i).toString(), new TypeToken<KnowledgeType>() {
							}.getType());
					list.add(c);
				}
			}
		} catch (Exception e) {
			// Unlike list, list is not reset here, so a failure on the third element returns the
			// two types already converted.
			e.printStackTrace();
		}
		return list;
	}
	
	
	public KnowledgeType getType(String uid, int id) {
		KnowledgeType type = null;
		List<KnowledgeType> allList = listAllType(uid);
		if (allList != null && allList.size() > 0) {
			for (int i = 0; i < allList.size(); i++) {
				// The first type with a matching id wins; null comes back when none matches or the
				// download fails.
				if (allList.get(i).getId() == id) {
					type = allList.get(i);
					break;
				}
			}
		}
		return type;
	}
	
	public List<KnowledgeType> listType(String uid, int parentId) {
		List<KnowledgeType> list = null;
		List<KnowledgeType> allList = listAllType(uid);
		if (allList != null && allList.size() > 0) {
			// Once the download returns types, the result is non-null but may be empty when no
			// type has this parentId.
			list = new ArrayList<KnowledgeType>();
			for (int i = 0; i < allList.size(); i++) {
				if(allList.get(i).getParentid()==parentId){
					list.add(allList.get(i));
				}
			}
		}
		return list;
	}

	public List<KnowledgeTitle> pageList(String uid, int typeid, int pageNum) throws LBSException {
		if (uid == null || "".equals(uid))
			return null;
		List<KnowledgeTitle> list = null;
		try {
			JSONObject param = new JSONObject();
			param.put("uid", uid);
			param.put("typeid", typeid);
			param.put("pageNum", pageNum);
			JSONObject jsonObj = getClient().callJSONObject("listTitlebyPage",
					new Object[] { param });
			JSONArray jsonArr = null;
			if (jsonObj != null) {
				// The list is created before "body" is read, so an empty body array gives an empty
				// list, unlike listAllType.
				list = new ArrayList<KnowledgeTitle>();
				jsonArr = jsonObj.getJSONArray("body");
				if (jsonArr != null && jsonArr.length() > 0) {
					for (int i = 0; i < jsonArr.length(); i++) {
						JSONObject json = jsonArr.getJSONObject(i);
						if (json != null && json.length() > 0) {
							KnowledgeTitle title = new KnowledgeTitle();
							// id, typeid and hits default to 0 when absent, but title, digest and
							// imagepath are required; one missing key throws and the catch
							// discards the whole page as null.
							title.setId(json.has("id") ? json.getInt("id") : 0);
							title.setTypeid(json.has("typeid") ? json
									.getInt("typeid") : 0);
							title.setTitle(json.getString("title"));
							title.setDigest(json.getString("digest"));
							title.setHits(json.has("hits") ? json.getLong("hits")
									: 0);
							title.setImagepath(json.getString("imagepath"));
							list.add(title);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			list = null;
		}
		return list;
	}

	@Override
	public JSONObject view(JSONObject t) throws LBSException {
		JSONObject json = null;
		// A null or empty request returns null; otherwise t is passed unchanged as the "getDetail"
		// parameter.
		if (t == null || t.length() == 0)
			return null;
		try {
			JSONObject jsonObj = getClient().callJSONObject("getDetail",
					new Object[] { t });
			if (jsonObj != null) {
				json = jsonObj.getJSONObject("body");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public boolean del(JSONObject t) throws LBSException {
		return false;
	}

	@Override
	public boolean add(JSONObject t) throws LBSException {
		return false;
	}

	@Override
	public JSONObject mod(JSONObject t) throws LBSException {
		return null;
	}

}
