/*
 * Part of the backend stand-in (see Backend): provinces, districts, community hospitals and their
 * doctors, and the hospital search on /rpc/basicinfo.json. Districts, community hospitals and
 * doctors are made up the first time a city is asked for and kept, so names and ids stay stable.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static standin.Backend.body;
import static standin.Backend.obj;
import static standin.Backend.p;
import static standin.Backend.s;

public class Region {
	private static final String[] DISTRICTS = { "中心城区", "东区", "西区" };
	private static final String[] DOCTORS = { "刘", "陈", "杨" };

	/** District lists by normalized province and city. */
	final Map<String, JsonArray> districtsByCity = new LinkedHashMap<String, JsonArray>();
	final Map<String, JsonObject> districts = new LinkedHashMap<String, JsonObject>();
	final Map<String, JsonObject> hospitals = new LinkedHashMap<String, JsonObject>();
	final Map<String, JsonObject> doctors = new LinkedHashMap<String, JsonObject>();
	/** The hospitals of the hospital search, by id. */
	final Map<String, JsonObject> bigHospitals = new LinkedHashMap<String, JsonObject>();

	Region(final Backend b) {
		for (JsonElement e : b.data.getAsJsonArray("hospitals")) {
			JsonObject h = e.getAsJsonObject();
			String id = String.valueOf(bigHospitals.size() + 1);
			bigHospitals.put(id, obj("id", id, "province", s(h, "province"), "city", s(h, "city"), "name",
					s(h, "name"), "url", s(h, "url"), "imagepath", ""));
		}
		String ep = "basicinfo.json";
		b.rpc(ep, "listProvince", params -> {
			JsonArray list = new JsonArray();
			for (JsonElement e : b.data.getAsJsonArray("provinces")) {
				list.add(obj("id", s(e.getAsJsonObject(), "id"), "name", s(e.getAsJsonObject(), "name")));
			}
			return body(list);
		});
		b.rpc(ep, "listCity", params -> {
			JsonArray list = new JsonArray();
			for (JsonElement e : b.data.getAsJsonArray("provinces")) {
				if (s(e.getAsJsonObject(), "id").equals(s(p(params), "provinceid"))) {
					list = e.getAsJsonObject().getAsJsonArray("cities").deepCopy();
				}
			}
			return body(list);
		});
		b.rpc(ep, "listDistrict", params -> body(districtsOf(s(p(params), "province"), s(p(params), "city")).deepCopy()));
		b.rpc(ep, "listCommunityHospital", params -> {
			JsonArray list = new JsonArray();
			for (JsonObject h : hospitals.values()) {
				if (s(h, "districtid").equals(s(p(params), "districtid"))) {
					list.add(h.deepCopy());
				}
			}
			return body(list);
		});
		b.rpc(ep, "listCommunityDoctors", params -> {
			JsonArray list = new JsonArray();
			list.add(obj("id", "-1", "name", "不指定医生", "professionaltitle", "", "hospitalname", "", "dept", ""));
			for (JsonObject d : doctors.values()) {
				if (s(d, "hospitalid").equals(s(p(params), "chospitalid"))) {
					JsonObject r = d.deepCopy();
					r.remove("hospitalid");
					list.add(r);
				}
			}
			return body(list);
		});
		b.rpc(ep, "listHospital", params -> {
			String prov = norm(s(p(params), "province"));
			String city = norm(s(p(params), "city"));
			JsonArray list = new JsonArray();
			for (JsonObject h : bigHospitals.values()) {
				if (norm(s(h, "province")).equals(prov) && norm(s(h, "city")).equals(city)) {
					list.add(h.deepCopy());
				}
			}
			return body(list);
		});
		b.pages.put("/hospital/", (path, query) -> {
			String id = path.substring("/hospital/".length()).replace(".html", "");
			JsonObject h = bigHospitals.get(id);
			return h == null ? null : Backend.html(s(h, "name"),
					"<p>" + s(h, "province") + " " + s(h, "city") + "</p><p>儿科门诊时间：周一至周日 8:00-17:00</p>");
		});
	}

	/** The place name without its kind: "江苏省" and "江苏" give "江苏", "广西壮族自治区" gives "广西". */
	static String norm(String name) {
		String n = name.trim();
		for (String w : new String[] { "特别行政区", "自治区", "自治州", "壮族", "回族", "维吾尔", "地区" }) {
			n = n.replace(w, "");
		}
		while (n.length() > 1 && (n.endsWith("省") || n.endsWith("市") || n.endsWith("盟"))) {
			n = n.substring(0, n.length() - 1);
		}
		return n;
	}

	private JsonArray districtsOf(String province, String city) {
		String key = norm(province) + "|" + norm(city);
		JsonArray list = districtsByCity.get(key);
		if (list == null) {
			list = new JsonArray();
			if (!norm(city).isEmpty()) {
				for (String d : DISTRICTS) {
					String did = "d" + (districts.size() + 1);
					JsonObject district = obj("id", did, "name", norm(city) + d);
					districts.put(did, district);
					list.add(district);
					List<String> names = new ArrayList<String>();
					names.add(norm(city) + d + "社区卫生服务中心");
					names.add(norm(city) + d + "妇幼保健站");
					for (String hn : names) {
						String hid = "h" + (hospitals.size() + 1);
						hospitals.put(hid, obj("id", hid, "name", hn, "districtid", did));
						for (int k = 0; k < 2; k++) {
							String docId = "c" + (doctors.size() + 1);
							doctors.put(docId, obj("id", docId, "name", DOCTORS[doctors.size() % DOCTORS.length] + "医生"
									+ docId.substring(1), "professionaltitle", k == 0 ? "主治医师" : "全科医师",
									"hospitalname", hn, "dept", "儿保科", "hospitalid", hid));
						}
					}
				}
			}
			districtsByCity.put(key, list);
		}
		return list;
	}

	String districtName(String id) {
		JsonObject d = districts.get(id);
		return d == null ? "" : s(d, "name");
	}

	String hospitalName(String id) {
		JsonObject h = hospitals.get(id);
		return h == null ? "" : s(h, "name");
	}

	String doctorName(String id) {
		JsonObject d = doctors.get(id);
		return d == null ? "" : s(d, "name");
	}
}
