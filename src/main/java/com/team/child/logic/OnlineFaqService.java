/*
 * Talks to the question-and-answer JSON-RPC endpoint at the relative URL below, through the client
 * from getClient(), sending one JSONObject argument per call. Read calls (list, listTypes, detail,
 * listByType) take the response's "body" and turn each entry into an OnlineFaq through jsonToObj,
 * which relies on the three typed getters at the bottom for per-field defaults. Write calls (add,
 * append, setStarLevel, alterQuestionType) report success only when the response "code" is 0.
 * Every method that makes a remote call catches its own exceptions and returns null, false or 0
 * instead of throwing, so callers must check for those values.
 */
package com.team.child.logic;

import android.annotation.SuppressLint;

import com.team.child.exception.LBSException;
import com.team.child.model.OnlineFaq;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineFaqService extends BaseService<OnlineFaq> {

	public OnlineFaqService() {
		super();
	}

	@Override
	public String getRelativeUrl() {
		return "/rpc/questionrpc.json";
	}

	@Override
	public List<OnlineFaq> list(String uid) throws LBSException {
		List<OnlineFaq> list = null;
		// A null or empty uid skips the remote call and yields null. A missing response, an empty
		// "body" array and any exception also yield null; getJSONArray throws when "body" is
		// absent, which lands in the catch.
		if (uid != null && !"".equals(uid)) {
			try {
				JSONObject param = new JSONObject();
				param.put("uid", uid);
				JSONObject jsonObj = getClient().callJSONObject("listquestions",
						new Object[] { param });
				JSONArray jsonArr = null;
				if (jsonObj != null) {
					jsonArr = jsonObj.getJSONArray("body");
				}
				if(jsonArr != null && jsonArr.length() > 0) {
					list = new ArrayList<OnlineFaq>();
					// Elements are converted in server order. jsonToObj returns null for an empty
					// object or a parse failure, so the list may hold null entries.
					for (int i = 0; i < jsonArr.length(); i++) {
						OnlineFaq faq = jsonToObj(jsonArr.getJSONObject(i));
						list.add(faq);
					}
					return list;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	public OnlineFaq view(OnlineFaq t) throws LBSException {
		return null;
	}

	@Override
	public boolean del(OnlineFaq t) throws LBSException {
		return false;
	}

	@Override
	public boolean add(OnlineFaq t) throws LBSException {
		boolean bool = false;
		try {
			JSONObject json = new JSONObject();
			json.put("uid", t.getUid());
			json.put("title", t.getTitle());
			json.put("type", t.getType());
			json.put("content", t.getContent());
			// The doctor id is sent under the "answerid" key.
			json.put("answerid", t.getDoctorId());
			JSONObject jsonObj = getClient().callJSONObject("addquestion", new Object[]{json});
			// -1 is the failure default and stays when the response is null. getInt throws
			// (caught, so false) when "code" is missing, so only an explicit 0 counts as success.
			int code = -1;
			if(jsonObj != null) {
				code = jsonObj.getInt("code");
			}
			if(code == 0) {
				bool = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bool;
	}

	@Override
	public OnlineFaq mod(OnlineFaq t) throws LBSException {
		return null;
	}
	
	@SuppressLint("UseSparseArrays")
	public Map<String, Integer> listTypes(String uid) {
		Map<String, Integer> map = null;
		if(uid != null && !"".equals(uid)) {
			try {
				JSONObject param = new JSONObject();
				param.put("uid", uid);
				JSONObject jsonObj = getClient().callJSONObject("queryquestiontype", new Object[]{param});
				JSONArray jsonArr = null;
				if(jsonObj != null) {
					jsonArr = jsonObj.getJSONArray("body");
				}
				if(jsonArr != null && jsonArr.length() > 0) {
					// Keys are the "desc" text and values the "type" number; if two entries share
					// a desc, the later one overwrites the earlier.
					map = new HashMap<String, Integer>();
					for(int i = 0; i < jsonArr.length(); i++) {
						JSONObject type = jsonArr.getJSONObject(i);
						map.put(type.getString("desc"), type.getInt("type"));
					}
					return map;
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * param is forwarded unchanged, so the caller builds the request keys. Returns null when the
	 * response or its "body" object is missing or empty.
	 */
	public OnlineFaq detail(JSONObject param) {
		try {
			JSONObject jsonObj = getClient().callJSONObject("queryquestiondetail", new Object[]{param});
			if(jsonObj != null) {
				JSONObject json = jsonObj.getJSONObject("body");
				return jsonToObj(json);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Same success rule as add: true only when the response "code" reads 0.
	 */
	public boolean append(JSONObject param) {
		boolean bool = false;
		try {
			JSONObject jsonObj = getClient().callJSONObject("appendquestion", new Object[]{param});
			int code = -1;
			if(jsonObj != null) {
				code = jsonObj.getInt("code");
			}
			if(code == 0) {
				bool = true;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return bool;
	}
	
	/**
	 * Unlike list, there is no uid check; the caller's param goes straight to the server, and null
	 * comes back for a missing or empty body.
	 */
	public List<OnlineFaq> listByType(JSONObject param) throws LBSException {
		try {
			JSONObject jsonObj = getClient().callJSONObject("listquestionsbytype", new Object[]{param});
			JSONArray jsonArr = null;
			if(jsonObj != null) {
				jsonArr = jsonObj.getJSONArray("body");
			}
			if(jsonArr != null && jsonArr.length() > 0) {
				List<OnlineFaq> list = new ArrayList<OnlineFaq>();
				for (int i = 0; i < jsonArr.length(); i++) {
					OnlineFaq faq = jsonToObj(jsonArr.getJSONObject(i));
					list.add(faq);
				}
				return list;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public int isExceed(String uid) {
		// Returns 0 when there is no response, the body is empty or lacks "isexceed", or any step
		// fails. Otherwise the server's integer is passed through unchanged.
		int flag = 0;
		try {
			JSONObject param = new JSONObject();
			param.put("uid", uid);
			JSONObject jsonObj = getClient().callJSONObject("totalfreequestioncountisexceed", new Object[]{param});
			if(jsonObj != null) {
				JSONObject json = jsonObj.getJSONObject("body");
				if(json != null && json.length() > 0 && json.has("isexceed")) {
					flag = json.getInt("isexceed");
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return flag;
	}
	
	public boolean setStarLevel(JSONObject param) {
		boolean bool = false;
		try {
			JSONObject jsonObj = getClient().callJSONObject("setstarlevel", new Object[]{param});
			int code = -1;
			if(jsonObj != null) {
				code = jsonObj.getInt("code");
			}
			if(code == 0) {
				bool = true;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return bool;
	}
	
	public boolean alterQuestionType(JSONObject param) {
		boolean bool = false;
		try {
			JSONObject jsonObj = getClient().callJSONObject("alteranswertype", new Object[]{param});
			int code = -1;
			if(jsonObj != null) {
				code = jsonObj.getInt("code");
			}
			if(code == 0) {
				bool = true;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return bool;
	}
	
	private OnlineFaq jsonToObj(JSONObject json) {
		try {
			if(json != null && json.length() > 0) {
				OnlineFaq faq = new OnlineFaq();
				faq.setUid(getIntFromJson(json, "uid"));
				faq.setQid(getIntFromJson(json, "qid"));
				faq.setTitle(getStrFromJson(json, "title"));
				faq.setType(getIntFromJson(json, "type"));
				faq.setContent(getStrFromJson(json, "content"));
				faq.setCreatorid(getIntFromJson(json, "creatorid"));
				faq.setCreatorname(getStrFromJson(json, "creatorname"));
				faq.setQuestiontime(getStrFromJson(json, "questiontime"));
				faq.setStatus(getIntFromJson(json, "status"));
				faq.setStartLevel(getFloatFromJson(json, "starlevel"));
				// Answer fields are read only when status is 1 or more. A missing status parses to
				// -1, so those fields stay unset.
				if(faq.getStatus() >= 1) {
					faq.setAnswer(getStrFromJson(json, "answer"));
					faq.setAnswerid(getIntFromJson(json, "answerid"));
					faq.setAnswername(getStrFromJson(json, "answername"));
					faq.setAnswertime(getStrFromJson(json, "answertime"));
				}
				// Only text starting with "[" (a JSON array written as text) is kept; anything
				// else leaves append unset.
				if(json.has("append")) {
					String append = getStrFromJson(json, "append");
					if(append != null && append.startsWith("[")) {
						faq.setAppend(append);
					}
				}
				faq.setDiagnosisUrl(getStrFromJson(json, "diagnosisUrl"));
				faq.setAutoReply(getIntFromJson(json, "autoReply"));
				return faq;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Reads the value as a string before parsing, so both 5 and "5" give 5. A missing key gives
	 * -1, and a non-integer such as 3.5 fails parseInt and also gives -1.
	 */
	private int getIntFromJson(JSONObject json, String key) {
		int i = -1;
		if(json != null && json.length() != 0) {
			if(json.has(key)) {
				try {
					String temp = json.getString(key);
					i = Integer.parseInt(temp);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
		return i;
	}
	
	/**
	 * Same approach for floats, with 0 as the default: "4.5" or 4.5 gives 4.5f, while a missing or
	 * unparsable value gives 0.
	 */
	private float getFloatFromJson(JSONObject json, String key) {
		float f = 0;
		if(json != null && json.length() != 0) {
			if(json.has(key)) {
				try {
					String temp = json.getString(key);
					f = Float.parseFloat(temp);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
		return f;
	}
	
	/**
	 * Returns "" rather than null for a missing key or an empty object, so jsonToObj fills absent
	 * text fields with empty strings.
	 */
	private String getStrFromJson(JSONObject json, String key) {
		String string = "";
		if(json != null && json.length() != 0) {
			if(json.has(key)) {
				try {
					string = json.getString(key);
				} catch(JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return string;
	}

}
