/*
 * Lets the user take a photo with the system camera, previews it and uploads it with form
 * parameters. The host first calls setCheckCnt or setDeag, and the type set there picks both the
 * photo file name prefix and which pair of parameters getparaMap sends. showCamera points the
 * camera at a new file under mPhotoPath. onActivityResult decodes that same file into the preview
 * and enables the upload button. upload runs myUpload on an AsyncTask, and the result comes back
 * through mHandler, which dismisses the progress dialog and shows emessage.
 */
package com.team.child.ui.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.team.child.logic.AttachementService;
import com.team.child.util.Tips;
import com.team.nj.child.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class CameraFragment extends Fragment {
	private static final String TAG = CameraFragment.class.getName();

	protected ImageView image;
	protected Button btnUpload;
	private Button camera;
	/**
	 * Set in showCamera to the full path of the photo the camera writes. onActivityResult and
	 * myUpload both read it, so it must be set before either runs.
	 */
	private String mPhotoPath;
	private String cid;
	private ProgressDialog proDialog;
	/**
	 * Written on the upload thread just before a message is posted, then read by mHandler when it
	 * handles that message.
	 */
	String emessage = "";
	private String checkcnt = "0";
	/**
	 * The value "check" selects the cid and checkcnt parameters and the CHECKIMG name. Any other
	 * value selects address and date and the DeagnoIMG name.
	 */
	private String type = "";
	private String address = "";
	private String deagdate = "";
	private Bitmap bitmap = null;

	public void setCheckCnt(String checkcount, String cid, String type) {
		this.checkcnt = checkcount;
		this.cid = cid;
		this.type = type;
	}
	public void setDeag(String address, String date,String type) {
		this.address = address;
		this.deagdate = date;
		this.type = type;
	}
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.camera, container, false);
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Views are looked up on the activity rather than on the fragment's own view, so they must
		// be in the activity's hierarchy by this point.
		image = (ImageView) getActivity().findViewById(R.id.cameimage);
		btnUpload = (Button) getActivity().findViewById(R.id.upload);
		
		camera = (Button) getActivity().findViewById(R.id.camera);

		camera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showCamera();
			}
		});

		btnUpload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				upload();
				
			}
		});
	}

	protected void showCamera() {
		try {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

			// With external storage mounted, the photo goes to a ChildCamera folder there;
			// otherwise it goes straight into the download cache directory. A missing folder is
			// created.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				mPhotoPath = Environment.getExternalStorageDirectory()
						+ "/ChildCamera/";
			} else {
				mPhotoPath = Environment.getDownloadCacheDirectory() + "/";
			}

			File f = new File(mPhotoPath);
			if (!f.exists()) {
				f.mkdirs();
			}
			mPhotoPath += getPhotoFileName();

			Log.e(TAG, "mPhotoPath = " + mPhotoPath);

			// EXTRA_OUTPUT makes the camera write the full image to this file, which
			// onActivityResult reads back by the same path.
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(mPhotoPath)));
			startActivityForResult(intent, 0);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	@SuppressLint("SimpleDateFormat")
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat ;
		// For example, type "check" gives CHECKIMG_yyyyMMdd_HHmmss.jpg with the current time
		// filled in. trim lets " check " match as well, and type must not be null.
		if(type.trim().equals("check")){
			dateFormat = new SimpleDateFormat(
					"'CHECKIMG'_yyyyMMdd_HHmmss");	
		}else{
			dateFormat = new SimpleDateFormat(
					"'DeagnoIMG'_yyyyMMdd_HHmmss");
		}
		return dateFormat.format(date) + ".jpg";
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only request code 0, the one used by showCamera, is handled. A failure reading the file
		// is logged and leaves the upload button as it was.
		if (requestCode == 0) {
			try {
				AttachementService as = new AttachementService(getActivity(),getparaMap());
				bitmap = as.getBitmapFromFile(new File(mPhotoPath), mPhotoPath);
				image.setImageBitmap(bitmap);
				btnUpload.setEnabled(true);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 提交按钮响应
	 */

	protected void upload() {
		// Indeterminate and cancelable; mHandler dismisses it once the upload attempt finishes.
		proDialog = ProgressDialog.show(
				getActivity(),
				getString(R.string.uploading),
				getString(R.string.upload_waiting), true,
				true);
		upcameraTask t = new upcameraTask();
		// The string argument is not read by doInBackground.
		t.execute("111");
	}

	/**
	 * 上传图片
	 */
	protected void myUpload() {
		AttachementService as = new AttachementService(getActivity(),getparaMap());
		// A true result from uploadImage counts as success. Each outcome sets emessage and posts
		// message 1 or 0 to mHandler.
		if (as.uploadImage(mPhotoPath, type,getparaMap())) {
			onUploadSuccess();
		} else {
			onUploadFailure();
		}
	}

	/**
	 * 向后台发送数据成功，销毁进度栏，显示成功信息
	 */
	protected void onUploadSuccess() {
		this.emessage = "图片上传成功";
		mHandler.sendEmptyMessage(1);
	}

	/**
	 * 向后台发送数据提示
	 */
	protected void onUploadFailure() {
		this.emessage = "图片上传失败";
		mHandler.sendEmptyMessage(0);
	}

	class upcameraTask extends AsyncTask<Object, Integer, Integer> {
		protected Integer doInBackground(Object... args) {
			myUpload();
			return 0;
		}
	}

	/**
	 * Bound to the looper of the thread that creates the fragment. Both message codes dismiss the
	 * dialog if present and show emessage.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (proDialog != null)
					proDialog.dismiss();

				Tips.tip(getActivity(), emessage);
				break;
			case 1:// 上传成功
				if (proDialog != null)
					proDialog.dismiss();
				Tips.tip(getActivity(), emessage);
				break;
			}
		}
	};

	/**
	 * Builds a new map on each call: the check type sends cid and checkcnt, and any other type
	 * sends address and date.
	 */
	private HashMap<String, String> getparaMap() {
		HashMap<String, String> p = new HashMap<String, String>();
		if(type.trim().equals("check")){
			p.put("cid", cid);
			p.put("checkcnt", checkcnt);
		}else{
			p.put("address", address);
			p.put("date", deagdate);
		}
		return p;
	}
	/**
	 * Returns the last decoded photo, or null before any capture has been loaded.
	 */
	public Bitmap getBitMap(){
		return bitmap;
	}

}
