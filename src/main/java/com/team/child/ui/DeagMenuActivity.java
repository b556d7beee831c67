/*
 * Menu screen with two entries. One opens RegionDiagResActivity; the other opens
 * KnowledgeShowActivity with a JSON extra carrying the current user id and a fixed title id. The
 * on-screen back arrow simply finishes. The hardware Back key instead finishes any
 * FirstPageTabActivity the application still holds, starts a new one, and then closes this screen.
 */
package com.team.child.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.team.child.LBSApplication;
import com.team.nj.child.R;

import org.json.JSONException;
import org.json.JSONObject;

public class DeagMenuActivity extends Activity implements View.OnClickListener{
	private LinearLayout sreadeagresourcelayout;
    private LinearLayout chinadeagresourcelayout;
    private ImageView pre;
    private String uid;
	
	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		setContentView(R.layout.activity_deagmenu);
		sreadeagresourcelayout = (LinearLayout)findViewById(R.id.sreadeagresourcelayout);
		chinadeagresourcelayout = (LinearLayout)findViewById(R.id.chinadeagresourcelayout);
		sreadeagresourcelayout.setOnClickListener(this);
		chinadeagresourcelayout.setOnClickListener(this);
		pre = (ImageView)findViewById(R.id.deagpre);
		pre.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DeagMenuActivity.this.finish();
			}
		});
		// Read once at creation, and the knowledge entry sends this stored value. A later change
		// of user is not seen until the screen is recreated.
		uid =LBSApplication.getApplication().getUid();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()) {
			case R.id.sreadeagresourcelayout:
				Intent rIntent = new Intent(this, RegionDiagResActivity.class);
				this.startActivity(rIntent);
				break;
			case R.id.chinadeagresourcelayout:
				Intent cintent =new Intent(this,KnowledgeShowActivity.class);  
		        try {  
		            Bundle bundle = new Bundle();   
		            // KnowledgeShowActivity receives its data as one JSON string under the json
		            // key. If building it throws, putExtras is skipped and the activity still
		            // starts, just without that extra.
		            JSONObject json = new JSONObject();  
		            json.put("uid", uid);
		            json.put("titleid",59);
		            bundle.putString("json", json.toString());  
		            cintent.putExtras(bundle);  
		        } catch (JSONException e) {  
		            e.printStackTrace();  
		        }  
		        this.startActivity(cintent);
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always reported as handled; every other key goes to the default handling.
		boolean flag=true;
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent=new Intent();
			intent.setClass(this, FirstPageTabActivity.class);
			FirstPageTabActivity f = LBSApplication.getApplication().oldfirsttab;
			if (f != null) {
				f.finish();
			}
		    startActivity(intent);
		    finish();
		}else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

}
