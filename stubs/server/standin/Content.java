/*
 * Part of the backend stand-in (see Backend): the start slides, knowledge articles and their
 * pages, stories, the version check and feedback.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static standin.Backend.body;
import static standin.Backend.code;
import static standin.Backend.html;
import static standin.Backend.i;
import static standin.Backend.obj;
import static standin.Backend.p;
import static standin.Backend.s;

public class Content {
	static final int PAGE_SIZE = 20;

	final List<JsonObject> feedback = new ArrayList<JsonObject>();
	private JsonObject version;

	private final Backend b;

	Content(final Backend b) {
		this.b = b;
		version = b.data.getAsJsonObject("version").deepCopy();
		b.rpc("slide.json", "list", params -> {
			JsonObject slides = b.data.getAsJsonObject("slides");
			return body(obj("loadImg", s(slides, "loadImg"), "slides", slides.getAsJsonArray("slides").deepCopy()));
		});
		b.rpc("content.json", "listType", params -> {
			JsonArray list = new JsonArray();
			for (JsonElement e : b.data.getAsJsonArray("knowledgeTypes")) {
				list.add(e.deepCopy());
			}
			return body(list);
		});
		b.rpc("content.json", "listTitle", params -> {
			JsonArray titles = new JsonArray();
			for (JsonElement e : b.data.getAsJsonArray("articles")) {
				titles.add(summary(e.getAsJsonObject()));
			}
			return body(obj("titles", titles));
		});
		b.rpc("content.json", "listTitlebyPage", params -> {
			JsonObject q = p(params);
			int type = i(q, "typeid", -1);
			int page = Math.max(1, i(q, "pageNum", 1));
			JsonArray list = new JsonArray();
			int n = 0;
			for (JsonElement e : b.data.getAsJsonArray("articles")) {
				JsonObject a = e.getAsJsonObject();
				if (a.get("typeid").getAsInt() == type) {
					if (n >= (page - 1) * PAGE_SIZE && n < page * PAGE_SIZE) {
						list.add(summary(a));
					}
					n++;
				}
			}
			return body(list);
		});
		b.rpc("content.json", "getDetail", params -> {
			JsonObject a = article(b, i(p(params), "titleid", -1));
			if (a == null) {
				throw new Backend.RpcError("没有这篇文章");
			}
			return body(obj("id", a.get("id"), "typeid", a.get("typeid"), "title", s(a, "title"), "content",
					s(a, "content")));
		});
		b.rpc("musicstory.json", "queryMsList", params -> {
			JsonObject q = p(params);
			int page = Math.max(1, i(q, "page", 1));
			int rows = Math.max(1, i(q, "rows", PAGE_SIZE));
			JsonArray list = new JsonArray();
			JsonArray all = b.data.getAsJsonArray("stories");
			for (int k = (page - 1) * rows; k < Math.min(all.size(), page * rows); k++) {
				JsonObject st = all.get(k).getAsJsonObject();
				list.add(obj("ms.id", st.get("id"), "ms.name", s(st, "name"), "ms.description", s(st, "description"),
						"ms.content", s(st, "content"), "ms.path", s(st, "path")));
			}
			return list;
		});
		b.rpc("version.json", "version", params -> body(version.deepCopy()));
		b.rpc("feedback.json", "add", params -> {
			JsonObject q = p(params);
			if (s(q, "content").trim().isEmpty()) {
				JsonObject r = code(1);
				r.addProperty("desc", "内容不能为空");
				return r;
			}
			feedback.add(q.deepCopy());
			return code(0);
		});
		b.pages.put("/content!viewContent.do", (path, query) -> {
			JsonObject page = b.data.getAsJsonObject("pages").getAsJsonObject(String.valueOf(query.get("id")));
			if (page != null) {
				return html(s(page, "title"), "<p>" + s(page, "body") + "</p>");
			}
			JsonObject a;
			try {
				a = article(b, Integer.parseInt(query.get("id")));
			} catch (Exception e) {
				a = null;
			}
			return a == null ? null : html(s(a, "title"), s(a, "content"));
		});
		b.pages.put("/mobile/diagnosis/", (path, query) -> html("疾病预诊",
				"<p>用户 " + query.get("userid") + "，请选择孩子的症状开始预诊。</p><ul><li>发热</li><li>咳嗽</li><li>腹泻</li></ul>"));
		b.pages.put("/mobile/test/", (path, query) -> html("在线测评",
				"<p>用户 " + query.get("userid") + "，请选择测评项目。</p><ul><li>生长发育测评</li><li>心理行为测评</li></ul>"));
	}

	private static JsonObject summary(JsonObject a) {
		return obj("id", a.get("id"), "typeid", a.get("typeid"), "title", s(a, "title"), "digest", s(a, "digest"),
				"hits", a.get("hits"), "imagepath", s(a, "imagepath"));
	}

	private static JsonObject article(Backend b, int id) {
		for (JsonElement e : b.data.getAsJsonArray("articles")) {
			if (e.getAsJsonObject().get("id").getAsInt() == id) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** For tests only: the server now offers this version. */
	public void offerVersion(String versionid, String url, String filename) {
		synchronized (b) {
			version = obj("versionid", versionid, "url", url, "filename", filename);
		}
	}

	public List<JsonObject> feedback() {
		synchronized (b) {
			return new ArrayList<JsonObject>(feedback);
		}
	}
}
