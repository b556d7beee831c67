/*
 * Splash screen that shows a saved image named by the loadImg preference, when that file exists.
 * Three seconds after each resume it opens FirstPageTabActivity and finishes itself, and leaving
 * the screen sooner cancels that step. The splashIn preference is cleared when it is found set.
 */
package com.team.child;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import com.team.child.ui.FirstPageTabActivity;
import com.team.child.util.Utils;
import com.team.nj.child.R;

import java.io.File;

public class MainActivity extends Activity {

	private static final String TAG = MainActivity.class.getName();
	private ImageView img=null;
	protected boolean loadComplete;
	private Bitmap mainbmp;
	private Handler handler=new Handler();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		loadComplete = false;
		LBSPreference p = new LBSPreference(this);
		setContentView(R.layout.activity_main);
		img = (ImageView)findViewById(R.id.mainimage);
		
		String imgname = p.getString("loadImg");
		// Skips null, blank and the literal text null, so only a real file name is looked up under
		// the saved-image path.
		if(null!=imgname&&!imgname.trim().equals("null")&&imgname.trim().length()>0)
		{
			String imgpath = Utils.getsaveImgPath();
			File f = new File(imgpath+"/"+imgname);
			if(f.exists())
			  {
				try {
					// decodeFile gives null for a file it cannot decode, which leaves the view
					// empty rather than throwing.
					mainbmp = BitmapFactory.decodeFile(f.getAbsolutePath());
					img.setImageBitmap(mainbmp);
				} catch (Exception e) {
						e.printStackTrace();
				}
					
			   }
		}
		init();
		if(p.getBoolean("splashIn"))
		{
			Log.d(TAG, "spash in");
			p.putBooleanAndCommit("splashIn", false);
			
		}
	}
	
	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		
	}
	@Override 
	protected void onResume() { 
	   
         // A new delayed start is posted on every onResume; onPause takes it back.
         this.handler.postDelayed(new Runnable() {
            
	          @Override 
	        public void run() { 
	           // finish() takes the splash off the back stack, so Back from the tab screen does
	           // not return here.
	           Intent intent = new Intent(MainActivity.this,FirstPageTabActivity.class);
	           startActivity(intent);
	           finish(); 
	          } 
	       }, 3000); 
	          
	      super.onResume(); 
	 }

	@Override
	protected void onPause() {
		// Passing null drops every pending post on this handler, so the next resume waits a full
		// three seconds again.
		this.handler.removeCallbacksAndMessages(null);
		super.onPause();
	}

	/**
	 * onCreate resets loadComplete to false just before this, so the flag is true after every
	 * create.
	 */
	protected void init() {
		if (!loadComplete) {
		
			loadComplete = true;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Recycled only once the image view is gone; the check avoids recycling twice.
		if(mainbmp!=null&&!mainbmp.isRecycled())
			mainbmp.recycle();
	}
}
