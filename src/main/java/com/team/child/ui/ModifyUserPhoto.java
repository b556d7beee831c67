/*
 * Lets the user view, replace and upload the current user's profile photo. On start it shows a
 * cached copy named after the user id, or fetches that copy on a background thread that saves it
 * and signals the UI handler. A new image comes from the camera or the gallery through
 * onActivityResult, is shrunk and rotated by processPhoto, and is kept in newb with canupload set.
 * The confirm button writes newb to a JPEG that an AsyncTask uploads. Background work reports back
 * only through mHandler message codes, which dismiss the progress dialog and act on the result.
 */
package com.team.child.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.team.child.LBSApplication;
import com.team.child.ScLog;
import com.team.child.util.Tips;
import com.team.child.util.Utils;
import com.team.nj.child.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class ModifyUserPhoto extends Activity{
	private static final String TAG = ModifyUserPhoto.class.getName();
	private ImageView showphoto;
	private TextView photook, newphoto, selectphoto;
	/**
	 * The bitmap shown and later uploaded; each new image recycles the previous one, and onDestroy
	 * recycles the last.
	 */
	private Bitmap newb = null;
	private ProgressDialog proDialog;
	/**
	 * Full path the camera app is told to write to; it must survive until onActivityResult reads
	 * it back.
	 */
	private String mPhotoPath;
	private Bitmap downloadbitmap = null;
	/**
	 * showfname is set by the download thread before it sends message 500; allfinename is the
	 * cached photo path, deleted after a successful upload.
	 */
	private String showfname, allfinename;
	/**
	 * Written by the download thread just before it sends message -10, so the handler reads the
	 * text that matches that message.
	 */
	private String emessage = "";
	/**
	 * Stays false until an image has been loaded into newb, so ok() does nothing before then.
	 */
	private boolean canupload = false;
	
	@Override
	public void onCreate(Bundle savedInstance){
		super.onCreate(savedInstance);
		setContentView(R.layout.activity_userphoto);
		showphoto = (ImageView)findViewById(R.id.showphoto);
		newphoto = (TextView)findViewById(R.id.newphoto);
		newphoto.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				newCamera();
			}
		});
		selectphoto = (TextView)findViewById(R.id.selectphoto);
		selectphoto.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				selectCamera();
			}});
		ImageView pre = (ImageView)findViewById(R.id.photopre);
		pre.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}});
		photook = (TextView)findViewById(R.id.photook);
		photook.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				try {
					ok();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		// The cache file is named after the user id, so each user has one cached photo and the
		// download saves under this same name.
		String filename = LBSApplication.getApplication().getUid() + ".jpg";
		allfinename =  getsaveImgPath() + "/" + filename;
		File f = new File(allfinename);
		if(f.exists()){
			show(allfinename);
		}else{
			// The dialog is cancelable; whichever handler message arrives first dismisses it.
			proDialog = ProgressDialog.show(this, 
					this.getString(R.string.gettingdate), 
					this.getString(R.string.waiting), 
					true, true);
			
			// Runs off the UI thread because the HTTP request blocks; it reports back through
			// mHandler.
			downloadThread t = new downloadThread(
					"http://www.childphoto.example/children/images/apphead/" + filename, 
					filename);
			t.start();
		}
	}
	
	/**
	 * Picks the same folder as getsaveImgPath but never creates it.
	 */
	private String getDirectory(){
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			return Environment.getExternalStorageDirectory() + "/ChildCamera/";
		}else{
			return Environment.getDownloadCacheDirectory() + "/";
		}
	}
	
	private void newCamera(){
		try {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				 // The camera app writes the file itself, so the folder is created here first with
				 // mkdirs, which also makes missing parent folders.
				 mPhotoPath = Environment.getExternalStorageDirectory() + "/ChildCamera/";
			}else{
				mPhotoPath = Environment.getDownloadCacheDirectory() + "/";
			}
			File f = new File(mPhotoPath);
			if(!f.exists()){
				f.mkdirs();
			}
			mPhotoPath += getPhotoFileName();
			// EXTRA_OUTPUT makes the camera write a full-size file at mPhotoPath, which is what
			// request code 0 later reads.
			intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(mPhotoPath)));
			startActivityForResult(intent, 0);
		} catch (Exception e) {
			e.printStackTrace();
			ScLog.getInstances().write(">>>ModifyDoctorPhoto newCamera:"+e.getMessage());
		}
	}
	
	private void selectCamera(){
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// Request code 1 sends the gallery result to the second branch of onActivityResult.
		startActivityForResult(intent, 1);  
	}
	
	private String getPhotoFileName() {  
		Date date = new Date(System.currentTimeMillis());  
		// The quoted text is a literal prefix; the time is kept to the second, so two shots in the
		// same second get the same name.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'DoctorPhoto'_yyyyMMdd_HHmmss");  
		return dateFormat.format(date) + ".jpg";  
	}

	@Override
	public void onActivityResult(int requestCode,int resultCode,Intent data){
		switch (requestCode) {
			// resultCode is not checked; after a cancel no file exists at mPhotoPath, so
			// processPhoto returns null and the method returns early, skipping
			// super.onActivityResult.
			case 0:
				 try {
					 File dst = new File(mPhotoPath);
					 // Both sizes are 100, so the preview and the upload are at most 100 pixels on
					 // each side.
					 Bitmap r = processPhoto(dst, mPhotoPath, 100, 100);
					 if(r != null){
						 if(newb != null && !newb.isRecycled()){
							 newb.recycle();
						 }
						 newb = r;
						 showphoto.setImageBitmap(r);
						 canupload = true;
					 }else{
						 return;
					 }
				 }catch(Exception e) {
					e.printStackTrace();
					ScLog.getInstances().write(">>>ModifyDoctorPhoto onActivityResult:"+e.getMessage());
				 }
				break;
			case 1:
				if (resultCode == RESULT_OK && null != data) {  
					try {
						Uri selectedImage = data.getData();  
				        // The gallery returns a content URI; the DATA column of MediaStore gives
				        // the file path that BitmapFactory and the EXIF reader need.
				        String[] filePathColumn = { MediaStore.Images.Media.DATA };  
				        Cursor cursor = getContentResolver().query(selectedImage,  
				                filePathColumn, null, null, null);  
				        cursor.moveToFirst();
				        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);  
				        String picturePath = cursor.getString(columnIndex);   
				        cursor.close();
				        File dst = new File(picturePath);
				        Bitmap rr = processPhoto(dst, picturePath, 100, 100);
				        if(newb != null && !newb.isRecycled()){
							 newb.recycle();
						 }
				        newb = rr;
				        showphoto.setImageBitmap(rr);
				        canupload = true;
				    }catch(Exception e) {
				    	e.printStackTrace();
				    	ScLog.getInstances().write(">>>ModifyDoctorPhoto onActivityResult:"+e.getMessage());
				    }	
		        }
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Two steps keep memory low: a bounds-only decode to choose a sample size, then a matrix that
	 * rotates by the EXIF angle and scales down to fit newwidth by newheight. Returns null if the
	 * file is missing or memory runs out.
	 */
	private Bitmap processPhoto(File dst,String path,int newwidth,int newheight){
		if(dst == null || !dst.exists())
			return null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
 		opts.inJustDecodeBounds = true;
 		BitmapFactory.decodeFile(dst.getPath(), opts);
 		int oldheight = opts.outHeight;
 		int oldwidth = opts.outWidth;
 		// Integer division gives whole reduction factors, raised to at least 1 so images smaller
 		// than the target are never scaled up.
 		int rheight = oldheight/newheight;
 		if(rheight < 1){
 			rheight = 1;
 		}
 		int rwidth = oldwidth/newwidth;
 		if(rwidth < 1){
 			rwidth = 1;
 		}
 		// The smaller factor wins, so the decoded image stays at least as large as the target on
 		// both sides. For example, 3000 wide by 4000 high gives rwidth 30 and rheight 40, so rd is
 		// 30, which decodes to about 100 by 133.
 		int rd = rheight;
 		if(rheight < rwidth){
 			rd = rheight;
 		}else{
 			rd = rwidth;
 		}
 		opts.inSampleSize = rd;
 		opts.inJustDecodeBounds = false; //完整解码
 		Bitmap r = BitmapFactory.decodeFile(dst.getPath(), opts);
 		// The decoder may round the sample size down, so the decoded size is read back.
 		oldheight = r.getHeight();
 		oldwidth = r.getWidth();
 		try{
 			int angle = Utils.getExifOrientation(path);
 			ScLog.getInstances().write(">>>oldheight="+oldheight+",oldwidth="+oldwidth+",angle="+angle);
 			Matrix matrix = new Matrix();
 			if(angle != 0){
 				matrix.postRotate(angle);
 			}
 			// Each ratio is capped at 1 and the smaller one is used on both axes, so the aspect
 			// ratio is kept and nothing grows. For example, a 188 by 250 bitmap gives about 0.53
 			// and 0.4, so minrate 0.4 yields about 75 by 100.
 			float scalewidth = ((float)newwidth)/oldwidth;
 			float scaleheight = ((float)newheight)/oldheight;
 			if(scalewidth > 1f){
 				scalewidth = 1f;
 			}
 			if(scaleheight > 1f){
 				scaleheight = 1f;
 			}
 			float minrate = scaleheight;
 			if(scalewidth < minrate){
 				minrate = scalewidth;
 			}
 			ScLog.getInstances().write(">>>minrate="+minrate);
 			matrix.postScale(minrate, minrate);
 			// Width and height here are the bitmap's own, before rotation; the matrix applies both
 			// rotation and scaling, and the filter flag smooths the result.
 			r = Bitmap.createBitmap(r, 0, 0,oldwidth, oldheight, matrix, true);
 			return r;
 		}catch(OutOfMemoryError e){
 			e.printStackTrace();
 		}
 		return null;
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		if(newb != null && !newb.isRecycled()){
			newb.recycle();
		}
		if(downloadbitmap != null && !downloadbitmap.isRecycled()){
			downloadbitmap.recycle();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Does nothing until an image is loaded; writeNewFile runs on the UI thread and its exceptions
	 * propagate to the click listener's catch.
	 */
	private void ok() throws Exception{
		if(canupload){
			String nf = writeNewFile();
			proDialog = ProgressDialog.show(this, 
					this.getString(R.string.uploading), 
					this.getString(R.string.upload_waiting), 
					true, true);
			upcameraTask t = new upcameraTask();
			t.execute(nf);
		}
	}
	
	/**
	 * Saves newb as a full-quality JPEG under a timestamped name, so the upload sends the shown
	 * pixels rather than the source file. Returns the path, or rethrows after logging.
	 */
	private String writeNewFile() throws Exception{
		BufferedOutputStream bos = null;
		String newfile = null;
		try{
			Date date = new Date(System.currentTimeMillis());  
			SimpleDateFormat dateFormat = new SimpleDateFormat("'DoctorPhoto_new'_yyyyMMdd_HHmmss");  
			newfile = getDirectory() + dateFormat.format(date) + ".jpg";
			File f = new File(newfile);
			if(!f.exists()){
				f.createNewFile();
			}
			bos = new BufferedOutputStream(new FileOutputStream(newfile));
			newb.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
		}catch(Exception e){
			ScLog.getInstances().write("upload camera="+e.getMessage());
			e.printStackTrace();
			throw e;
		}finally{
			if(bos != null){
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return newfile;
	}
	
	class upcameraTask extends AsyncTask<Object, Integer, Integer>{
		@Override
		protected Integer doInBackground(Object... params) {
			// The result only picks the handler message, 300 or -300; the returned Integer is not
			// used.
			boolean b = uploadImage((String)params[0]);
			if(b){
				mHandler.sendEmptyMessage(300);
			}else{
				mHandler.sendEmptyMessage(-300);
			}
			return 0;
		}
	}
	
	/**
	 * Sends the file as a multipart POST with its name and data, the user id and the current time
	 * going in the query string. Success is read from the boolean "rst" in the JSON reply. If the
	 * reply has no body, bRet stays true.
	 */
	private boolean uploadImage(String fullName) {
	    boolean bRet = true;
	 
	    HttpClient httpClient = new DefaultHttpClient();
	    httpClient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
	    String url = "http://www.childphoto.example/children/upload.do?oup=appheadphoto&uid=" + 
	    		LBSApplication.getApplication().getUid() + "&time=" + 
	    		System.currentTimeMillis();
	 
	    try {
	    	ScLog.getInstances().write("url=" + url);
	        HttpPost httpPost = new HttpPost(url);
	 
	        MultipartEntity postEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
	 
	        File file = new File(fullName);
	        ScLog.getInstances().write("uploadImage,name=" + fullName);
	        if (file.exists())
	        	ScLog.getInstances().write(fullName + ",exists");
	        else
	        	ScLog.getInstances().write(fullName + ",not exists");
	        
	        postEntity.addPart("fileName", new StringBody(file.getName()));
	        
	        postEntity.addPart("fileData", new FileBody(file));
	 
	        httpPost.setEntity(postEntity);
	 
	        HttpResponse response = httpClient.execute(httpPost);
	        Log.d(TAG, response.getStatusLine().toString());  
	        HttpEntity resEntity = response.getEntity();
	        if (resEntity != null) { 
	        	String json = EntityUtils.toString(resEntity, "utf-8");
	        	ScLog.getInstances().write(">>>>json="+json);
	        	try{  
	                JSONObject oRst = new JSONObject(json);  
	                bRet = oRst.getBoolean("rst");  
	                Log.d(TAG, "rst: " + Boolean.toString(bRet));   
	            }  
	            catch (Exception e) {  
	            	Log.e(TAG, e.getMessage());  
	                // An unreadable reply counts as failure and returns before the connection
	                // manager is shut down.
	                return false;  
	            }
	        }
	 
	        if (resEntity != null) {  
	            resEntity.consumeContent();  
	        }
	        httpClient.getConnectionManager().shutdown();  
	    }  
	    catch (ClientProtocolException e) {  
	    	ScLog.getInstances().write(">>>uploadImage="+e.getMessage());
	    	e.printStackTrace();
	        Log.e(TAG, e.getMessage());  
	        bRet = false;  
	    }  
	    catch (UnsupportedEncodingException e) {
	    	ScLog.getInstances().write(">>>uploadImage="+e.getMessage());
	    	e.printStackTrace();
	        Log.e(TAG, e.getMessage());  
	        bRet = false;  
	    }  
	    catch (IOException e) {  
	    	ScLog.getInstances().write(">>>uploadImage="+e.getMessage());
	    	e.printStackTrace();
	        Log.e(TAG, e.getMessage());  
	        bRet = false;  
	    }  
	    catch (Exception e) {
	    	ScLog.getInstances().write(">>>uploadImage="+e.getMessage());
	    	e.printStackTrace();
	        Log.e(TAG, e.getMessage());  
	        bRet = false;  
	    }
	    return bRet; 
	}
	
	/**
	 * Creates only the last folder level, unlike newCamera's mkdirs.
	 */
	private String getsaveImgPath(){
		String mPhotoPath;
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			 mPhotoPath = Environment.getExternalStorageDirectory() + "/ChildCamera/";
		}else{
			mPhotoPath = Environment.getDownloadCacheDirectory() + "/";
		}
		File f = new File(mPhotoPath);
		if(!f.exists()){
			f.mkdir();
		}
		return mPhotoPath;
	}
	
	/**
	 * Made on the UI thread while the activity is built, so handleMessage runs there and may touch
	 * views even though messages come from worker threads.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(proDialog != null)
				proDialog.dismiss();
			switch (msg.what) {
			case 500:{
				show(showfname);
				break;
			}
			case 300:{
				// On success the cached copy is deleted, so the next visit downloads the new photo
				// from the server.
				Tips.tip(ModifyUserPhoto.this, "上传成功");
				File f = new File(allfinename);
				if(f.exists()){
					f.delete();
				}
				Intent intent = new Intent(ModifyUserPhoto.this, FirstPageTabActivity.class);
				intent.putExtra("retrunJumpIntent", "C_TAB");
				startActivity(intent);
				finish();
				break;
			}
			case -300:{
				Tips.tip(ModifyUserPhoto.this, "上传失败");
				break;
			}
			case -10:{
				Tips.tip(ModifyUserPhoto.this, emessage);
				break;
			}
			default:
				break;
			}
		}
	};
	
	/**
	 * Decodes at full size with no sampling, then rotates by the EXIF angle. The result becomes
	 * newb and upload is enabled, so a cached or downloaded photo can be sent again unchanged. On
	 * OutOfMemoryError the old state is kept.
	 */
	private void show(String fname){
		File f = new File(fname);
		if(f!= null && f.exists()){
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = false;
			try{
				Bitmap b = BitmapFactory.decodeFile(fname, opts);
				int angle = Utils.getExifOrientation(fname);
	 			if(angle != 0){
	 				Matrix matrix = new Matrix();
	 				matrix.postRotate(angle);
					b = Bitmap.createBitmap(b,0,0,
							b.getWidth(), b.getHeight(), matrix, true);
	 				
	 			}
				showphoto.setImageBitmap(b);
				newb = b;
				canupload = true;
			}catch(OutOfMemoryError e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Re-encodes the bitmap as a full-quality JPEG into the save folder. Returns false if the
	 * bitmap is null or writing fails, and the caller then reports a download error.
	 */
	private boolean saveFile(Bitmap bmp, String filename){
		String path = getsaveImgPath();
		if(bmp != null && path != null){
			FileOutputStream out = null;
			try{
				out = new FileOutputStream(path + "/" +filename);  
				bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
				return true;
			}catch(Exception e){
				ScLog.getInstances().write(e.getMessage());
				e.printStackTrace();
			}finally{
				if(out != null){
					try {
						out.flush();
						out.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return false;
	}
	
	class downloadThread extends Thread{
		private String imgurl = "";
		private String fname;
		
		public downloadThread(String url, String filename){
			imgurl = url;
			fname = filename;
		}
		
		@Override
		public void run() {
			HttpEntity httpentity = null;
			InputStream is = null;
			try{
				HttpGet httprequest = new HttpGet(imgurl);  
				ScLog.getInstances().write(">>>doctor img url="+imgurl);
				HttpClient httpclient = new DefaultHttpClient();  
				HttpResponse httpresponse = httpclient.execute(httprequest);  
				ScLog.getInstances().write(">>>doctor img code="+httpresponse.getStatusLine().getStatusCode());
				// Only 200 and 404 are handled; any other status sends no message, so the progress
				// dialog stays until the user cancels it.
				if (httpresponse.getStatusLine().getStatusCode() == 200) {  
					httpentity = httpresponse.getEntity();  
					is = httpentity.getContent();
					// downloadbitmap is kept in a field so onDestroy can recycle it. If decoding
					// fails it is null, saveFile returns false, and message -10 follows.
					downloadbitmap = BitmapFactory.decodeStream(is);  
					boolean b = saveFile(downloadbitmap, fname);
					if(!b){
						emessage = "download error";
						mHandler.sendEmptyMessage(-10);
					}else{
						// showfname must be set before message 500 is sent, because the handler
						// reads it to show the saved file.
						showfname = getsaveImgPath() + "/" + fname;
						mHandler.sendEmptyMessage(500);
					}
				}else if (httpresponse.getStatusLine().getStatusCode() == 404) {
					emessage = "未设置头像，请设置";
					mHandler.sendEmptyMessage(-10);
				}
			}catch(Exception e){
				// Any failure, including a network error, sends message -10 with the exception
				// text as the tip.
				emessage = e.getMessage();
				mHandler.sendEmptyMessage(-10);
				e.printStackTrace();
			}finally{
				if(is != null){
					try {
						is.close();
					} catch (Exception e2) {
						e2.printStackTrace();
					}
				}
			}
		}
	}
	
}
