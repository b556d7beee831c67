/*
 * Part of the backend stand-in (see Backend): children, vaccinations, health checks, diagnosis
 * records and thermometer tasks, with the check and diagnosis photo uploads.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static standin.Backend.body;
import static standin.Backend.code;
import static standin.Backend.obj;
import static standin.Backend.p;
import static standin.Backend.s;
import static standin.Backend.urlEncode;

public class Health {
	static final String[] CHILD = { "name", "nickname", "sex", "dateBirth", "province", "city", "bloodType",
			"allergicHistory", "geneticDiseases" };

	final Map<String, JsonObject> children = new LinkedHashMap<String, JsonObject>();
	final Map<String, JsonArray> vaccineHistory = new LinkedHashMap<String, JsonArray>();
	/** Each user's own diagnosis records (type 101), by record id. */
	final Map<String, JsonObject> records = new LinkedHashMap<String, JsonObject>();
	final Map<String, JsonObject> tasks = new LinkedHashMap<String, JsonObject>();
	private int nextCid = 1;
	private int nextRecord = 101;
	private int nextTask = 1;

	private final Backend b;

	Health(final Backend b) {
		this.b = b;
		b.rpc("childinfo.json", "list", params -> {
			String uid = s(p(params), "uid");
			JsonArray list = new JsonArray();
			for (JsonObject c : children.values()) {
				if (s(c, "uid").equals(uid)) {
					list.add(c.deepCopy());
				}
			}
			return body(list);
		});
		b.rpc("childinfo.json", "add", params -> {
			JsonObject q = p(params);
			if (!b.accounts.users.containsKey(s(q, "uid"))) {
				return code(1);
			}
			String cid = String.valueOf(nextCid++);
			JsonObject c = obj("uid", s(q, "uid"), "cid", cid);
			copyChild(q, c);
			children.put(cid, c);
			return code(0);
		});
		b.rpc("childinfo.json", "mod", params -> {
			JsonObject q = p(params);
			JsonObject c = child(q);
			if (c == null) {
				return code(1);
			}
			copyChild(q, c);
			return code(0);
		});
		b.rpc("childinfo.json", "del", params -> {
			JsonObject c = child(p(params));
			if (c == null) {
				return code(1);
			}
			children.remove(s(c, "cid"));
			return code(0);
		});
		b.rpc("childinfo.json", "listVaccine", params -> {
			JsonObject q = p(params);
			if (!q.has("cid")) {
				return body(b.data.getAsJsonArray("vaccines").deepCopy());
			}
			JsonObject c = child(q);
			if (c == null) {
				throw new Backend.RpcError("没有这个宝贝");
			}
			JsonArray history = vaccineHistory.get(s(c, "cid"));
			return body(obj("uid", s(c, "uid"), "cid", s(c, "cid"), "latestVaccineDate", s(c, "latestVaccineDate"),
					"vaccineHistory", history == null ? new JsonArray() : history.deepCopy()));
		});
		b.rpc("childinfo.json", "updateVaccine", params -> {
			JsonObject q = p(params);
			JsonObject c = child(q);
			if (c == null || !q.has("vaccineHistory") || !q.get("vaccineHistory").isJsonArray()) {
				return code(1);
			}
			vaccineHistory.put(s(c, "cid"), q.getAsJsonArray("vaccineHistory").deepCopy());
			c.addProperty("latestVaccineDate", s(q, "latestVaccineDate"));
			return code(0);
		});

		b.rpc("checkrpc.json", "summarysuggestion", params -> {
			JsonObject q = p(params);
			JsonObject check = check(s(q, "uid"), s(q, "cid"), s(q, "checkupid"));
			return body(obj("summary", check == null ? "" : s(check, "summary"), "suggestion",
					check == null ? "" : s(check, "suggestion")));
		});
		b.rpc("checkrpc.json", "getURL", params -> {
			JsonObject q = p(params);
			return body(obj("url", "http://www.server.example/children/mobile/check/report.html?uid=" + s(q, "uid")
					+ "&cid=" + s(q, "cid") + "&checkupid=" + s(q, "checkupid")));
		});
		b.pages.put("/mobile/check/", (path, query) -> {
			JsonObject check = check(query.get("uid"), query.get("cid"), query.get("checkupid"));
			boolean photo = b.files.containsKey("/images/healthReport/" + query.get("uid") + "_" + query.get("cid") + "_"
					+ query.get("checkupid") + ".jpg");
			return Backend.html("第" + query.get("checkupid") + "次体检报告", "<p>"
					+ (check == null ? "暂无医生小结" : s(check, "summary")) + "</p><p>"
					+ (photo ? "体检照片已上传" : "体检照片未上传") + "</p>");
		});
		b.upload("check", (fields, file) -> {
			if (!b.accounts.users.containsKey(fields.get("uid")) || fields.get("cid") == null
					|| fields.get("checkcnt") == null) {
				return false;
			}
			b.files.put("/images/healthReport/" + fields.get("uid") + "_" + fields.get("cid") + "_"
					+ fields.get("checkcnt") + ".jpg", file);
			return true;
		});

		b.rpc("treatment.json", "list", params -> {
			String uid = s(p(params), "uid");
			JsonArray list = new JsonArray();
			for (JsonObject r : records.values()) {
				if (s(r, "uid").equals(uid)) {
					list.add(obj("createtime", s(r, "createtime"), "imagePath", s(r, "imagePath"), "address",
							urlEncode(s(r, "title"))));
				}
			}
			return body(list);
		});
		b.rpc("treatment.json", "listTreatment", params -> {
			String uid = s(p(params), "uid");
			JsonArray list = new JsonArray();
			for (JsonElement e : b.data.getAsJsonArray("treatments")) {
				JsonObject t = e.getAsJsonObject();
				if (!s(t, "uid").equals(uid)) {
					continue;
				}
				list.add(obj("date", s(t, "date"), "title", urlEncode(s(t, "title")), "id", s(t, "id"), "type",
						s(t, "type")));
			}
			for (JsonObject r : records.values()) {
				if (s(r, "uid").equals(uid)) {
					list.add(obj("date", s(r, "date"), "title", urlEncode(s(r, "title")), "id", s(r, "id"), "type",
							"101"));
				}
			}
			return body(list);
		});
		b.rpc("treatment.json", "queryDetail", params -> {
			JsonObject q = p(params);
			String type = s(q, "type");
			if ("101".equals(type)) {
				JsonObject r = records.get(s(q, "id"));
				if (r == null || !s(r, "uid").equals(s(q, "uid"))) {
					throw new Backend.RpcError("没有这条记录");
				}
				return body(obj("createtime", s(r, "createtime"), "address", urlEncode(s(r, "title")), "imagePath",
						s(r, "imagePath")));
			}
			for (JsonElement e : b.data.getAsJsonArray("treatments")) {
				JsonObject t = e.getAsJsonObject();
				if (s(t, "id").equals(s(q, "id")) && s(t, "type").equals(type) && s(t, "uid").equals(s(q, "uid"))) {
					if ("102".equals(type)) {
						return body(obj("result", urlEncode(s(t, "result")), "date", s(t, "date")));
					}
					return body(obj("date", s(t, "date"), "score", s(t, "score"), "suggestion",
							urlEncode(s(t, "suggestion")), "brief", obj("title", urlEncode(s(t, "title")),
									"titleDetail", urlEncode(s(t, "titleDetail")))));
				}
			}
			throw new Backend.RpcError("没有这条记录");
		});
		b.upload("Deagnostic", (fields, file) -> {
			String uid = fields.get("uid");
			if (!b.accounts.users.containsKey(uid) || fields.get("address") == null || fields.get("date") == null) {
				return false;
			}
			String id = String.valueOf(nextRecord++);
			String path = "/images/treatment/" + uid + "_" + id + ".jpg";
			b.files.put(path, file);
			records.put(id, obj("id", id, "uid", uid, "title", fields.get("address"), "date", fields.get("date"),
					"createtime", Backend.now("yyyyMMddHHmmss"), "imagePath", path));
			return true;
		});

		b.rpc("temperaturerpc.json", "addTask", params -> {
			JsonObject q = p(params);
			if (child(q) == null) {
				throw new Backend.RpcError("没有这个宝贝");
			}
			String tid = String.valueOf(nextTask++);
			tasks.put(tid, obj("taskid", tid, "uid", s(q, "uid"), "cid", s(q, "cid"), "startTime", s(q, "startTime"),
					"endTime", s(q, "endTime"), "period", s(q, "period"), "readings", new JsonArray()));
			return body(obj("tid", tid));
		});
		b.rpc("temperaturerpc.json", "addTemperature", params -> {
			JsonObject q = p(params);
			JsonObject t = tasks.get(s(q, "taskid"));
			if (t == null || !s(t, "uid").equals(s(q, "uid"))) {
				throw new Backend.RpcError("没有这个任务");
			}
			t.getAsJsonArray("readings").add(obj("index", q.get("index"), "time", s(q, "time"), "temperature",
					q.get("temperature")));
			return code(0);
		});
		b.rpc("temperaturerpc.json", "listTask", params -> {
			JsonObject q = p(params);
			JsonArray list = new JsonArray();
			for (JsonObject t : tasks.values()) {
				if (s(t, "uid").equals(s(q, "uid")) && s(t, "cid").equals(s(q, "cid"))
						&& s(t, "startTime").compareTo(s(q, "endTime")) <= 0
						&& s(t, "endTime").compareTo(s(q, "startTime")) >= 0) {
					list.add(obj("startTime", s(t, "startTime"), "endTime", s(t, "endTime"), "period", s(t, "period"),
							"taskid", s(t, "taskid")));
				}
			}
			return body(list);
		});
		b.rpc("temperaturerpc.json", "listTemperature", params -> {
			JsonObject q = p(params);
			JsonObject t = tasks.get(s(q, "taskid"));
			JsonArray list = new JsonArray();
			if (t != null && s(t, "uid").equals(s(q, "uid"))) {
				List<JsonObject> readings = new ArrayList<JsonObject>();
				for (JsonElement e : t.getAsJsonArray("readings")) {
					readings.add(e.getAsJsonObject());
				}
				readings.sort((x, y) -> s(x, "time").compareTo(s(y, "time")));
				for (JsonObject r : readings) {
					list.add(obj("time", s(r, "time"), "temperature", r.get("temperature")));
				}
			}
			return body(list);
		});
	}

	/** The doctor's summary and suggestion of one child's check, or null. */
	private JsonObject check(String uid, String cid, String checkupid) {
		for (JsonElement e : b.data.getAsJsonArray("checks")) {
			JsonObject c = e.getAsJsonObject();
			if (s(c, "uid").equals(uid) && s(c, "cid").equals(cid) && s(c, "checkupid").equals(checkupid)) {
				return c;
			}
		}
		return null;
	}

	private JsonObject child(JsonObject q) {
		JsonObject c = children.get(s(q, "cid"));
		return c != null && s(c, "uid").equals(s(q, "uid")) ? c : null;
	}

	private static void copyChild(JsonObject q, JsonObject c) {
		for (String k : CHILD) {
			c.addProperty(k, s(q, k));
		}
		c.add("height", number(q, "height"));
		c.add("weight", number(q, "weight"));
	}

	private static JsonPrimitive number(JsonObject q, String key) {
		try {
			return new JsonPrimitive(Double.parseDouble(s(q, key)));
		} catch (NumberFormatException e) {
			return new JsonPrimitive(0);
		}
	}

	/** For tests only: the readings stored under a thermometer task. */
	public JsonArray readings(String taskid) {
		synchronized (b) {
			JsonObject t = tasks.get(taskid);
			return t == null ? null : t.getAsJsonArray("readings").deepCopy();
		}
	}
}
