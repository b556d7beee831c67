/*
 * Stand-in for the android-json-rpc library (org.alexd.jsonrpc), which no registry serves.
 * A real JSON-RPC client over HTTP, written from the app's callers: only the members they use.
 */
package org.alexd.jsonrpc;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts {"id","method","params":[...]} to one endpoint and returns the reply's "result".
 */
public class JSONRPCClient {
	private static int nextId = 1;

	private final String url;
	private boolean debug;

	protected JSONRPCClient(String url) {
		this.url = url;
	}

	public static JSONRPCClient create(String url) {
		return new JSONRPCClient(url);
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	/** Sends one request and returns the whole reply object, or throws for an "error" that is not null. */
	protected JSONObject doRequest(String method, Object[] params) throws JSONRPCException {
		try {
			JSONArray array = new JSONArray();
			if (params != null) {
				for (Object p : params) {
					array.put(p == null ? JSONObject.NULL : p);
				}
			}
			JSONObject request = new JSONObject();
			synchronized (JSONRPCClient.class) {
				request.put("id", nextId++);
			}
			request.put("method", method);
			request.put("params", array);
			if (debug) {
				System.out.println("JSONRPC request " + url + " " + request);
			}

			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json");
			OutputStream out = conn.getOutputStream();
			out.write(request.toString().getBytes(StandardCharsets.UTF_8));
			out.close();

			int status = conn.getResponseCode();
			InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			if (in != null) {
				byte[] b = new byte[4096];
				int n;
				while ((n = in.read(b)) > 0) {
					buf.write(b, 0, n);
				}
				in.close();
			}
			conn.disconnect();
			String text = new String(buf.toByteArray(), StandardCharsets.UTF_8).trim();
			if (debug) {
				System.out.println("JSONRPC reply " + status + " " + text);
			}
			if (status != 200) {
				throw new JSONRPCException("HTTP " + status + " from " + url);
			}
			JSONObject response = new JSONObject(text);
			if (response.has("error") && !response.isNull("error")) {
				throw new JSONRPCException(response.get("error").toString());
			}
			return response;
		} catch (JSONRPCException e) {
			throw e;
		} catch (JSONException e) {
			throw new JSONRPCException("Invalid JSON response", e);
		} catch (Exception e) {
			throw new JSONRPCException("IO error: " + e.getMessage(), e);
		}
	}

	public Object call(String method, Object... params) throws JSONRPCException {
		try {
			return doRequest(method, params).get("result");
		} catch (JSONException e) {
			throw new JSONRPCException("Cannot read result", e);
		}
	}

	public String callString(String method, Object... params) throws JSONRPCException {
		try {
			return doRequest(method, params).getString("result");
		} catch (JSONException e) {
			throw new JSONRPCException("Cannot convert result to String", e);
		}
	}

	public int callInt(String method, Object... params) throws JSONRPCException {
		try {
			return doRequest(method, params).getInt("result");
		} catch (JSONException e) {
			throw new JSONRPCException("Cannot convert result to int", e);
		}
	}

	public boolean callBoolean(String method, Object... params) throws JSONRPCException {
		try {
			return doRequest(method, params).getBoolean("result");
		} catch (JSONException e) {
			throw new JSONRPCException("Cannot convert result to boolean", e);
		}
	}

	public JSONObject callJSONObject(String method, Object... params) throws JSONRPCException {
		try {
			JSONObject response = doRequest(method, params);
			Object result = response.get("result");
			return result instanceof JSONObject ? (JSONObject) result : new JSONObject(response.getString("result"));
		} catch (JSONException e) {
			throw new JSONRPCException("Cannot convert result to JSONObject", e);
		}
	}

	public JSONArray callJSONArray(String method, Object... params) throws JSONRPCException {
		try {
			JSONObject response = doRequest(method, params);
			Object result = response.get("result");
			return result instanceof JSONArray ? (JSONArray) result : new JSONArray(response.getString("result"));
		} catch (JSONException e) {
			throw new JSONRPCException("Cannot convert result to JSONArray", e);
		}
	}
}
