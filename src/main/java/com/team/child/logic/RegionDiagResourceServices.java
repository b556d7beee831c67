/*
 * Fetches region-based medical reference data over JSON-RPC: hospitals by province and city,
 * districts by province and city, community hospitals by district id, and doctors by community
 * hospital id or by user. Each lookup builds a JSON parameter object, calls a named remote method
 * through the client from getClient, reads the reply's "body" array and maps each element to a
 * model object. The generic view, del, mod and add operations throw LBSException, and list returns
 * null.
 */
package com.team.child.logic;

import android.annotation.SuppressLint;

import com.team.child.LBSApplication;
import com.team.child.exception.LBSException;
import com.team.child.model.District;
import com.team.child.model.Doctor;
import com.team.child.model.DoctorInfo;
import com.team.child.model.Hospital;
import com.team.child.model.RegionDiagResource;

import java.util.ArrayList;
import java.util.List;

import org.alexd.jsonrpc.JSONRPCClient;
import org.alexd.jsonrpc.JSONRPCException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegionDiagResourceServices extends BaseService<RegionDiagResource> {

	/**
	 * view, del, mod and add each throw LBSException unconditionally, so callers must use the
	 * named lookups further down instead.
	 */
	@Override
	public RegionDiagResource view(RegionDiagResource t) throws LBSException {
		throw new LBSException("Not implement");
	}

	@Override
	public boolean del(RegionDiagResource t) throws LBSException {
		throw new LBSException("Not implement");
	}

	@Override
	public RegionDiagResource mod(RegionDiagResource t) throws LBSException {
		throw new LBSException("Not implement");
	}

	@Override
	public boolean add(RegionDiagResource t) throws LBSException {
		throw new LBSException("Not implement");
	}

	/**
	 * Always returns null whatever uid is given, so any caller going through the generic interface
	 * must null-check.
	 */
	@Override
	public List<RegionDiagResource> list(String uid) {

		return null;
	}

	@Override
	public String getRelativeUrl() {

		return "/rpc/basicinfo.json";
	}

	// 获取医院列表
	// hospitalname,hospitalurl,hospitalimagepath
	public List<RegionDiagResource> getinfo(String province, String city) throws LBSException {
		// The list is created before the call, but any RPC or JSON failure throws, so a partly
		// filled list is never returned; an empty "body" array yields an empty list.
		List<RegionDiagResource> list = new ArrayList<RegionDiagResource>();
		try {
			JSONObject map = new JSONObject();
			map.put("province", province);
			map.put("city", city);
			// Unlike the district, community hospital and doctor lookups, this one sends the
			// signed-in user's uid taken from the application.
			map.put("uid", LBSApplication.getApplication().getUid());
			JSONRPCClient client = getClient();
			// callString returns the raw reply text; parsing it here means a missing "body" key or
			// a missing field in any item raises JSONException, which is converted to LBSException
			// below.
			String result = client.callString("listHospital", new Object[] { map });
			JSONObject json = new JSONObject(result);
			JSONArray body = json.getJSONArray("body");
			for (int i = 0; i < body.length(); i++) {
				// The cast assumes every element is an object; any other element type throws
				// ClassCastException, which is not caught here and reaches the caller unchanged.
				JSONObject item = (JSONObject) body.get(i);
				String id = item.getString("id");
				// Province and city are taken from the reply, not from the arguments, so each
				// result carries the server's spelling.
				String province1 = item.getString("province");
				String city1 = item.getString("city");
				String name = item.getString("name");
				String url = item.getString("url");
				String imagepath = item.getString("imagepath");
				RegionDiagResource region = new RegionDiagResource();
				region.setId(id);
				region.setHospitalname(name);
				region.setUrl(url);
				region.setProvince(province1);
				region.setCity(city1);
				region.setImgpath(imagepath);
				list.add(region);

			}
		} catch (JSONRPCException e) {
			 
			// Only the message is kept; the original exception's type and stack trace are dropped.
			throw new LBSException(e.getMessage());
		} catch (JSONException e) {
			 
			throw new LBSException(e.getMessage());
		}
		return list;
	}
	
	@SuppressLint("UseSparseArrays")
	public List<DoctorInfo> listDoctors(String uid) {
    	 
    	// Null is the result for a null or empty uid, a null reply, an empty body, or a failure
    	// before the loop starts, so callers must handle null as well as an empty list.
    	List<DoctorInfo> list = null;
    	
		try {
			if (uid == null || "".equals(uid))
				return list;
			
    		JSONObject param = new JSONObject();
			param.put("uid", uid);
    		 
			JSONRPCClient client = getClient();
			// callJSONObject hands back the parsed reply directly, so unlike the other lookups
			// there is no string-parsing step here.
			JSONObject json = client.callJSONObject("listOnlineCommunityDoctors", new Object[]{param});
			JSONArray arrj = null;
			if (json != null ) {
				// A reply without a "body" key throws JSONException, which the catch below
				// swallows, leaving list null.
				arrj = json.getJSONArray("body");
			}
			if (arrj != null && arrj.length() > 0) {
				list = new ArrayList<DoctorInfo>();
	    		DoctorInfo doc = null;
				for (int i = 0; i < arrj.length(); i++) {

					JSONObject j = arrj.getJSONObject(i);
					// Null or empty objects are skipped rather than turned into blank DoctorInfo
					// entries.
					if (j != null && j.length() > 0) {
						doc = new DoctorInfo();
						// The id is read as an int here, whereas getdoctorinfo keeps doctor ids as
						// strings.
						doc.setId(j.getInt("id"));
						doc.setName(j.getString("name"));
						doc.setHospital(j.getString("hospitalname"));
						doc.setDept(j.getString("dept"));
						doc.setJobTitle(j.getString("professionaltitle"));
						list.add(doc);
					} 
				}
			}
		} catch (Exception e) {
			// Every exception is swallowed and only printed; one raised mid-loop returns the
			// doctors already added as a partial list.
			e.printStackTrace();
		}
		
		return list;
	}

	// 根据省、市，获取区县列表
	public List<District> getDistricts(String province, String city) throws LBSException {
		List<District> list = new ArrayList<District>();
		try {
			JSONObject map = new JSONObject();
			//过滤“省”、“市”字段
			province = province.replaceAll("省", "");
			city = city.replaceAll("市", "");
			map.put("province", province);
			map.put("city", city);
			//传入无效的uid作为参数
			map.put("uid", "-1");
			JSONRPCClient client = getClient();
			String result = client.callString("listDistrict", new Object[] { map });
			JSONObject json = new JSONObject(result);
			JSONArray body = json.getJSONArray("body");
			for (int i = 0; i < body.length(); i++) {
				// Same rule as the hospital lookup: an element that is not an object throws an
				// uncaught ClassCastException.
				JSONObject item = (JSONObject) body.get(i);
				String id = item.getString("id");
				String name = item.getString("name");
				District district = new District();
				district.setId(id);
				district.setName(name);
				list.add(district);

			}
		} catch (JSONRPCException e) {
			throw new LBSException(e.getMessage());
		} catch (JSONException e) {
			throw new LBSException(e.getMessage());
		}
		return list;
	}

	// 根据区域（id） 获取该区域的Hospital列表

	public List<Hospital> getCommunityHospitalinfo(String districtid) throws LBSException {
		List<Hospital> list = new ArrayList<Hospital>();
		try {
			JSONObject map = new JSONObject();
			// The district id is forwarded as given, with no check for null or empty.
			map.put("districtid", districtid);
			map.put("uid", "-1");

			JSONRPCClient client = getClient();
			String result = client.callString("listCommunityHospital", new Object[] { map });
			JSONObject json = new JSONObject(result);
			JSONArray body = json.getJSONArray("body");
			for (int i = 0; i < body.length(); i++) {
				JSONObject item = (JSONObject) body.get(i);
				String id = item.getString("id");
				String name = item.getString("name");
				// The hospital's district id is taken from the reply rather than copied from the
				// argument.
				String district = item.getString("districtid");
				Hospital hospital = new Hospital();
				hospital.setId(id);
				hospital.setHospatalname(name);
				hospital.setDistrictId(district);
				list.add(hospital);

			}
		} catch (JSONRPCException e) {
			throw new LBSException(e.getMessage());
		} catch (JSONException e) {
			throw new LBSException(e.getMessage());
		}
		return list;
	}

	// 根据社区医院id获取医生列表
	// professionaltitle,dept,name,id,hospitalname
	public List<Doctor> getdoctorinfo(String chid) throws LBSException {
		List<Doctor> list = new ArrayList<Doctor>();
		try {
			JSONObject map = new JSONObject();
			// The hospital id goes out under the key "chospitalid".
			map.put("chospitalid", chid);
			map.put("uid", "-1");

			JSONRPCClient client = getClient();
			String result = client.callString("listCommunityDoctors", new Object[] { map });
			JSONObject json = new JSONObject(result);
			JSONArray body = json.getJSONArray("body");
			for (int i = 0; i < body.length(); i++) {
				JSONObject item = (JSONObject) body.get(i);
				String doctorid = item.getString("id");
				String doctorname = item.getString("name");
				String professionaltitle = item.getString("professionaltitle");
				String hospitalname = item.getString("hospitalname");
				String dept = item.getString("dept");
				Doctor doctor = new Doctor();
				// Doctor ids stay strings here, unlike the int ids that listDoctors reads.
				doctor.setId(doctorid);
				doctor.setName(doctorname);
				doctor.setHospitalname(hospitalname);
				doctor.setDept(dept);
				doctor.setProfessionaltitle(professionaltitle);
				list.add(doctor);

			}
		} catch (JSONRPCException e) {
			throw new LBSException(e.getMessage());
		} catch (JSONException e) {
			throw new LBSException(e.getMessage());
		}
		return list;
	}
}
