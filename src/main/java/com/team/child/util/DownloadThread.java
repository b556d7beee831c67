/*
 * Downloads one image over HTTP on its own thread and stores it as a JPEG file. The constructor
 * only records the URL and the target file name. run() sends a GET, and on status 200 decodes the
 * body into a bitmap and hands it to saveFile. saveFile writes the bitmap into the folder returned
 * by getsaveImgPath and then recycles it. Exceptions are caught and then printed or logged, and
 * saveFile's true/false result is dropped, so the thread reports nothing back to whoever started
 * it.
 */
package com.team.child.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.team.child.ScLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadThread extends Thread {
	private String imgurl = "";
	private String fname ;
	/**
	 * Set by run() from the decoded response; saveFile recycles it, so its pixels are gone once
	 * run() has finished.
	 */
	private Bitmap downloadbitmap;// 下载的链接的位图
	public DownloadThread(String imgurl,String filename){
		
		this.imgurl = imgurl;
		this.fname = filename;
		ScLog.getInstances().write(">>>url="+imgurl+",filename="+filename);	
	}
	
	
	/**
	 * 保存位图到文件，成功返回true
	 * @param b 位图
	 * @param fname 文件名
	 * @return 是否保存成功
	 * 
	 */
	private boolean saveFile(Bitmap b,String fname){
		boolean ret = false;	
		
		String saveDir = getsaveImgPath();
		// b is null when BitmapFactory could not decode the response; in that case no file is
		// created and false is returned.
		if (b == null || saveDir == null){
			return ret;
		}
		FileOutputStream outf = null;
		try {
			outf = new FileOutputStream(saveDir + "/"
					+ fname);
			// Always JPEG at quality 100, the maximum, whatever extension fname carries.
			b.compress(Bitmap.CompressFormat.JPEG, 100, outf);
			ret = true;
		} catch (Exception ex) {
			ScLog.getInstances().write(ex.getMessage());
			ex.printStackTrace();
		} finally {
			if (outf != null) {
				try {
					outf.flush();
					outf.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			// Recycling in finally frees the pixel memory whether or not the write succeeded, so
			// the bitmap must not be drawn afterwards.
			if(b != null && !b.isRecycled()){
				b.recycle();
			}
		}
		
		return ret;
	}
	
	private String getsaveImgPath(){
		
		String mPhotoPath; 
		// With external storage mounted, the folder is ChildCamera on that storage; otherwise it
		// is the download cache directory. mkdir creates only the final folder, not missing
		// parents.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { 
			mPhotoPath = Environment.getExternalStorageDirectory() + "/ChildCamera/"; 
		}else { 
			mPhotoPath = Environment.getDownloadCacheDirectory() + "/"; 
		}
		File f = new File(mPhotoPath);
		if(!f.exists()){
			f.mkdir();
		}
		return mPhotoPath;
	}
	
	@Override
	public void run() {
		
		InputStream bitmapIs = null;
		try {
			HttpGet httprequest = new HttpGet(imgurl);
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse httpresponse = httpclient.execute(httprequest);
			// Any status other than 200 is only logged, and no file is written.
			if (httpresponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity httpentity = httpresponse.getEntity();
				bitmapIs = httpentity.getContent();
				// 保存图片
				downloadbitmap = BitmapFactory.decodeStream(bitmapIs);
				
				saveFile(downloadbitmap, fname);
			} else {
				ScLog.getInstances().write(">>>http code=" + httpresponse.getStatusLine().getStatusCode());
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (bitmapIs != null) {
					bitmapIs.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}
	}
}
