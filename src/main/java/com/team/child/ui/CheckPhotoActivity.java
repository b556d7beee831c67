/*
 * Shows one check photo for the current user, scaled to the screen width. On each resume, down
 * builds a file name from the user id, cid and checkcnt. If that file exists in the local image
 * folder, down shows it; otherwise it starts downloadThread to fetch the image over HTTP. The
 * thread saves the decoded image through saveFile and reports to mHandler with 500 on success, or
 * with -10 and emessage on failure. The handler then shows the file or a tip and closes the
 * progress dialog. emessage, showfname and downloadbitmap are written on the worker thread and
 * read on the main thread through the handler.
 */
package com.team.child.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ImageView;

import com.team.child.LBSApplication;
import com.team.child.ScLog;
import com.team.child.logic.AttachementService;
import com.team.child.util.Tips;
import com.team.nj.child.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class CheckPhotoActivity extends Activity {
	/** One partial wake lock for the screen's life: taken on resume, released in onDestroy. */
	private WakeLock wakeLock;

	private ImageView img;
	private String checkcnt, cid;
	private ProgressDialog proDialog;
	private String emessage = "";
	/**
	 * b holds the shown, width-scaled bitmap and downloadbitmap the full decoded download; onStop
	 * recycles both.
	 */
	private Bitmap b = null;
	private Bitmap downloadbitmap = null;
	private String showfname;

	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		setContentView(R.layout.activity_showcheckphotoonly);

		img = (ImageView) findViewById(R.id.showcheckphotoimg);

		checkcnt = getIntent().getStringExtra("checkcnt");
		cid = getIntent().getStringExtra("cid");
	}

	public void down() {

		// Example: uid 7, cid 3, checkcnt 2 give 7_3_2.jpg, which serves both as the local file
		// name and as the tail of the remote path.
		String fname = LBSApplication.getApplication().getUid() + "_" + cid
				+ "_" + checkcnt + ".jpg";
		String path = "/images/healthReport/" + fname;
		if (path == null || path.trim().length() <= 0) {
			return;
		}
		String allfinename = getsaveImgPath() + "/" + fname;
		File f = new File(allfinename);
		// An existing local file is shown directly, and no request is made.
		if (f.exists()) {
			show(allfinename);
		} else {
			// The dialog is indeterminate and cancelable; the handler dismisses it on both success
			// and failure.
			proDialog = ProgressDialog.show(this,
					getString(R.string.gettingdate),
					getString(R.string.waiting), true, true);
			downloadThread t = new downloadThread(
					"http://www.server.example/children" + path,
					fname);
			t.start();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 保持app唤醒
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		if (wakeLock == null) wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this
				.getClass().getCanonicalName());
		if (!wakeLock.isHeld()) wakeLock.acquire();
		// 保持屏幕唤醒
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// down runs on every resume, so after a save, coming back to this screen reloads the image
		// from the local file.
		down();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
	}

	public void onStop() {
		super.onStop();
		// onResume calls down again after a stop, and down builds a fresh b before showing it, so
		// these recycled bitmaps are replaced.
		if (downloadbitmap != null && !downloadbitmap.isRecycled()) {
			downloadbitmap.recycle();
		}
		if (b != null && !b.isRecycled()) {
			b.recycle();
		}
	}

	private void show(String path) {
		AttachementService as = new AttachementService(this);
		b = as.getBitmapFromFile(new File(path), path);

		// resizeImage returns a new bitmap, and b now points to the scaled copy that the view
		// shows.
		b = resizeImage(b, getScreenWidth());
		img.setImageBitmap(b);
	}

	class downloadThread extends Thread {
		private String imgurl = "";
		private String fname;

		public downloadThread(String url, String filename) {
			imgurl = url;
			this.fname = filename;
		}

		@Override
		public void run() {

			InputStream is = null;
			try {

				HttpGet httprequest = new HttpGet(imgurl);

				HttpClient httpclient = new DefaultHttpClient();
				HttpResponse httpresponse = httpclient.execute(httprequest);

				// Only status 200 is decoded and saved; 404 and any other status each set their
				// own message and take the -10 path.
				if (httpresponse.getStatusLine().getStatusCode() == 200) {
					HttpEntity httpentity = httpresponse.getEntity();
					is = httpentity.getContent();

					// decodeStream returns null for data it cannot decode, and saveFile then
					// reports failure.
					downloadbitmap = BitmapFactory.decodeStream(is);
					boolean saved = saveFile(downloadbitmap, fname);

					if (!saved) {
						emessage = "download error";
						mHandler.sendEmptyMessage(-10);
					} else {
						showfname = getsaveImgPath() + "/" + fname;
						mHandler.sendEmptyMessage(500);

					}
				} else if (httpresponse.getStatusLine().getStatusCode() == 404) {
					emessage = "未设置";
					mHandler.sendEmptyMessage(-10);
				} else {
					emessage = "下载失败";
					mHandler.sendEmptyMessage(-10);
				}
			} catch (Exception e) {
				// Network and parsing failures alike become the tip text; getMessage may be null.
				emessage = e.getMessage();
				mHandler.sendEmptyMessage(-10);
				e.printStackTrace();
			} finally {
				try {
					if (is != null) {
						is.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * Uses ChildCamera under external storage when it is mounted, otherwise the download cache
	 * directory. mkdir creates only the last folder level. The result already ends in "/", so
	 * callers that add "/" produce a double slash, which file paths accept.
	 */
	private String getsaveImgPath() {
		String mPhotoPath;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			mPhotoPath = Environment.getExternalStorageDirectory()
					+ "/ChildCamera/";

		} else {
			mPhotoPath = Environment.getDownloadCacheDirectory() + "/";
		}

		File f = new File(mPhotoPath);
		if (!f.exists()) {
			f.mkdir();
		}

		return mPhotoPath;
	}

	private boolean saveFile(Bitmap bm, String filename) {

		boolean flag = false;

		String path = getsaveImgPath();

		if (bm == null || path == null) {
			return flag;
		}
		FileOutputStream out = null;

		try {
			out = new FileOutputStream(path + "/" + filename);
			// Saved as JPEG at quality 100; flag becomes true once compress returns without an
			// exception.
			bm.compress(Bitmap.CompressFormat.JPEG, 100, out);

			flag = true;

		} catch (Exception e) {
			ScLog.getInstances().write(e.getMessage());
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.flush();
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return flag;
	}

	/**
	 * Created during construction on the main thread, so messages from downloadThread run where
	 * views may be touched.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -10:
				Tips.tip(CheckPhotoActivity.this, emessage);
				if (proDialog != null) {
					proDialog.dismiss();
				}
				break;
			case 500:

				show(showfname);
				if (proDialog != null) {
					proDialog.dismiss();
				}
				break;
			// This class sends only -10 and 500; any other code just shows emessage.
			default:
				Tips.tip(CheckPhotoActivity.this, emessage);
				break;
			}
		}
	};

	// decode a bitmap from a local file path
	public static Bitmap getLoacalBitmap(String url) {
		// Returns null when the file is missing, and the finally block closes the stream either
		// way.
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(url);
			return BitmapFactory.decodeStream(fis);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	// get the screen width
	public int getScreenWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	// resize the image
	public Bitmap resizeImage(Bitmap bitmap, int screenwidth) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int newW = screenwidth;
		// Integer math keeps the aspect ratio: an 800x600 bitmap at screen width 480 gives newH
		// 480*600/800 = 360, so both scales are 0.6. A width of 0 would divide by zero.
		int newH = screenwidth * height / width;
		float scaleWidth = ((float) newW) / width;
		float scaleHeight = ((float) newH) / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		return Bitmap.createBitmap(bitmap, 0, 0, width, height,
				matrix, true);
	}

}
