/*
 * Decodes local photos into size-capped bitmaps and uploads a file as a multipart POST, returning
 * a plain success flag. getBitmapFromFile first reads only the image bounds, then decodes a second
 * time with a sample size chosen from those bounds. uploadImage builds a fresh HTTP client for
 * each call, puts the type, the application's uid and the current time in the query string, adds
 * the caller's params and the file as parts, and reads the rst flag from the JSON reply.
 */
package com.team.child.logic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.team.child.LBSApplication;
import com.team.child.ScLog;

import java.io.File;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Pictures: decodes local photos and uploads them, the way ModifyUserPhoto uploads the avatar: a
 * multipart POST to upload.do with oup=&lt;type&gt;, the params as form fields, and parts fileName and
 * fileData. The server answers {"rst":true|false}.
 */
public class AttachementService {
	private static final String UPLOAD_URL = "http://www.childphoto.example/children/upload.do";
	/** Photos are decoded at most this many pixels on their longer side. */
	private static final int MAX_SIDE = 1280;

	private Context context;
	private HashMap<String, String> params;

	public AttachementService(Context ctx) {
		this(ctx, null);
	}

	public AttachementService(Context ctx, HashMap<String, String> params) {
		this.context = ctx;
		this.params = params;
	}

	/** Decodes the picture at path, scaled down by powers of two to fit MAX_SIDE; null when it can't be read. */
	public Bitmap getBitmapFromFile(File file, String path) {
		if (file == null || !file.exists()) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// A bounds-only decode fills outWidth and outHeight without allocating pixels, so a large
		// photo costs no bitmap memory here.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// Doubles the sample until both sides fit. For a 4000x3000 photo, a sample of 2 gives
		// 2000x1500 and a sample of 4 gives 1000x750, so sample ends at 4.
		while (opts.outWidth / sample > MAX_SIDE || opts.outHeight / sample > MAX_SIDE) {
			sample *= 2;
		}
		// A fresh Options clears inJustDecodeBounds, so the second decode returns real pixels.
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	/** Uploads the file as the given type; true only when the server says it stored it. Never throws. */
	public boolean uploadImage(String filePath, String type, HashMap<String, String> params) {
		if (filePath == null || type == null) {
			return false;
		}
		File file = new File(filePath);
		if (!file.exists()) {
			ScLog.getInstances().write(">>>uploadImage, no file " + filePath);
			return false;
		}
		HttpClient httpClient = new DefaultHttpClient();
		try {
			httpClient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
			// uid is read from the application object at the moment of the call, and the
			// millisecond time makes each URL distinct.
			String url = UPLOAD_URL + "?oup=" + type + "&uid=" + LBSApplication.getApplication().getUid()
					+ "&time=" + System.currentTimeMillis();
			HttpPost httpPost = new HttpPost(url);
			MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null,
					Charset.forName("UTF-8"));
			if (params != null) {
				for (Map.Entry<String, String> e : params.entrySet()) {
					// Entries with a null value are skipped rather than sent as empty parts.
					if (e.getValue() != null) {
						entity.addPart(e.getKey(), new StringBody(e.getValue(), Charset.forName("UTF-8")));
					}
				}
			}
			entity.addPart("fileName", new StringBody(file.getName()));
			entity.addPart("fileData", new FileBody(file));
			httpPost.setEntity(entity);
			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity resEntity = response.getEntity();
			// Any status other than 200, or a reply with no body, counts as failure without
			// reading the body.
			if (response.getStatusLine().getStatusCode() != 200 || resEntity == null) {
				return false;
			}
			String json = EntityUtils.toString(resEntity, "utf-8");
			ScLog.getInstances().write(">>>uploadImage " + type + " json=" + json);
			// A missing rst key yields false, and a reply that isn't JSON throws into the catch
			// below, which also returns false.
			return new JSONObject(json).optBoolean("rst", false);
		} catch (Exception e) {
			ScLog.getInstances().write(">>>uploadImage=" + e.getMessage());
			return false;
		} finally {
			// Shutting down the per-call connection manager releases its connections on every
			// path, including the early returns inside the try.
			httpClient.getConnectionManager().shutdown();
		}
	}
}
