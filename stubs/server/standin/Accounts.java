/*
 * Part of the backend stand-in (see Backend): accounts, delivery addresses, membership orders and
 * push channels on /rpc/appuser.json. Orders stay unpaid (NOTPAY) unless a test marks one paid.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static standin.Backend.body;
import static standin.Backend.code;
import static standin.Backend.obj;
import static standin.Backend.p;
import static standin.Backend.s;

public class Accounts {
	static final String[] PROFILE = { "username", "password", "email", "mobilephone", "province", "city", "district",
			"communityHospitalid", "cdoctorid" };

	final Map<String, JsonObject> users = new LinkedHashMap<String, JsonObject>();
	final Map<String, JsonObject> addresses = new LinkedHashMap<String, JsonObject>();
	final Map<String, JsonObject> orders = new LinkedHashMap<String, JsonObject>();
	final List<JsonObject> channels = new ArrayList<JsonObject>();
	private final Backend b;
	private int nextUid = 1001;
	private int nextAddr = 1;
	private int nextOrder = 1;

	Accounts(Backend b) {
		this.b = b;
		for (JsonElement e : b.data.getAsJsonArray("users")) {
			JsonObject u = e.getAsJsonObject().deepCopy();
			users.put(s(u, "uid"), u);
			nextUid = Math.max(nextUid, Integer.parseInt(s(u, "uid")) + 1);
		}
		String ep = "appuser.json";
		b.rpc(ep, "login", params -> {
			JsonObject q = p(params);
			JsonObject u = byName(s(q, "username"));
			if (u == null || !s(u, "password").equals(s(q, "password"))) {
				return obj("code", "1", "uid", "-1", "desc", "用户名或密码错误");
			}
			return obj("code", "0", "uid", s(u, "uid"), "desc", "登录成功");
		});
		b.rpc(ep, "add", params -> {
			JsonObject q = p(params);
			int c = check(q, null);
			if (c != 0) {
				return obj("code", String.valueOf(c), "uid", "-1");
			}
			String uid = String.valueOf(nextUid++);
			JsonObject u = obj("uid", uid);
			copyProfile(q, u);
			users.put(uid, u);
			return obj("code", "0", "uid", uid);
		});
		b.rpc(ep, "mod", params -> {
			JsonObject q = p(params);
			JsonObject u = users.get(s(q, "uid"));
			if (u == null) {
				return obj("code", "5", "desc", "用户不存在");
			}
			int c = check(q, u);
			if (c != 0) {
				return obj("code", String.valueOf(c), "desc", c == 4 ? "密码过于简单" : "账号手机或邮箱已被使用");
			}
			copyProfile(q, u);
			return obj("code", "0", "desc", "修改成功");
		});
		b.rpc(ep, "list", params -> {
			JsonObject u = user(params);
			String member = member(u);
			return body(obj("email", s(u, "email"), "mobilephone", s(u, "mobilephone"), "username", s(u, "username"),
					"password", s(u, "password"), "province", s(u, "province"), "city", s(u, "city"), "district",
					s(u, "district"), "districtname", b.region.districtName(s(u, "district")), "communityHospitalname",
					b.region.hospitalName(s(u, "communityHospitalid")), "communityHospitalid",
					s(u, "communityHospitalid"), "cdoctorname", b.region.doctorName(s(u, "cdoctorid")), "cdoctorid",
					s(u, "cdoctorid"), "ismember", member, "begindate", s(u, "begindate"), "memberexpiredate",
					s(u, "memberexpiredate")));
		});
		b.rpc(ep, "registtokenchanel", params -> {
			channels.add(p(params).deepCopy());
			return code("0");
		});
		b.rpc(ep, "getpackages", params -> {
			JsonArray list = new JsonArray();
			for (JsonElement e : b.data.getAsJsonArray("packages")) {
				list.add(obj("id", s(e.getAsJsonObject(), "id"), "name", s(e.getAsJsonObject(), "name")));
			}
			return body(list);
		});
		b.rpc(ep, "createorder", params -> {
			JsonObject q = p(params);
			JsonObject u = user(params);
			if (pack(s(q, "packageid")) == null) {
				throw new Backend.RpcError("没有这个套餐");
			}
			String no = "NO" + Backend.now("yyyyMMddHHmmss") + (nextOrder++);
			JsonObject o = obj("out_trade_no", no, "uid", s(u, "uid"), "packageid", s(q, "packageid"), "state",
					"NOTPAY", "addrid", "");
			orders.put(no, o);
			return body(obj("prepayid", "wx" + no, "sign", Integer.toHexString(no.hashCode()), "noncestr",
					Integer.toHexString((no + "n").hashCode()), "timestamp",
					String.valueOf(System.currentTimeMillis() / 1000), "out_trade_no", no));
		});
		b.rpc(ep, "queryorder", params -> {
			JsonObject o = order(params);
			return body(new com.google.gson.JsonPrimitive(s(o, "state")));
		});
		b.rpc(ep, "updateorderaddr", params -> {
			JsonObject q = p(params);
			JsonObject o = order(params);
			JsonObject a = addresses.get(s(q, "addrid"));
			if (a == null || !s(a, "uid").equals(s(o, "uid"))) {
				return code("1");
			}
			o.addProperty("addrid", s(q, "addrid"));
			return code("0");
		});
		b.rpc(ep, "queryunaddrorder", params -> {
			JsonObject u = user(params);
			JsonArray list = new JsonArray();
			for (JsonObject o : orders.values()) {
				if (s(o, "uid").equals(s(u, "uid")) && "SUCCESS".equals(s(o, "state")) && s(o, "addrid").isEmpty()) {
					list.add(obj("out_trade_no", s(o, "out_trade_no")));
				}
			}
			return body(list);
		});
		b.rpc(ep, "queryaddr", params -> {
			JsonObject u = user(params);
			JsonArray list = new JsonArray();
			for (JsonObject a : addresses.values()) {
				if (s(a, "uid").equals(s(u, "uid"))) {
					JsonObject r = a.deepCopy();
					r.remove("uid");
					r.addProperty("districtname", b.region.districtName(s(a, "district")));
					list.add(r);
				}
			}
			return body(list);
		});
		b.rpc(ep, "addaddr", params -> {
			JsonObject q = p(params);
			JsonObject u = user(params);
			String id = String.valueOf(nextAddr++);
			JsonObject a = obj("uid", s(u, "uid"), "addrid", id);
			copyAddress(q, a);
			addresses.put(id, a);
			JsonObject r = code("0");
			r.addProperty("body", id);
			return r;
		});
		b.rpc(ep, "modaddr", params -> {
			JsonObject q = p(params);
			JsonObject a = address(params);
			if (a == null) {
				return code("1");
			}
			copyAddress(q, a);
			return code("0");
		});
		b.upload("appheadphoto", (fields, file) -> {
			if (!users.containsKey(fields.get("uid"))) {
				return false;
			}
			b.files.put("/images/apphead/" + fields.get("uid") + ".jpg", file);
			return true;
		});
		b.rpc(ep, "deladdr", params -> {
			JsonObject a = address(params);
			if (a == null) {
				return code("1");
			}
			addresses.remove(s(a, "addrid"));
			return code("0");
		});
	}

	private JsonObject byName(String name) {
		for (JsonObject u : users.values()) {
			if (s(u, "username").equals(name)) {
				return u;
			}
		}
		return null;
	}

	/** 0 when the profile may be stored; 1 taken name, 2 taken phone, 3 taken mail, 4 weak password. */
	private int check(JsonObject q, JsonObject self) {
		for (JsonObject u : users.values()) {
			if (u == self) {
				continue;
			}
			if (self == null && s(u, "username").equals(s(q, "username"))) {
				return 1;
			}
			if (!s(q, "mobilephone").isEmpty() && s(u, "mobilephone").equals(s(q, "mobilephone"))) {
				return 2;
			}
			if (!s(q, "email").isEmpty() && s(u, "email").equals(s(q, "email"))) {
				return 3;
			}
		}
		String pw = s(q, "password");
		if (pw.length() < 6 || pw.chars().distinct().count() < 2) {
			return 4;
		}
		return 0;
	}

	private static void copyProfile(JsonObject q, JsonObject u) {
		for (String k : PROFILE) {
			u.addProperty(k, s(q, k));
		}
	}

	/** Copies the form into the address; a new default address takes the mark from the user's others. */
	private void copyAddress(JsonObject q, JsonObject a) {
		if ("1".equals(s(q, "isDefault"))) {
			for (JsonObject other : addresses.values()) {
				if (s(other, "uid").equals(s(a, "uid"))) {
					other.addProperty("isDefault", "0");
				}
			}
		}
		a.addProperty("addr", s(q, "addr"));
		a.addProperty("mobile", s(q, "mobile"));
		a.addProperty("zipcode", s(q, "zipcode"));
		a.addProperty("name", s(q, "name"));
		a.addProperty("isDefault", "1".equals(s(q, "isDefault")) ? "1" : "0");
		a.addProperty("province", s(q, "province"));
		a.addProperty("city", s(q, "city"));
		a.addProperty("district", s(q, "district"));
	}

	private JsonObject user(JsonArray params) throws Backend.RpcError {
		JsonObject u = users.get(s(p(params), "uid"));
		if (u == null) {
			throw new Backend.RpcError("用户不存在");
		}
		return u;
	}

	private JsonObject order(JsonArray params) throws Backend.RpcError {
		JsonObject o = orders.get(s(p(params), "out_trade_no"));
		if (o == null || !s(o, "uid").equals(s(p(params), "uid"))) {
			throw new Backend.RpcError("订单不存在");
		}
		return o;
	}

	private JsonObject address(JsonArray params) {
		JsonObject a = addresses.get(s(p(params), "addrid"));
		return a != null && s(a, "uid").equals(s(p(params), "uid")) ? a : null;
	}

	private JsonObject pack(String id) {
		for (JsonElement e : b.data.getAsJsonArray("packages")) {
			if (s(e.getAsJsonObject(), "id").equals(id)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** "0" never a member, "1" a member now, "2" the membership ran out. */
	private static String member(JsonObject u) {
		String end = s(u, "memberexpiredate");
		if (end.isEmpty()) {
			return "0";
		}
		return end.compareTo(Backend.now("yyyy-MM-dd HH:mm:ss")) > 0 ? "1" : "2";
	}

	public String uidOf(String username) {
		synchronized (b) {
			JsonObject u = byName(username);
			return u == null ? null : s(u, "uid");
		}
	}

	public String orderAddress(String outTradeNo) {
		synchronized (b) {
			JsonObject o = orders.get(outTradeNo);
			return o == null ? null : s(o, "addrid");
		}
	}

	/**
	 * For tests only: the payment of the order went through. The order becomes SUCCESS and its user
	 * a member for the package's months from now.
	 */
	public void markPaid(String outTradeNo) {
		synchronized (b) {
			JsonObject o = orders.get(outTradeNo);
			o.addProperty("state", "SUCCESS");
			JsonObject u = users.get(s(o, "uid"));
			int months = pack(s(o, "packageid")).get("months").getAsInt();
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
			Calendar c = Calendar.getInstance();
			u.addProperty("begindate", f.format(c.getTime()));
			c.add(Calendar.MONTH, months);
			u.addProperty("memberexpiredate", f.format(c.getTime()));
		}
	}

	/** For tests only: the user's membership ran out yesterday. */
	public void expireMembership(String uid) {
		synchronized (b) {
			JsonObject u = users.get(uid);
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
			Calendar c = Calendar.getInstance();
			c.add(Calendar.DAY_OF_MONTH, -1);
			u.addProperty("memberexpiredate", f.format(c.getTime()));
			c.add(Calendar.MONTH, -1);
			u.addProperty("begindate", f.format(c.getTime()));
		}
	}

	public List<JsonObject> channels() {
		synchronized (b) {
			return new ArrayList<JsonObject>(channels);
		}
	}
}
