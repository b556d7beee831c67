/*
 * Part of the backend stand-in (see Backend): online doctor questions on /rpc/questionrpc.json,
 * the doctors who answer them, and the pictures appended to them. Answers exist only for the
 * questions the data file seeds.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

import static standin.Backend.body;
import static standin.Backend.code;
import static standin.Backend.i;
import static standin.Backend.obj;
import static standin.Backend.p;
import static standin.Backend.s;

public class Questions {
	final Map<Integer, JsonObject> questions = new LinkedHashMap<Integer, JsonObject>();
	private int nextQid = 1;

	private final Backend b;

	Questions(final Backend b) {
		this.b = b;
		for (JsonElement e : b.data.getAsJsonArray("questions")) {
			JsonObject q = e.getAsJsonObject().deepCopy();
			int qid = q.get("qid").getAsInt();
			questions.put(qid, q);
			nextQid = Math.max(nextQid, qid + 1);
		}
		String ep = "questionrpc.json";
		b.rpc(ep, "listquestions", params -> list(s(p(params), "uid"), -1));
		b.rpc(ep, "listquestionsbytype", params -> list(s(p(params), "uid"), i(p(params), "type", -1)));
		b.rpc(ep, "queryquestiontype", params -> body(b.data.getAsJsonArray("questionTypes").deepCopy()));
		b.rpc(ep, "addquestion", params -> {
			JsonObject q = p(params);
			JsonObject u = b.accounts.users.get(s(q, "uid"));
			if (u == null || s(q, "content").trim().isEmpty()) {
				return code(1);
			}
			int qid = nextQid++;
			questions.put(qid, obj("uid", Integer.parseInt(s(q, "uid")), "qid", qid, "title", s(q, "title"), "type",
					i(q, "type", 0), "content", s(q, "content"), "creatorid", Integer.parseInt(s(q, "uid")),
					"creatorname", s(u, "username"), "questiontime", Backend.now("yyyy-MM-dd HH:mm:ss"), "status", 0,
					"answerid", i(q, "answerid", -1), "answername", "", "answer", "", "answertime", "", "autoReply", 0,
					"starlevel", 0, "diagnosisUrl", new JsonArray(), "append", new JsonArray()));
			return code(0);
		});
		b.rpc(ep, "queryquestiondetail", params -> {
			JsonObject q = question(p(params));
			if (q == null) {
				throw new Backend.RpcError("没有这个问题");
			}
			return body(reply(q));
		});
		b.rpc(ep, "appendquestion", params -> {
			JsonObject q = question(p(params));
			String content = s(p(params), "content");
			if (q == null || content.trim().isEmpty()) {
				return code(1);
			}
			JsonObject u = b.accounts.users.get(s(q, "uid"));
			q.getAsJsonArray("append").add(obj("name", s(u, "username"), "content", content, "time",
					Backend.now("yyyy-MM-dd HH:mm:ss"), "answertype", 0, "type", 0, "uid", q.get("uid")));
			return code(0);
		});
		b.rpc(ep, "totalfreequestioncountisexceed", params -> {
			String uid = s(p(params), "uid");
			String today = Backend.now("yyyy-MM-dd");
			int n = 0;
			for (JsonObject q : questions.values()) {
				if (s(q, "uid").equals(uid) && s(q, "questiontime").startsWith(today)) {
					n++;
				}
			}
			return body(obj("isexceed", n >= b.data.get("freeQuestionsPerDay").getAsInt() ? 2 : 0));
		});
		b.rpc(ep, "setstarlevel", params -> {
			JsonObject q = question(p(params));
			if (q == null) {
				return code(1);
			}
			q.addProperty("status", 6);
			q.addProperty("starlevel", Float.parseFloat(s(p(params), "starlevel")));
			return code(0);
		});
		b.rpc(ep, "alteranswertype", params -> {
			JsonObject q = question(p(params));
			if (q == null) {
				return code(1);
			}
			q.addProperty("answerid", -1);
			q.addProperty("answertype", "race");
			return code(0);
		});
		b.rpc("basicinfo.json", "listOnlineCommunityDoctors", params -> body(b.data.getAsJsonArray("doctors").deepCopy()));
		b.upload("faqAppendPic", (fields, file) -> {
			JsonObject q;
			try {
				q = questions.get(Integer.parseInt(fields.get("qid")));
			} catch (Exception e) {
				return false;
			}
			if (q == null || !s(q, "uid").equals(fields.get("uid"))) {
				return false;
			}
			String full = q.get("qid").getAsString() + "_" + fields.get("time");
			b.files.put("/question/" + full + ".jpg", file);
			b.files.put("/question/" + full + "_s.jpg", file);
			JsonObject u = b.accounts.users.get(s(q, "uid"));
			q.getAsJsonArray("append").add(obj("name", s(u, "username"), "content", full + "_s.jpg", "time",
					Backend.now("yyyy-MM-dd HH:mm:ss"), "answertype", 0, "type", 1, "uid", q.get("uid")));
			return true;
		});
	}

	private JsonObject list(String uid, int type) {
		JsonArray list = new JsonArray();
		for (JsonObject q : questions.values()) {
			if (s(q, "uid").equals(uid) && (type < 0 || q.get("type").getAsInt() == type)) {
				list.add(reply(q));
			}
		}
		return body(list);
	}

	private JsonObject question(JsonObject p) {
		try {
			JsonObject q = questions.get(Integer.parseInt(s(p, "qid")));
			return q != null && s(q, "uid").equals(s(p, "uid")) ? q : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** The question as the app reads it: diagnosisUrl is sent as the text of its array, or "". */
	private static JsonObject reply(JsonObject q) {
		JsonObject r = q.deepCopy();
		JsonArray urls = q.getAsJsonArray("diagnosisUrl");
		r.addProperty("diagnosisUrl", urls == null || urls.size() == 0 ? "" : urls.toString());
		return r;
	}

	public JsonObject question(int qid) {
		synchronized (b) {
			JsonObject q = questions.get(qid);
			return q == null ? null : q.deepCopy();
		}
	}
}
