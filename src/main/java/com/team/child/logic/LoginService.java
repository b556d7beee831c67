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

/**
 * view fills t with the profile for t.getUid(). mod logs in with username and password and stores
 * the returned uid.
 */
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

			// Every key read below is required. A missing one throws, which surfaces as
			// LBSException with t partly filled.
			JSONObject map123 = new JSONObject(result).getJSONObject("body");
			t.setEmail(map123.getString("email"));
			t.setMobilephone(map123.getString("mobilephone"));
			t.setUsername(map123.getString("username"));
			t.setPassword(map123.getString("password"));
			t.setProvince(map123.getString("province"));
			t.setCity(map123.getString("city"));
			t.setDistrictid(map123.getString("district"));
			t.setDistrictname(map123.getString("districtname"));
			t.setHospital(map123.getString("communityHospitalname"));
			t.setHospitalid(map123.getString("communityHospitalid"));
			t.setDoctorname(map123.getString("cdoctorname"));
			t.setDoctornid(map123.getString("cdoctorid"));
			
			// Membership dates are read only when "ismember" trims to "1". Otherwise they keep
			// whatever t already held.
			String app_level = map123.getString("ismember");
			t.setApp_level(app_level);
			if(app_level.trim().equals("1")){
				t.setMemberbegindat(map123.getString("begindate"));
				t.setMemberexpiredate(map123.getString("memberexpiredate"));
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
			HashMap<String, String> re = JSONTools.simpleJsontomap(result);
			String code = re.get("code");
			String uid = re.get("uid");
			String desc = re.get("desc");
			ScLog.getInstances().write(">>>login code="+code);

			// Any code other than "0" throws with the server's desc as the message.
			if (!code.trim().equals("0")) {
				throw new LBSException(desc);
			}
			// uid is set only after a successful login, so a failed login leaves t unchanged.
			t.setUid(uid);
		} catch (JSONRPCException e) {
			throw new LBSException(e.getMessage());
		} catch (JSONException e) {
			throw new LBSException(e.getMessage());
		}
		return t;
	}
}
