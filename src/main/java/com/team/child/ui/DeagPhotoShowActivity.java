/*
 * Downloads and shows one diagnostic photo chosen by the id extra. GetTask fetches the Deagnostics
 * record off the main thread and posts it to mHandler. If a file named after the URL's last path
 * segment already exists in the save folder, it is shown at once. Otherwise a progress dialog
 * opens and downloadThread fetches the image, saves it as a JPEG and posts back. All view updates
 * run in mHandler on the main thread, and the workers pass results through the showfname and
 * emessage fields.
 */
package com.team.child.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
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
import com.team.child.logic.DeagnosticsServices;
import com.team.child.model.Deagnostics;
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

public class DeagPhotoShowActivity extends Activity{
	/** One partial wake lock for the screen's life: taken on resume, released in onDestroy. */
	private PowerManager.WakeLock wakeLock;
    private String id;
    private ImageView img;
    /**
     * Holds the bitmap on screen after scaling; onDestroy recycles it together with
     * downloadbitmap.
     */
    private Bitmap b = null;
    private String showfname;
    private Bitmap downloadbitmap = null;
    private ProgressDialog proDialog;
    /**
     * Set by a background thread just before it posts -10 or another failure code; the handler
     * shows it as a tip.
     */
    private String emessage = "";
	
	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		setContentView(R.layout.activity_deagshowcheckphoto);
		// 前退
		ImageView pre = (ImageView)findViewById(R.id.showprepre);
		// 图像
		this.img = (ImageView)findViewById(R.id.showcheckphotoimg);
		
		pre.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DeagPhotoShowActivity.this.finish();
			}
		});
		id = this.getIntent().getStringExtra("id"); // 获取传递过来的DagID
		GetTask get = new GetTask();
		get.execute("111");
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		// 保持屏幕
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
	    if (wakeLock == null) wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
	            this.getClass().getCanonicalName());
	    // Checking isHeld stops repeated resumes from stacking acquisitions, so the single release
	    // in onDestroy is enough.
	    if (!wakeLock.isHeld()) wakeLock.acquire();

	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
	            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
		if (downloadbitmap != null && !downloadbitmap.isRecycled()) {
			downloadbitmap.recycle();
		}
		if (b != null && !b.isRecycled()) {
			b.recycle();
		}
	}

	/**
	 * Decodes the saved file through AttachementService, then scales it to the screen width. b
	 * ends up pointing at the scaled copy.
	 */
	private void show(String path) {
		AttachementService as = new AttachementService(DeagPhotoShowActivity.this);
	    b = as.getBitmapFromFile(new File(path), path);
	    b = this.resizeImage(b, this.getScreenWidth());
	    img.setImageBitmap(b);
	}
	
	/**
	 * Uses a ChildCamera folder when external storage is mounted, otherwise the download cache
	 * directory. mkdir creates only the last folder. The returned path already ends with a slash,
	 * so callers that add another produce a double slash, which file paths accept.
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
		if (!f.exists()) {
			f.mkdir();
		}
		return mPhotoPath;
	}

	/**
	 * Writes at JPEG quality 100. Returns false when there is no bitmap, for example because
	 * decoding the download produced null, or when writing throws. Any stream that was opened is
	 * flushed and closed either way.
	 */
	private boolean saveFile(Bitmap bmp, String filename) {
		String path = this.getsaveImgPath();
		if (bmp == null || path == null) {
			return false;
		}

		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path + "/" + filename);
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
			return true;
		} catch (Exception e) {
			ScLog.getInstances().write(e.getMessage());
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.flush();
					out.close();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
		return false;
	}
	


	/**
	 * Returns null when the file is missing; decodeStream also returns null for data that is not
	 * an image.
	 */
	public static Bitmap getLoacalBitmap(String url) {
        FileInputStream fis = null;
        try {
             fis = new FileInputStream(url);
             return BitmapFactory.decodeStream(fis);
        } catch (FileNotFoundException e) {
        e.printStackTrace();
        return null;
        } finally{
        	if(fis != null) {
        		try {
					fis.close();
				} catch (Exception x) {
					x.printStackTrace();
				}
        	}
        }
       }
	
	public int getScreenWidth() { 
		DisplayMetrics dm = new DisplayMetrics(); 
		 this.getWindowManager().getDefaultDisplay().getMetrics(dm);  
		 return dm.widthPixels;
	} 
	/**
	 * Fixes the width and keeps the aspect ratio. For a 1000 by 500 image on a 720-pixel screen,
	 * the height becomes 720*500/1000 = 360, so both scale factors are 0.72.
	 */
	public Bitmap resizeImage(Bitmap b, int screenwidth)
	{
		int width = b.getWidth();
		int height = b.getHeight();
		
		int newwidth = screenwidth;
		int newheight = screenwidth * height / width;
		
		float scalewidth = ((float) newwidth) / width;
		float scaleheight = ((float) newheight) / height;
		
		Matrix matrix = new Matrix();
		matrix.postScale(scalewidth, scaleheight);
		
		return Bitmap.createBitmap(b, 0, 0, width, height, matrix, true);
	}
	
	
	/**
	 * Returns the text after the last slash. When the path has no slash, lastIndexOf gives -1 and
	 * the whole path is returned.
	 */
	private String parseFilename(String path) {
		int pos = path.lastIndexOf("/");
		return path.substring(pos + 1);
	} 
	
	/////////////////////////////////////////////Handler////////////////////////////////
	private Handler mHandler=new Handler()
	{   
        @Override
        public void handleMessage(Message msg) {   
             // 200 carries the record from GetTask. 500 means downloadThread has saved the file
             // named in showfname. -10 means a failure, with emessage already set.
             switch(msg.what) {
             	case 200:
             		Deagnostics dea = (Deagnostics)msg.obj;
             		String path = dea.getUrl();
             		// A record without a URL does nothing, so the image view stays empty.
             		if (path != null && path.trim().length() > 0) {
             			String filename = parseFilename(path);
             			String allfinename = getsaveImgPath() + "/"
             			+ filename;
             			File f = new File(allfinename);
             			// The local copy is matched by file name alone, so any earlier file with
             			// that name is shown instead of downloading.
             			if(f.exists()) {
             				show(allfinename);
             			} else {
             			 proDialog = ProgressDialog.show(DeagPhotoShowActivity.this, 
        						DeagPhotoShowActivity.this.getString(R.string.gettingdate), DeagPhotoShowActivity.this.getString(R.string.waiting), true,true);
        				 // The record's path is appended straight to the server base, so it needs
        				 // to start with a slash.
        				 downloadThread t = new downloadThread("http://www.app-server.example/children"+path,filename);
        				 t.start();
             			}
             		}
             		break;
             	case 500:
             		show(showfname);
                	 if(proDialog != null) {
                		 proDialog.dismiss();
                	 }
             		break;
             	case -10:
             		Tips.tip(DeagPhotoShowActivity.this, DeagPhotoShowActivity.this.emessage);
            	 if(proDialog != null) {
            		 proDialog.dismiss();
            	 }
             		break;
             	default:
             		Tips.tip(DeagPhotoShowActivity.this, DeagPhotoShowActivity.this.emessage);
             		break;
             }
        }   
	};
	
	
	
	///////////////////////////////////////////AsyncTask/////////////////////////////////
	class GetTask extends AsyncTask<Object,Integer,Integer> {
		@Override
		protected Integer doInBackground(Object... params) {
			try {
				DeagnosticsServices ds = new DeagnosticsServices();
				// Any exception, including one thrown by the service, is turned into a -10 message
				// carrying its text.
				Deagnostics deag = ds.getDeagnostic("101", DeagPhotoShowActivity.this.id);
				Message m = new Message();
				m.obj = deag;
				m.what = 200;
				mHandler.sendMessage(m);
			}catch(Exception e) {
				emessage = e.getMessage();
				mHandler.sendEmptyMessage(-10);
			}
			return 0;
		}
	}
	
	class downloadThread extends Thread {
		private String imgurl = "";
		private String fname = "";
		public downloadThread(String url,String filename) {
			imgurl = url;
			fname = filename;
		}

		@Override
		public void run() {
			 InputStream is = null;
    	   try{
    		   // 打开HTTP连接
    		   HttpGet httprequest = new HttpGet(imgurl);
    		   HttpClient httpclient = new DefaultHttpClient();
    		   HttpResponse httpresponse = httpclient.execute(httprequest);
    		   // Only a 200 response posts a message. For any other status the dialog stays open
    		   // until the user cancels it, which is possible because it was created cancelable.
    		   if(httpresponse.getStatusLine().getStatusCode() == 200) {
    			   HttpEntity httpentity = httpresponse.getEntity();
    			   is = httpentity.getContent();
    			   downloadbitmap = BitmapFactory.decodeStream(is);
    			   boolean saved = saveFile(downloadbitmap, fname);
    			   if(!saved) {
    				     emessage = "download error";
    				     mHandler.sendEmptyMessage(-10);
    		    		}
    		      else {
    		    	  // showfname is written before the message is sent, so the handler reads the
    		    	  // completed path.
    		    	  showfname = getsaveImgPath() + "/"+fname;
    		    	  mHandler.sendEmptyMessage(500);
    		    	  }
    		      }
    		   }catch(Exception e) {
    			    emessage = e.getMessage();
    			    mHandler.sendEmptyMessage(-10);
    			    e.printStackTrace();
    			}finally{
    				if(is != null) {
    					try{
    						is.close();
    					}catch(Exception e){
    						e.printStackTrace();
    					}
    				}
    			}
		}
	}
}
