/*
 * Signs users in and loads their profiles through a JSON-RPC endpoint for app users. mod sends
 * username and password to "login", throws LBSException with the server's "desc" when "code" is
 * not 0, and otherwise stores the returned uid on the given object. view reads t's uid, which mod
 * fills in, fetches the profile and copies its fields onto the same object. Both update and return
 * the caller's object and wrap RPC and JSON errors in LBSException; list returns null, and del and
 * add throw.
 */
package com.team.child.logic;

import com.team.child.ScLog;
import com.team.child.exception.LBSException;
import com.team.child.model.CacheUserInfo;
import com.team.child.util.JSONTools;

import java.util.HashMap;
import java.util.List;

import org.alexd.jsonrpc.JSONRPCClient;
import org.alexd.jsonrpc.JSONRPCException;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginService extends BaseService<CacheUserInfo> {

	private static final String TAG = LoginService.class.getName();

	@Override
	public List<CacheUserInfo> list(String uid) {
		return null;
	}

	@Override
	public String getRelativeUrl() {
		return "/rpc/appuser.json";
	}

	@Override
	public CacheUserInfo view(CacheUserInfo t) throws LBSException {
		try {
			ScLog.getInstances().write(">>>CacheUserInfo view");
			JSONObject map = new JSONObject();
			map.put("uid", t.getUid());
			JSONRPCClient client = getClient();
			String result = client.callString("list", new Object[] { map });

			// Each key read with getString is required; a missing one throws JSONException, which
			// becomes LBSException after the earlier setters have already changed t.
			JSONObject body = new JSONObject(result).getJSONObject("body");
			t.setEmail(body.getString("email"));
			t.setMobilephone(body.getString("mobilephone"));
			t.setUsername(body.getString("username"));
			t.setPassword(body.getString("password"));
			t.setProvince(body.getString("province"));
			t.setCity(body.getString("city"));
			// The server key "district" fills the district id, while "districtname" fills the
			// name.
			t.setDistrictid(body.getString("district"));
			t.setDistrictname(body.getString("districtname"));
			t.setHospital(body.getString("communityHospitalname"));
			t.setHospitalid(body.getString("communityHospitalid"));
			t.setDoctorname(body.getString("cdoctorname"));
			t.setDoctornid(body.getString("cdoctorid"));
			
			String app_level = body.getString("ismember");
			t.setApp_level(app_level);
			// Membership dates are copied only when "ismember" trims to "1"; otherwise t keeps
			// whatever dates it already had.
			if(app_level.trim().equals("1")){
				t.setMemberbegindat(body.getString("begindate"));
				t.setMemberexpiredate(body.getString("memberexpiredate"));
			}
			
			ScLog.getInstances().write(">>>>ser="+t.getDistrictid()+","+t.getDistrictname()+","+t.getHospital());
		} catch (JSONRPCException e) {
			throw new LBSException(e.getMessage());
		} catch (JSONException e) {
			throw new LBSException(e.getMessage());
		}
		return t;
	}

	@Override
	public boolean del(CacheUserInfo t) throws LBSException {
		throw new LBSException("Not implement");
	}

	@Override
	public boolean add(CacheUserInfo t) throws LBSException {
		throw new LBSException("Not implement");
	}

	@Override
	public CacheUserInfo mod(CacheUserInfo t) throws LBSException {
		try {
			JSONObject map = new JSONObject();
			map.put("username", t.getUsername());
			map.put("password", t.getPassword());
			JSONRPCClient client = getClient();
			String result = client.callString("login", new Object[] { map });
			// The reply is flattened into a string map by JSONTools, and code, uid and desc are
			// read from it.
			HashMap<String, String> re = JSONTools.simpleJsontomap(result);
			String code = re.get("code");
			String uid = re.get("uid");
			String desc = re.get("desc");
			ScLog.getInstances().write(">>>login code="+code);

			// Only a trimmed code of "0" is success; any other code becomes an LBSException with
			// the server's description as its message.
			if (!code.trim().equals("0")) {
				throw new LBSException(desc);
			}
			t.setUid(uid);
		} catch (JSONRPCException e) {
			throw new LBSException(e.getMessage());
		} catch (JSONException e) {
			throw new LBSException(e.getMessage());
		}
		return t;
	}
}
