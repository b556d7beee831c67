/*
 * Previews a picture picked elsewhere and uploads it as an extra attachment to an existing online
 * consultation. onCreate takes the picture path ("picPath") and the consultation id ("qid") from
 * the launching intent and decodes the picture through AttachementService. The upload button opens
 * a progress dialog and runs AppendOnlineFaqPicTask in the background. The task reports to
 * mHandler with 0 after an exception, 1 on success and 2 on failure. On success the handler opens
 * OnlineFaqDetailActivity for the same consultation and finishes.
 */
package com.team.child.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.team.child.LBSApplication;
import com.team.child.logic.AttachementService;
import com.team.child.util.Tips;
import com.team.nj.child.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 追加线上问诊的图片Activity
 *
 */
public class AppendOnlineFaqPicActivity extends Activity implements View.OnClickListener
{
	private ImageView iv;
	private Button btnUpload;
	private Button btnCancel;
	private String uid;

	/**
	 * Stays 0 when the intent carries no "qid" extra.
	 */
	private int faqId= 0;
	private String bigBmpPath;


	private ProgressDialog proDialog;
	/**
	 * Closes any open dialog first, so repeated uploads never stack dialogs.
	 */
	private void showProDlg()
	{
		closeProDlg();

		proDialog= ProgressDialog.show(AppendOnlineFaqPicActivity.this, getString(R.string.loading_title), getString(R.string.loading_content_opera),
		true, true);

	}
	private void closeProDlg()
	{
		if ( proDialog != null )
		{
			proDialog.dismiss();
		}
	}

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_onlinefaq_appendpic );

		
		this.iv= (ImageView) findViewById( R.id.ivAppendPic );
		final ImageView pre = (ImageView) findViewById(R.id.olfaqpicpre);
		pre.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
		this.btnUpload= (Button) findViewById( R.id.btnOlfaqpicUpload );
		this.btnUpload.setOnClickListener( this );

		this.btnCancel= (Button) findViewById( R.id.btnOlfaqpicCancel );
		this.btnCancel.setOnClickListener( this );

		
		// Any failure, such as a missing picPath making new File(null) throw, only leaves the
		// preview empty. The screen stays open and upload still uses bigBmpPath.
		try
		{
			
			this.uid= LBSApplication.getApplication().getUid();
			this.bigBmpPath= getIntent().getStringExtra("picPath");
			this.faqId= getIntent().getIntExtra("qid", 0);
            
            AttachementService attachementService = new AttachementService(this, null);

			Bitmap bigBmp= attachementService.getBitmapFromFile( new File( this.bigBmpPath ), this.bigBmpPath );

            iv.setImageBitmap( bigBmp );


		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onClick( View view )
	{
		switch ( view.getId() )
		{
			// The upload dialog is closed by mHandler whatever the task's outcome.
			case R.id.btnOlfaqpicUpload:
				showProDlg();
				new AppendOnlineFaqPicTask().execute(  );
				break;
			case R.id.btnOlfaqpicCancel:
				finish();
				break;
		}
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	   // Back finishes only on the first press, not on key repeats. Every key returns false
	   // without calling super, so none is reported as consumed.
	   if((keyCode==KeyEvent.KEYCODE_BACK)&&event.getRepeatCount()==0)
	   {
	         finish();
	   }
	  return false ;
	}
	
	class AppendOnlineFaqPicTask extends AsyncTask<Object, Integer, Integer>
	{
		@Override
		protected Integer doInBackground( Object... args )
		{
			try
			{
				HashMap<String, String> param = new HashMap<String, String>();
				param.put("qid", String.valueOf( faqId ));
				// The pattern yields a 14-digit timestamp string sent with the consultation id.
				param.put( "time", new SimpleDateFormat( "yyyyMMddHHmmss", Locale.getDefault() ).format( new Date() ));
				
				AttachementService attachementService= new AttachementService(AppendOnlineFaqPicActivity.this, null);
				// The boolean result picks message 1 or 2, while a thrown exception leads to
				// message 0 instead.
				boolean b= attachementService.uploadImage(bigBmpPath, "faqAppendPic", param );
				
				if(b){
					mHandler.sendEmptyMessage( 1 );
				}
				else
					mHandler.sendEmptyMessage( 2 );
			}
			catch ( Exception e )
			{
				mHandler.sendEmptyMessage( 0 );
			}

			return null;
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler= new Handler() {
		@Override
		public void handleMessage( Message msg )
		{
			// The dialog is closed before any branch, so it never outlives the upload.
			closeProDlg();
			switch ( msg.what )
			{
				case 0:
					Tips.tip( AppendOnlineFaqPicActivity.this, "通讯异常！" );
					break;
				case 1:
					Tips.tip( AppendOnlineFaqPicActivity.this, "上传图片成功，请等待医生答复！" );
					try
					{
						Intent intent= new Intent( AppendOnlineFaqPicActivity.this, OnlineFaqDetailActivity.class );
						Bundle bundle= new Bundle();

						// The detail screen receives uid and qid as a JSON string under "json".
						// finish() runs even if building it fails.
						JSONObject json= new JSONObject();
						json.put( "uid", uid );
						json.put( "qid", faqId );

						bundle.putString( "json", json.toString() );
						intent.putExtras( bundle );
						startActivity( intent );
					}
					catch ( JSONException e )
					{
						e.printStackTrace();
					}
					finish();

					break;
					
				case 2:
					Tips.tip( AppendOnlineFaqPicActivity.this, "上传图片失败，请重试！" );
					break;
					
			}

		}
	};


}
