/*
 * Shows one photo, named by the "photopath" extra, scaled to the screen width. The photo's file
 * name is looked up in the local save folder. A copy found there is decoded and shown at once. If
 * there is none, a progress dialog opens and downloadThread fetches the image over HTTP, decodes
 * it, saves it as JPEG in that folder and posts a code to mHandler. The handler runs on the UI
 * thread and shows the saved file or a tip, then closes the dialog. The fields showfname, emessage
 * and downloadbitmap carry the worker's results to the handler.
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
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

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
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ShowPhotoActivity extends Activity {
	/** One partial wake lock for the screen's life: taken on resume, released in onDestroy. */
	private PowerManager.WakeLock wakeLock;

	private ImageView img;
	
	/**
	 * Created only when a download starts, so the handler dismisses it only if it is non-null.
	 */
	private ProgressDialog proDialog;
	
	/**
	 * Full path of the saved download, set by the worker just before it posts code 500 so the
	 * handler can show that file.
	 */
	private String showfname;
	
	/**
	 * Text for the error tip, set by the worker just before it posts code -10; it may be null when
	 * an exception carries no message.
	 */
	private String emessage = "";
	
	/**
	 * The scaled bitmap on screen; show replaces the unscaled decode with the scaled one.
	 */
	private Bitmap currentBitmap = null;
	
	/**
	 * Full-size decode from the network, kept so it can be saved and then recycled in onDestroy.
	 */
	private Bitmap downloadbitmap = null;
	
	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		setContentView(R.layout.activity_showcheckphoto);
		ImageView pre = (ImageView) findViewById(R.id.showprepre);
		pre.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ShowPhotoActivity.this.finish();
			}
		});
		img = (ImageView) findViewById(R.id.showcheckphotoimg);
		String path = this.getIntent().getStringExtra("photopath");
		// A null or blank extra leaves the image view empty and loads nothing.
		if(path != null && path.trim().length() > 0) {
			String filename = parseFilename(path);
			String allfinename = this.getsaveImgPath() + "/" + filename;
			File file = new File(allfinename);
			// A cached copy skips the network. Otherwise the server path is appended to the base
			// address and the result is saved under the same file name, so the next open finds it
			// locally.
			if(file.exists())
				show(allfinename);
			else {
				//download
				proDialog = ProgressDialog.show(this, getString(R.string.gettingdate), getString(R.string.waiting), true, true);
				downloadThread t = new downloadThread("http://www.kids-server.example/children" + path, filename);
				t.start();
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		PowerManager pm = (PowerManager) this
				.getSystemService(Context.POWER_SERVICE);
		// Created once and reused on every resume; the isHeld check stops a second acquire when
		// the activity resumes again.
		if (wakeLock == null) wakeLock = pm.newWakeLock(
				PowerManager.PARTIAL_WAKE_LOCK, this.getClass()
						.getCanonicalName());
		if (!wakeLock.isHeld()) wakeLock.acquire();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Frees bitmap pixel memory once the activity is destroyed, not while the image view
		// may still draw them. The isRecycled checks skip bitmaps already freed.
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
		if(downloadbitmap != null && !downloadbitmap.isRecycled())
			downloadbitmap.recycle();
		if(currentBitmap != null && !currentBitmap.isRecycled())
			currentBitmap.recycle();
	}

	/**
	 * Decodes through AttachementService, then scales to screen width. Both branches reach this
	 * method, so cached and downloaded photos get the same treatment.
	 */
	private void show(String path) {
		AttachementService service = new AttachementService(this);
		currentBitmap = service
				.getBitmapFromFile(new File(path), path);
		currentBitmap = resizeImage(currentBitmap, this.getScreenWidth());
		img.setImageBitmap(currentBitmap);
	}
	
	/**
	 * Uses the ChildCamera folder on external storage when it is mounted, and the download cache
	 * folder otherwise. A missing folder is created with a single-level mkdir. The returned path
	 * always ends with "/".
	 */
	private String getsaveImgPath() {
		String mPhotoPath = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			mPhotoPath = Environment.getExternalStorageDirectory()
					+ "/ChildCamera/";
		} else {
			mPhotoPath = Environment.getDownloadCacheDirectory() + "/";
		}
		File f = new File(mPhotoPath);
		if (!f.exists())
			f.mkdir();
		return mPhotoPath;
	}

	/**
	 * Returns false and writes nothing when bmp is null. Otherwise it writes JPEG at quality 100
	 * whatever the source format was. Any exception is logged and gives false. The stream is
	 * flushed and closed in finally.
	 */
	private boolean saveFile(Bitmap bmp, String filename) {
		boolean bSuccess = false;
		String path = getsaveImgPath();
		if (bmp == null || path == null) {
			return bSuccess;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path + "/" + filename);
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
			bSuccess = true;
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
		return bSuccess;
	}

	/**
	 * 加载本地图片
	 */
	public static Bitmap getLoacalBitmap(String url) {
		// A missing file returns null. decodeStream can also return null for data it cannot
		// decode. The stream is closed in finally in every case.
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(url);
			return BitmapFactory.decodeStream(fis);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} finally {
			if(fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public int getScreenWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	/**
	 * Keeps the aspect ratio. For example, a 1000x500 bitmap on a 720-pixel-wide screen gives
	 * newheight 720*500/1000 = 360 and a scale of 0.72 on both axes.
	 */
	public Bitmap resizeImage(Bitmap bitmap, int screenwidth) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int newwidth = screenwidth;
		// Integer division truncates, so the height scale can differ slightly from the width
		// scale.
		int newheight = (screenwidth * height) / width;
		float scalewidth = ((float) newwidth) / width;
		float scaleheight = ((float) newheight) / height;
		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		matrix.postScale(scalewidth, scaleheight);
		// 得到新的图片
		return Bitmap.createBitmap(bitmap, 0, 0, width, height,
				matrix, true);
	}
	
	private String parseFilename(String path) {
		// With no "/" in the path, lastIndexOf gives -1, so substring(0) returns the whole string.
		int pos = path.lastIndexOf("/");
		return path.substring(pos+1);
	}
	
	/**
	 * Built as a field while the activity is constructed on the main thread, so handleMessage runs
	 * there and may touch views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			// Posted only after the file has been saved; the photo is read back from disk rather
			// than from downloadbitmap.
			case 500:
				//展示图片
				show(showfname);
				if(proDialog != null)
					proDialog.dismiss();
				break;
			case -10:
				Tips.tip(ShowPhotoActivity.this, emessage);
				if(proDialog != null)
					proDialog.dismiss();
				break;
			}
		}
	};
	
	/**
	 * Runs its request, decode and save on a background thread, and reports to the UI only through
	 * mHandler codes.
	 */
	class downloadThread extends Thread {

		private String imgurl = "";

		private String fname;
		
		public downloadThread(String url, String filename) {
			imgurl = url;
			fname = filename;
		}

		@Override
		public void run() {
			InputStream is = null;
			try {
				HttpGet httprequest = new HttpGet(imgurl);
				HttpClient httpclient = new DefaultHttpClient();
				HttpResponse httpresponse = httpclient.execute(httprequest);
				// A status other than 200 posts no message, so the cancelable progress dialog
				// stays open until the user cancels it.
				if (httpresponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity httpentity = httpresponse.getEntity();
					is = httpentity.getContent();
					downloadbitmap = BitmapFactory.decodeStream(is);
					// If decodeStream returns null, saveFile returns false, and the "download
					// error" tip follows.
					boolean saved = saveFile(downloadbitmap, fname);
					if(!saved) {
						emessage = "download error";
						mHandler.sendEmptyMessage(-10);
					}
					else {
						//展示图片
						showfname = getsaveImgPath() + "/" + fname;
						mHandler.sendEmptyMessage(500);
					}
				}

			} catch (Exception e) {
				// Any failure in the request, decode or save becomes code -10 carrying the
				// exception's message.
				emessage = e.getMessage();
				mHandler.sendEmptyMessage(-10);
				e.printStackTrace();
			} finally {
				if (is != null)
					try {
						is.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
			}

		}
	}
}
