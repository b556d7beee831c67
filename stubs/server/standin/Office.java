/*
 * Part of the backend stand-in (see Backend): the calls that no screen of the app makes today:
 * contacts, customers, merchandise and orders, customer visits, daily reports, the upload
 * interval and positions.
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

import static standin.Backend.p;
import static standin.Backend.s;

public class Office {
	final Map<String, JsonObject> orders = new LinkedHashMap<String, JsonObject>();
	final Map<String, JsonObject> visits = new LinkedHashMap<String, JsonObject>();
	final Map<String, JsonObject> reports = new LinkedHashMap<String, JsonObject>();
	final List<JsonObject> positions = new ArrayList<JsonObject>();
	private int nextId = 1;

	private final Backend b;

	Office(final Backend b) {
		this.b = b;
		for (JsonElement e : b.data.getAsJsonArray("visits")) {
			visits.put(s(e.getAsJsonObject(), "cvid"), e.getAsJsonObject().deepCopy());
			nextId = Math.max(nextId, Integer.parseInt(s(e.getAsJsonObject(), "cvid")) + 1);
		}
		b.rpc("contact.json", "list", params -> {
			JsonArray list = new JsonArray();
			for (JsonElement e : b.data.getAsJsonArray("contacts")) {
				if (s(e.getAsJsonObject(), "uid").equals(s(params, 0))) {
					list.add(Backend.obj("name", s(e.getAsJsonObject(), "name"), "phone", s(e.getAsJsonObject(), "phone")));
				}
			}
			return list;
		});
		b.rpc("order.json", "listCustomer", params -> ofUser(b.data.getAsJsonArray("customers"), s(params, 0)));
		b.rpc("order.json", "listMerchan", params -> ofUser(b.data.getAsJsonArray("merchandise"), s(params, 0)));
		crud(b, "order.json", "oid", orders);
		crud(b, "dr.json", "drid", reports);
		b.rpc("cv.json", "list", params -> ofUser(visits.values(), s(params, 0)));
		b.rpc("cv.json", "view", params -> one(visits, s(params, 0), s(params, 1)));
		b.rpc("cv.json", "add", params -> {
			JsonObject v = p(params).deepCopy();
			if (!b.accounts.users.containsKey(s(v, "uid"))) {
				return new JsonPrimitive(false);
			}
			String id = String.valueOf(nextId++);
			v.addProperty("cvid", id);
			if (!v.has("details")) {
				v.add("details", new JsonArray());
			}
			JsonArray customers = ofUser(b.data.getAsJsonArray("customers"), s(v, "uid"));
			for (JsonElement d : v.getAsJsonArray("details")) {
				for (JsonElement c : customers) {
					if (s(c.getAsJsonObject(), "cid").equals(s(d.getAsJsonObject(), "cid"))) {
						d.getAsJsonObject().addProperty("cName", s(c.getAsJsonObject(), "name"));
					}
				}
			}
			visits.put(id, v);
			return new JsonPrimitive(true);
		});
		b.rpc("dwinterval.json", "dwinterval", params -> {
			if (!b.accounts.users.containsKey(s(p(params), "uid"))) {
				throw new Backend.RpcError("用户不存在");
			}
			return b.data.get("dwinterval");
		});
		b.rpc("gps.json", "gps", params -> {
			positions.add(p(params).deepCopy());
			return new JsonPrimitive("ok");
		});
	}

	/** list, view, add, mod and del of one kind of record, keyed by idKey. */
	private void crud(final Backend b, String ep, final String idKey, final Map<String, JsonObject> store) {
		b.rpc(ep, "list", params -> ofUser(store.values(), s(params, 0)));
		b.rpc(ep, "view", params -> one(store, s(params, 0), s(params, 1)));
		b.rpc(ep, "del", params -> {
			JsonObject r = store.get(s(params, 1));
			boolean ok = r != null && s(r, "uid").equals(s(params, 0));
			if (ok) {
				store.remove(s(params, 1));
			}
			return new JsonPrimitive(ok);
		});
		b.rpc(ep, "add", params -> {
			JsonObject r = p(params).deepCopy();
			if (!b.accounts.users.containsKey(s(r, "uid"))) {
				return new JsonPrimitive(false);
			}
			String id = String.valueOf(nextId++);
			r.addProperty(idKey, id);
			store.put(id, r);
			return new JsonPrimitive(true);
		});
		b.rpc(ep, "mod", params -> {
			JsonObject r = p(params).deepCopy();
			JsonObject old = store.get(s(r, idKey));
			if (old == null || !s(old, "uid").equals(s(r, "uid"))) {
				return new JsonPrimitive(false);
			}
			store.put(s(r, idKey), r);
			return new JsonPrimitive(true);
		});
	}

	private static JsonArray ofUser(Iterable<? extends JsonElement> all, String uid) {
		JsonArray list = new JsonArray();
		for (JsonElement e : all) {
			if (s(e.getAsJsonObject(), "uid").equals(uid)) {
				list.add(e.deepCopy());
			}
		}
		return list;
	}

	private static JsonObject one(Map<String, JsonObject> store, String uid, String id) throws Backend.RpcError {
		JsonObject r = store.get(id);
		if (r == null || !s(r, "uid").equals(uid)) {
			throw new Backend.RpcError("没有这条记录");
		}
		return r.deepCopy();
	}

	public List<JsonObject> positions() {
		synchronized (b) {
			return new ArrayList<JsonObject>(positions);
		}
	}
}
