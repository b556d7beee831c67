/*
 * Registers and updates a user account over JSON-RPC. addInt and modInt copy a CacheUserInfo into
 * a JSONObject, strip the administrative suffixes from province and city, and call "add" or "mod"
 * through getClient at the URL from getRelativeUrl. The reply is flattened into a string map and
 * its "code" field decides the result. JSON-RPC and JSON failures are rethrown as LBSException
 * with only their message. The remaining operations throw "Not implement", and list returns null.
 */
package com.team.child.logic;

import com.team.child.ScLog;
import com.team.child.exception.LBSException;
import com.team.child.model.CacheUserInfo;
import com.team.child.util.JSONTools;

import java.util.HashMap;
import java.util.List;

import org.alexd.jsonrpc.JSONRPCException;
import org.json.JSONException;
import org.json.JSONObject;

public class AddUserService extends BaseService<CacheUserInfo> {
	private final static String TAG = AddUserService.class.getName();
	
	@Override
	public int addInt( CacheUserInfo t ) throws LBSException {
		try {
			JSONObject map = new JSONObject();
			map.put("username", t.getUsername());
			map.put("password", t.getPassword());
			map.put("email", t.getEmail());
			map.put("mobilephone", t.getMobilephone());
			// A null province or city makes the suffix helpers throw NullPointerException, which
			// neither catch clause converts to LBSException.
			map.put("province", getProvince( t.getProvince() ) );
			map.put("city", getCity( t.getCity() ) );
			map.put("district", t.getDistrictid() );
			
			map.put("communityHospitalid", t.getHospitalid());
			map.put("cdoctorid", t.getDoctornid());
			
			String trsult = getClient().callString("add", new Object[] { map });
			ScLog log = ScLog.getInstances();
			log.write(trsult);
			HashMap<String, String> re = JSONTools.simpleJsontomap(trsult);
			String code = re.get("code"); // 注册结果码
			String uid = re.get("uid");
			// The server-assigned uid is written back into the caller's object, so read it from t
			// after the call; it is null if the reply has no "uid".
			t.setUid(uid);
			log.write("code="+code+",uid="+uid);
			// The server's code is returned as-is rather than checked here. A missing or
			// non-numeric code throws NumberFormatException instead of LBSException.
			return Integer.parseInt(code);
		} catch (JSONRPCException e) {
			throw new LBSException(e.getMessage());
		} catch (JSONException e) {
			throw new LBSException(e.getMessage());
		}
	}

	@Override
	public List<CacheUserInfo> list( String uid ) {
		// Returns null, not an empty list, so callers must null-check.
		return null;
	}

	@Override
	public String getRelativeUrl() {
		return "/rpc/appuser.json";
	}

	@Override
	public CacheUserInfo view( CacheUserInfo t ) throws LBSException {
		throw new LBSException("Not implement");
	}

	@Override
	public boolean del( CacheUserInfo t ) throws LBSException {
		throw new LBSException("Not implement");
	}

	@Override
	public CacheUserInfo mod( CacheUserInfo t ) throws LBSException {
		throw new LBSException("Not implement");
	}

	/**
	 * 修改个人信息
	 */
	@Override
	public int modInt( CacheUserInfo t ) throws LBSException {
		try {
			JSONObject map = new JSONObject();
			map.put("username", t.getUsername());
			map.put("password", t.getPassword());
			map.put("email", t.getEmail());
			map.put("mobilephone", t.getMobilephone());
			map.put("province", getProvince( t.getProvince() ) );
			map.put("city", getCity( t.getCity() ) );
			// Unlike addInt, the uid is sent so the server knows which account to change.
			map.put("uid", t.getUid());
			map.put("district", t.getDistrictid() );
			
			map.put("communityHospitalid", t.getHospitalid());
			map.put("cdoctorid", t.getDoctornid());
			
			String result = getClient().callString("mod", new Object[] { map });
			HashMap<String, String> re = JSONTools.simpleJsontomap(result);

			String code = re.get("code"); // 修改结果码
			// Any code other than "0" after trimming becomes an LBSException carrying the server's
			// "desc" text. A reply without "code" fails here with NullPointerException.
			if (!code.trim().equals("0")) {
				throw new LBSException(re.get("desc"));
			}
		} catch (JSONRPCException e) {
			throw new LBSException(e.getMessage());
		} catch (JSONException e) {
			throw new LBSException(e.getMessage());
		}
		// 0 is reached only when the server reported success.
		return 0;
	}
	@Override
	public boolean add(CacheUserInfo t) throws LBSException {
		throw new LBSException("Not implement");
	}
	
	// 去掉省、市、自治区后缀
	String getProvince( String province ) {
		// replaceAll removes every occurrence, not only a trailing one. For example, "广东省" becomes
		// "广东" and "广西壮族自治区" becomes "广西壮族".
		return province.replaceAll("省", "").replaceAll("市", "").replaceAll("自治区", "");
	}
	
	// 去掉市后缀
	String getCity( String city ){
		// "深圳市" becomes "深圳". Any other 市 in the name is also removed.
		return city.replaceAll("市", "");
	}
}
