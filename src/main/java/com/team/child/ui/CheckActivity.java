/*
 * Shows a menu of twelve check items for a child. Each tap opens CheckContentMainActivity with the
 * item's number and the child id. On creation getchildTask resolves that id in the background. It
 * uses the app's stored cid when it is set; otherwise it takes the first child returned by
 * EditChildService for the app's uid, or "-1" when the user has none. When no child is found or
 * the lookup throws, message -1 makes mHandler show a toast. Both the header back image and the
 * back key return to HealthMenuActivity. onDestroy detaches and releases the twelve images.
 */
package com.team.child.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.team.child.LBSApplication;
import com.team.child.logic.EditChildService;
import com.team.child.model.ChildInfo;
import com.team.nj.child.R;

import java.util.List;

public class CheckActivity extends Activity implements View.OnClickListener {
	private ImageView check1view;
	private ImageView check2view;
	private ImageView check3view;
	private ImageView check4view;
	private ImageView check5view;
	private ImageView check6view;
	private ImageView check7view;
	private ImageView check8view;
	private ImageView check9view;
	private ImageView check10view;
	private ImageView check11view;
	private ImageView check12view;
	/**
	 * Filled by getchildTask and read on every tap. It is "-1" when the user has no children.
	 */
	private String cid= "";
	@Override
	public void onCreate( Bundle savedInstance ) {
		super.onCreate( savedInstance );
		this.setContentView( R.layout.activity_check );
		//get default child data
		getchildTask c= new getchildTask();
		c.execute( "111" );
		
		check1view= (ImageView) findViewById( R.id.check1view );
		check2view= (ImageView) findViewById( R.id.check2view );
		check3view= (ImageView) findViewById( R.id.check3view );
		check4view= (ImageView) findViewById( R.id.check4view );
		check5view= (ImageView) findViewById( R.id.check5view );
		check6view= (ImageView) findViewById( R.id.check6view );
		check7view= (ImageView) findViewById( R.id.check7view );
		check8view= (ImageView) findViewById( R.id.check8view );
		check9view= (ImageView) findViewById( R.id.check9view );
		check10view= (ImageView) findViewById( R.id.check10view );
		check11view= (ImageView) findViewById( R.id.check11view );
		check12view= (ImageView) findViewById( R.id.check12view );
		check1view.setOnClickListener( this );
		check2view.setOnClickListener( this );
		check3view.setOnClickListener( this );
		check4view.setOnClickListener( this );
		check5view.setOnClickListener( this );
		check6view.setOnClickListener( this );
		check7view.setOnClickListener( this );
		check8view.setOnClickListener( this );
		check9view.setOnClickListener( this );
		check10view.setOnClickListener( this );
		check11view.setOnClickListener( this );
		check12view.setOnClickListener( this );
		
		final ImageView pre= (ImageView) findViewById( R.id.checkpre );
		pre.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				// Starts HealthMenuActivity explicitly and then finishes, rather than relying on
				// the back stack.
				final Intent intent= new Intent();
				intent.setClass( CheckActivity.this, HealthMenuActivity.class );
				CheckActivity.this.startActivity( intent );
				CheckActivity.this.finish();
			}
		} );
		
	}

	@Override
	public void onClick( View view )
	{
		// Only the twelve check views register this listener, so checkcnt always ends between 1
		// and 12.
		int checkcnt= 0;
		switch ( view.getId() )
		{
			case R.id.check1view:
				checkcnt= 1;
			break;
			case R.id.check2view:
				checkcnt= 2;
			break;
			case R.id.check3view:
				checkcnt= 3;
			break;
			case R.id.check4view:
				checkcnt= 4;
			break;
			case R.id.check5view:
				checkcnt= 5;
			break;
			case R.id.check6view:
				checkcnt= 6;
			break;
			case R.id.check7view:
				checkcnt= 7;
			break;
			case R.id.check8view:
				checkcnt= 8;
			break;
			case R.id.check9view:
				checkcnt= 9;
			break;
			case R.id.check10view:
				checkcnt= 10;
			break;
			case R.id.check11view:
				checkcnt= 11;
			break;
			case R.id.check12view:
				checkcnt= 12;
			break;

		}
		final Intent intent= new Intent();
		intent.setClass( this, CheckContentMainActivity.class );
		// The number is sent as a string; for example, tapping check7view sends "7".
		intent.putExtra( "checkcnt", String.valueOf(checkcnt));
		intent.putExtra( "cid", cid);
		startActivity( intent );

	}
	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event )
	{
		// Back goes to HealthMenuActivity and returns true, so the default back handling is
		// skipped. Every other key goes to super.
		if ( keyCode == KeyEvent.KEYCODE_BACK )
		{
			final Intent intent= new Intent();
			intent.setClass( this, HealthMenuActivity.class );
			startActivity( intent );
			finish();

			return true;
		}

		return super.onKeyDown( keyCode, event );
	}

	class getchildTask extends AsyncTask< Object, Integer, Integer >
	{

		@Override
		protected Integer doInBackground( Object... params )
		{
			Integer result= 0;
			String ocid= LBSApplication.getApplication().getCid();
			// Treats null, a blank value or the literal text "null" as unset. For example, " null
			// " trims to "null" and triggers a lookup.
			if(ocid==null||ocid.trim().equals("null")||ocid.trim().equals("")){
				try
				{
					EditChildService childService= new EditChildService();
					List<ChildInfo> cinfolist= childService.list( LBSApplication.getApplication().getUid() );
					
					// A null or empty list sets cid to "-1" and posts the error. Otherwise the
					// first child in the list is used.
					if(cinfolist==null||cinfolist.size()==0){
						result=-1;
						cid="-1";
						mHandler.sendEmptyMessage( -1 );
					}
					else{
						cid= cinfolist.get( 0 ).getId();
					}
					
				}
				catch ( Exception e )
				{
					e.printStackTrace();
					result=-1;
					mHandler.sendEmptyMessage( -1 );
				}
				
			}
			else{
				cid=ocid;
			}
			

			return result;
		}

	}
	/**
	 * Message -1 is the only one handled, and it shows the child-info error toast.
	 */
	private Handler mHandler= new Handler() {
		@Override
		public void handleMessage( Message msg )
		{

			switch ( msg.what )
			{
				case -1:
					Toast.makeText( CheckActivity.this, CheckActivity.this.getString(R.string.getchildinfoerror), Toast.LENGTH_LONG).show();
				break;

			}

		}
	};

	@Override
    protected void onDestroy() {
		super.onDestroy();
		// Each drawable's callback is cleared to detach it from its view before the caches and
		// view references are dropped.
		check1view.getDrawable().setCallback( null );
		check2view.getDrawable().setCallback( null );
		check3view.getDrawable().setCallback( null );
		check4view.getDrawable().setCallback( null );
		check5view.getDrawable().setCallback( null );
		check6view.getDrawable().setCallback( null );
		check7view.getDrawable().setCallback( null );
		check8view.getDrawable().setCallback( null );
		check9view.getDrawable().setCallback( null );
		check10view.getDrawable().setCallback( null );
		check11view.getDrawable().setCallback( null );
		check12view.getDrawable().setCallback( null );
		check1view.destroyDrawingCache();
		check2view.destroyDrawingCache();
		check3view.destroyDrawingCache();
		check4view.destroyDrawingCache();
		check5view.destroyDrawingCache();
		check6view.destroyDrawingCache();
		check7view.destroyDrawingCache();
		check8view.destroyDrawingCache();
		check9view.destroyDrawingCache();
		check10view.destroyDrawingCache();
		check11view.destroyDrawingCache();
		check12view.destroyDrawingCache();		
    	check1view=null;
		check2view=null;
		check3view=null;
		check4view=null;
		check5view=null;
		check6view=null;
		check7view=null;
		check8view=null;
		check9view=null;
		check10view=null;
		check11view=null;
		check12view=null;
		// This only requests a collection; the runtime may ignore it.
		System.gc();
	}

}
