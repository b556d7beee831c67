/*
 * Runs the app's update flow in two halves. The static half, getServerVersioninfo and then
 * isUpdate, fetches version data through VersionService and decides whether it is newer than
 * LBSApplication.versionCode. An instance is built from a map holding "url" and "name".
 * showNoticeDialog asks the user, and on consent download fetches the file on a worker thread.
 * That thread posts DOWNLOAD_OK or DOWNLOAD_FAILED to mHandler, which closes the progress dialog
 * and either opens the package installer on apkFile or shows a failure tip; the thread and the
 * handler share the progress and apkFile fields.
 */
package com.team.child;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.team.child.exception.LBSException;
import com.team.child.logic.VersionService;
import com.team.child.util.Tips;
import com.team.child.util.Utils;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * The version check: asks the server for the newest version, compares it with this build's
 * versionCode, and on request fetches the new package and hands it to the installer.
 */
public class UpdateManager {
	/**
	 * Message codes posted from the download thread to mHandler; any code other than DOWNLOAD_OK
	 * is treated as failure.
	 */
	private static final int DOWNLOAD_OK = 1;
	private static final int DOWNLOAD_FAILED = 2;

	private Context mContext;
	private String url;
	private String name;
	private ProgressDialog progress;
	/** The fetched package, once the download ended. */
	private File apkFile;

	/**
	 * A missing "url" key makes new URL throw inside download, which then ends as DOWNLOAD_FAILED.
	 */
	public UpdateManager(Context context, HashMap<String, String> info) {
		this.mContext = context;
		this.url = info.get("url");
		this.name = info.get("name");
	}

	/**
	 * [0] the server's version code, [1] its url, [2] its file name. On failure [0] is "-1" and [1]
	 * says why.
	 */
	public static String[] getServerVersioninfo(String uid) {
		VersionInfo info = new VersionInfo();
		info.setUid(uid);
		try {
			// The array is read from info after mod returns, so it holds whatever mod left in
			// those three fields.
			new VersionService().mod(info);
			return new String[] { info.getVersioncode(), info.getUrl(), info.getFilename() };
		} catch (LBSException e) {
			return new String[] { "-1", e.getMessage(), "" };
		}
	}

	/** True when the server's version code is newer than this build's. */
	public static boolean isUpdate(String[] info) {
		try {
			// Example: a server code " 12 " trims to 12 and returns true when versionCode is 11.
			// The "-1" of a failed lookup is never newer than a positive versionCode, and a null
			// or unparsable code is caught and yields false.
			return Integer.parseInt(info[0].trim()) > LBSApplication.versionCode;
		} catch (Exception e) {
			return false;
		}
	}

	public void showNoticeDialog() {
		new AlertDialog.Builder(mContext).setTitle("软件更新").setMessage("发现新版本，是否下载更新？")
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The notice closes before download opens its own progress dialog.
						download();
					}
				}).setNegativeButton("以后再说", null).show();
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the UpdateManager, so
	 * handleMessage runs there; that thread must have a Looper.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Both results first close the progress dialog.
			if (progress != null) {
				progress.dismiss();
			}
			if (msg.what == DOWNLOAD_OK) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
				// NEW_TASK lets the installer start even when mContext is not an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			} else {
				Tips.tip(mContext, "下载新版本失败");
			}
		}
	};

	private void download() {
		// Indeterminate and cancelable; cancelling only hides the dialog, and the thread keeps
		// downloading.
		progress = ProgressDialog.show(mContext, "软件更新", "正在下载新版本……", true, true);
		new Thread() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					// Any status other than 200 counts as failure, and the body is not read.
					if (conn.getResponseCode() != 200) {
						mHandler.sendEmptyMessage(DOWNLOAD_FAILED);
						return;
					}
					InputStream in = conn.getInputStream();
					// The package is saved in the directory Utils.getsaveImgPath returns, under
					// the file name taken from the map's "name" entry.
					File file = new File(Utils.getsaveImgPath() + name);
					boolean ok = Utils.saveFile(in, file.getAbsolutePath());
					in.close();
					// apkFile is assigned before the message is sent, so the handler already sees
					// it when DOWNLOAD_OK arrives.
					apkFile = file;
					mHandler.sendEmptyMessage(ok ? DOWNLOAD_OK : DOWNLOAD_FAILED);
				} catch (Exception e) {
					// Network and I/O errors are logged and end as DOWNLOAD_FAILED.
					ScLog.getInstances().write(">>>UpdateManager download=" + e.getMessage());
					mHandler.sendEmptyMessage(DOWNLOAD_FAILED);
				}
			}
		}.start();
	}
}
