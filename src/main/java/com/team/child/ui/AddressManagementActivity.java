/*
 * Lists the user's saved delivery addresses and lets them open one for editing or add a new one.
 * Each onResume shows a progress dialog and starts GetTask. GetTask fetches the list for the app's
 * uid through AddressServices off the UI thread and records the count and a success flag. It then
 * posts message 500 with the list, or -10 after an exception, to mHandler. The handler binds the
 * list to AddresscAdapter or shows the error text, and dismisses the dialog in both cases. The add
 * button relies on the count and flag from the last fetch.
 */
package com.team.child.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.team.child.LBSApplication;
import com.team.child.logic.AddressServices;
import com.team.child.model.Address;
import com.team.child.util.Tips;
import com.team.nj.child.R;

import java.util.List;

/**
 * 收获地址管理Activity
 *
 */
public class AddressManagementActivity extends Activity
{
	/**
	 * Count from the last successful fetch. It stays -1 until one completes and is checked against
	 * the three-address limit.
	 */
	private int addressnum= -1;
	private ListView Addresslistview;
	/**
	 * Set true only after a fetch succeeds and reset to false when one throws, so the add button
	 * is refused until a good fetch.
	 */
	private boolean getok= false;
	/**
	 * Written before message -10 is posted, so the handler shows the text of the exception that
	 * caused it.
	 */
	private String emessage= "";
	private ProgressDialog proDialog;
	
	private Handler mHandler= new Handler(){
		@Override
		public void handleMessage( Message msg )
		{
			switch ( msg.what )
			{
				// Message 500 carries the fetched list in obj, and every fetch installs a fresh
				// adapter over the previous one.
				case 500:
					List<Address> l= (List<Address>)msg.obj;
					AddresscAdapter ad=new AddresscAdapter(AddressManagementActivity.this,l);
					Addresslistview.setAdapter(ad);
					if (proDialog != null ) {
						proDialog.dismiss();
					}
				break;
				case -10:
					if (proDialog != null ) {
						proDialog.dismiss();
					}
					Tips.tip(AddressManagementActivity.this, emessage );
				break;
			}
		}
	};
	
	@Override
	public void onCreate( Bundle savedInstance ) {
		super.onCreate( savedInstance );
		this.setContentView( R.layout.activity_addressmanagement );
		
		final ImageView pre= (ImageView) findViewById( R.id.addresspre );
		Addresslistview= (ListView) findViewById( R.id.Addresslistview );
		pre.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				finish();
			}
		} );
		
		final ImageView createAddress= (ImageView) findViewById( R.id.createAddress );
		createAddress.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				// A failed fetch blocks adding. With a count of 3 the limit tip shows, and with 2
				// AddressEdit opens with no extras, unlike the row click which passes the address
				// fields.
				if ( !getok ) {
					Tips.tip( AddressManagementActivity.this, "获取地址错误，请返回后重新进入获取" );
					return;
				}
				
				if ( addressnum >= 3 ) {
					Tips.tip( AddressManagementActivity.this, "最多只能设置三个收货地址" );
				} else {
					Intent intent= new Intent( AddressManagementActivity.this, AddressEdit.class );
					AddressManagementActivity.this.startActivity( intent );
				}
			}
		} );

	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// This runs on every return to the foreground, including after AddressEdit closes, so the
		// list is refetched each time. The final true lets the user cancel the dialog.
		proDialog = ProgressDialog.show(AddressManagementActivity.this, getString(R.string.gettingdate), getString(R.string.waiting),
		true, true);
		GetTask getta= new GetTask();
		// The string argument is never read by doInBackground.
		getta.execute( "111" );
	}
	class GetTask extends AsyncTask< Object, Integer, Integer >
	{

		@Override
		protected Integer doInBackground( Object... params )
		{
			try {
				AddressServices addressservices= new AddressServices();
				List<Address> list= addressservices.list( LBSApplication.getApplication().getUid() );
				// If list comes back null, size() throws and the catch below takes the -10 path.
				addressnum= list.size();// 获取已经有的地址个数
				getok= true;
				Message m= new Message();
				m.obj= list;
				
				m.what= 500;
				mHandler.sendMessage( m );
			} catch ( Exception e ) {
				getok= false;
				emessage= e.getMessage();
				mHandler.sendEmptyMessage( -10 );
			}

			return 0;
		}

	}
	
	class AddresscAdapter extends BaseAdapter {
		private Context mContext;
		private List<Address> mList 	;
		
		public AddresscAdapter(Context pContext, List<Address> pList) {
			mContext = pContext;
			mList = pList;
		}
		
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a fresh row, so no view state carries over from another position.
			View itemView=LayoutInflater.from(mContext).inflate(R.layout.item_address, null);
			if (itemView != null) {
				LinearLayout hview= (LinearLayout) itemView.findViewById( R.id.hview );
				TextView nameView= (TextView) itemView.findViewById( R.id.nameview );
				TextView addressView= (TextView) itemView.findViewById( R.id.addressfoview );
				TextView telview= (TextView) itemView.findViewById( R.id.telview );
				// Captured as finals so the click listener below can send them after getView
				// returns.
				final String name= mList.get( position ).getManname();
				final String addr= mList.get( position ).getAddress();
				final String mobile= mList.get( position ).getTel();
				final String zipcode= mList.get( position ).getZipcode();
				final String isdefault= mList.get( position ).getIsdefault();
				final String add= mList.get( position ).getAddress();
				final String districtid= mList.get( position ).getDistrictid();
				final String districtname= mList.get( position ).getDistrictname();
				final String province= mList.get( position ).getProvince();
				final String city= mList.get( position ).getCity();
				nameView.setText( name );
				nameView.setTextColor( Color.BLACK );
				telview.setText( mobile );
				telview.setTextColor( Color.BLACK );
				addressView.setTextColor( Color.BLACK );
				// An isdefault of "1" marks the default address and prefixes its text with a
				// label.
				if ( "1".equals( isdefault ) ) {
					addressView.setText( "[默认]" + add );
				} else {
					addressView.setText( add );
				}
				final String id= mList.get( position ).getId();

				
				// Tapping the row sends every field of this address to AddressEdit under these
				// keys, which must match what that screen reads.
				hview.setOnClickListener( new View.OnClickListener() {
					@Override
					public void onClick( View view ) {
						Intent intent= new Intent( mContext, AddressEdit.class );
						intent.putExtra( "addrid", id );
						intent.putExtra( "name", name );
						intent.putExtra( "addr", addr );
						intent.putExtra( "mobile", mobile );
						intent.putExtra( "zipcode", zipcode );
						intent.putExtra( "isDefault", isdefault );
						intent.putExtra( "selectdisid", districtid );
						intent.putExtra( "selectdisname", districtname);
						intent.putExtra( "province", province );
						intent.putExtra( "city", city );
						mContext.startActivity( intent );
					}
				} );
				
			}
			
			return itemView;
		}
	
		
	}
	
}
