/*
 * Account registration and profile-edit screen. Started without a usable "uid" extra, it creates a
 * new account and signs the user in; otherwise it loads that account's profile and submits changes
 * to it. Province and city come from spinners fed by ProvinceCityData, while district, hospital
 * and doctor are picked in dialogs that background tasks fill. Each AsyncTask writes its result
 * into fields shared with the activity, sets emessage, and posts a code to mHandler, which
 * dismisses the progress dialog and shows the matching dialog or tip on the UI thread. The
 * selections form a chain: each level must be set before the next can be requested, and changing a
 * level clears the levels below it.
 */
package com.team.child.ui;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.team.child.LBSApplication;
import com.team.child.ProvinceCityData;
import com.team.child.dao.CacheUserInfoDao;
import com.team.child.logic.AddUserService;
import com.team.child.logic.EditChildService;
import com.team.child.logic.LoginService;
import com.team.child.logic.RegionDiagResourceServices;
import com.team.child.model.CacheUserInfo;
import com.team.child.model.ChildInfo;
import com.team.child.model.District;
import com.team.child.model.Doctor;
import com.team.child.model.Hospital;
import com.team.child.service.LiveService;
import com.team.child.util.Tips;
import com.team.child.util.Utils;
import com.team.nj.child.R;

import java.util.ArrayList;
import java.util.List;

public class AddUserActivity extends Activity {
	/**
	 * Progress dialog shown before each background request; it is reassigned per request and
	 * dismissed by mHandler whenever any message arrives.
	 */
	private ProgressDialog proDialog;
	private Spinner spProvince, spCity;
	private TextView smtextView;
	private EditText district;
	/**
	 * Current picks along the province, city, district, hospital and doctor chain. The id/name
	 * pairs are copied into the CacheUserInfo that AddTask submits, and an empty string means not
	 * chosen yet.
	 */
	private String selectProvince, selectCity, selectdistrictid,selectdistrictname,
	                selectedhospitalid,selectedhospitalname,selectdoctorid,selectdoctorname;
	/**
	 * Extra from the starting intent. Null, blank or the literal text "null" selects add mode;
	 * anything else selects edit mode for that account.
	 */
	private String uid = "";
	/**
	 * Profile loaded in edit mode, used by the spinner setup to preselect its province and city;
	 * it stays null in add mode.
	 */
	private CacheUserInfo current = null;
	protected EditText addaccounttextview,passtextview,vpasstextview,
	                               prompt_tel,emailview,hospital,doctor;
	protected Button _button;
	/**
	 * When true, the spinner listeners keep the loaded district, hospital and doctor instead of
	 * clearing them; the city listener resets it to false after handling a selection.
	 */
	boolean show = false;
	
	/**
	 * Option lists filled by the fetch tasks on a background thread and read by the dialogs built
	 * in mHandler.
	 */
	private List<District> ds;
	private List<Hospital> hops;
	private List<Doctor> doctors;
	
	/**
	 * Index of the radio item checked in each picker dialog. Each task resets its index to 0
	 * before posting, which matches the row that setSingleChoiceItems preselects.
	 */
	int dsindex,hsindex,dcindex;
	
	
	/**
	 * Runs on the main thread, so every task posts here instead of touching views itself. Codes 0
	 * to 4 are AddTask results; 200, 300 and 400 open the district, hospital and doctor pickers;
	 * 500 and -100 report how loading a profile went; anything else, such as -10, just shows
	 * emessage.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			if (proDialog != null) {
				proDialog.dismiss();
			}
			switch (msg.what) {
			case 0:
				// success
			{
				Tips.tip(AddUserActivity.this, emessage);
				// Only in add mode does the message carry the new user. In edit mode msg.obj is
				// null and nothing beyond the tip happens.
				if(uid==null||uid.trim().equals("null")||(uid.trim().length()<=0)){
				CacheUserInfo addu = (CacheUserInfo) msg.obj;
				onLoginSuccess(addu);}
			}
				break;
			case 1:
				// name repeat
			{
				Tips.tip(AddUserActivity.this, emessage);	
			}
			break;
			case 2:
				// mobile repeat
			{
				Tips.tip(AddUserActivity.this, emessage);
			}
			break;
			case 3:
				// email repeat
			{
				Tips.tip(AddUserActivity.this, emessage);
			}
			break;
			case 4:
				// password too simple
			{
				Tips.tip(AddUserActivity.this, emessage);
			}
			break;
		    case 200:
			{
				
				// Starts as an empty array so the dialog still opens, with no rows, when the
				// district list is null.
				String content[] = new String[0];
				   if(ds!=null){  	
					   int ls = ds.size();   
						content = new String[ls];
						for(int i=0;i<ls;i++){
							content[i]=ds.get(i).getName();
						}
				   }
				   
			    new AlertDialog.Builder(AddUserActivity.this)
				   .setTitle("请选择")
				   .setIcon(android.R.drawable.ic_dialog_info)
				   .setSingleChoiceItems(content, 0, 
						   new DialogInterface.OnClickListener() {
									
									public void onClick(DialogInterface dialog, int which) {
										dsindex = which;
									}
								}
							) 
				   .setNegativeButton("取消", null)
				   .setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								
								// Guards against a list that was replaced or shrank after the
								// dialog opened, which would leave dsindex out of range.
								if(ds==null||dsindex>=ds.size()){
								  return;
								}
								selectdistrictid = ds.get(dsindex).getId();
								selectdistrictname = ds.get(dsindex).getName();
								
								district.setText(selectdistrictname);  
								dialog.dismiss();
						        // A different district invalidates any earlier hospital and
						        // doctor, so both are cleared and their hints restored.
						        selectedhospitalname = "";
								selectedhospitalid = "";
								selectdoctorname = "";
								selectdoctorid = "";
								hospital.setText("");
								doctor.setText("");
								hospital.setHint(
										getResources().getString(R.string.selecthospital));
								doctor.setHint("医生");
							}
						}).show();
			}
			break;
            case 300:
            {
				String hoscontent[] = new String[0];
				 if(hops!=null){  	
					 int ls = hops.size();   
					 hoscontent = new String[ls];
						for(int i=0;i<ls;i++){
							hoscontent[i]=hops.get(i).getHospatalname();
						}
				 }
				
			    new AlertDialog.Builder(AddUserActivity.this)
				   .setTitle("请选择")
				   .setIcon(android.R.drawable.ic_dialog_info)
				   .setSingleChoiceItems(hoscontent, 0, 
						   new DialogInterface.OnClickListener() {
										
										public void onClick(DialogInterface dialog, int which) {
											hsindex = which;
										}
									} 
						   ) 
				   .setNegativeButton("取消", null)
				   .setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								 
								 if(hops==null||hsindex>=hops.size()){
									 return;
								 }
								selectedhospitalid = hops.get(hsindex).getId();
								selectedhospitalname = hops.get(hsindex).getHospatalname();
								hospital.setText(selectedhospitalname);  
								
								dialog.dismiss();
								// Picking a hospital clears only the doctor; the district stays.
								selectdoctorname = "";
								selectdoctorid = "";
								doctor.setText("");
								doctor.setHint("医生");
							}
						}).show();
			}
			break;
            case 400:
            {
            	String dctorcontent[] = new String[0];
            	if(doctors!=null){  	
					 int ls = doctors.size();   
					  dctorcontent = new String[ls];
					for(int i=0;i<ls;i++){
						
						  // An entry whose id is "-1" is shown by name alone. Every other doctor
						  // row joins name, hospital, department and title with single spaces.
						  if("-1".equals(doctors.get(i).getId())) {
							dctorcontent[i]= doctors.get(i).getName();
						  }else {
							  dctorcontent[i]=doctors.get(i).getName()
										+" "+ doctors.get(i).getHospitalname()
										+" "+ doctors.get(i).getDept()
										+" "+ doctors.get(i).getProfessionaltitle();  
							  }
					   }
			    }
				new AlertDialog.Builder(AddUserActivity.this)
				   .setTitle("请选择")
				   .setIcon(android.R.drawable.ic_dialog_info)
				   .setSingleChoiceItems(dctorcontent, 0, 
						   new DialogInterface.OnClickListener() {
										
									public void onClick(DialogInterface dialog, int which) {
										dcindex = which;
									}
								}
							)
				   .setNegativeButton("取消", null)
				   .setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									
									if(doctors==null||dcindex>=doctors.size()){
										 return;
									}
									selectdoctorid = doctors.get(dcindex).getId();
									selectdoctorname = doctors.get(dcindex).getName();
									doctor.setText(selectdoctorname); 
									dialog.dismiss();
								}
							}).show();
				
			    break;
		    }
			case 500:
			{
				
				// Fills the form from the loaded profile. The account name is locked because edit
				// mode keeps the same account, and the password goes into both password fields so
				// the equality check passes unless the user edits one of them.
				CacheUserInfo u = (CacheUserInfo) msg.obj;
				current = u;
				addaccounttextview.setText(u.getUsername());
				addaccounttextview.setEnabled(false);
				prompt_tel.setText(u.getMobilephone());
				emailview.setText(u.getEmail());
				passtextview.setText(u.getPassword());
				vpasstextview.setText(u.getPassword());
				
				selectdistrictname = u.getDistrictname();
				selectdistrictid = u.getDistrictid();
				selectedhospitalname = u.getHospital();
				selectedhospitalid = u.getHospitalid();
				selectdoctorname = u.getDoctorname();
				selectdoctorid = u.getDoctornid();
				
				hospital.setText(u.getHospital());
				doctor.setText(u.getDoctorname());
			    district.setText(u.getDistrictname());
				
				
				
				 // Must be set before initProvince, because rebuilding the province adapter
				 // triggers the selection listeners, which would otherwise wipe the selections
				 // just restored.
				 show = true;
				initProvince();
		    }
			break;
			case -100:
			{
				
		       // A failed profile load still fills the province spinner so the form stays usable.
		       initProvince();
				 Tips.tip(AddUserActivity.this, emessage);
		    }
			break;
			default:
				// error
			{
				 Tips.tip(AddUserActivity.this, emessage);
			}
				break;

			}

		}
	};
	/**
	 * Text for the next tip; the background tasks write it before they post, and mHandler reads
	 * it.
	 */
	private String emessage;
	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		setContentView(R.layout.activity_adduser);
		ImageView pre = (ImageView) findViewById(R.id.adduserpre);
		CheckBox box = (CheckBox) findViewById(R.id.cbox);
		
		smtextView = (TextView) findViewById(R.id.smtextView);
		smtextView.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Intent intent = new Intent(AddUserActivity.this, FwtkActivity.class);
				startActivity(intent);
			}
		});

		spProvince = (Spinner) findViewById(R.id.adduserspprovince);
		spCity = (Spinner) findViewById(R.id.adduserspcity);
		
	    district = (EditText) findViewById(R.id.district11);
		district.setHintTextColor(Color.GRAY);
		// District lookup needs both province and city. The task fetches the list, and mHandler
		// opens the picker on code 200.
		district.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
            	if(selectProvince==null||selectCity==null||selectProvince.trim().length()==0||selectCity.trim().length()==0){
            		Tips.tip(AddUserActivity.this, "请先选择省市");
            	}else{
	            	proDialog = ProgressDialog.show(AddUserActivity.this,
	    					getString(R.string.connecting),
	    					getString(R.string.waiting), true, true);
	    			getdistrictTask t = new getdistrictTask();
	    			// The argument passed to execute is never read by doInBackground.
	    			t.execute("111");
    		      }
			}
		});	    
		
		pre.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		uid = getIntent().getStringExtra("uid");
		_button = (Button) findViewById(R.id.ac_adduser_button);
		addaccounttextview = (EditText) findViewById(R.id.addaccount);
		passtextview = (EditText) findViewById(R.id.addpassword);
		vpasstextview = (EditText) findViewById(R.id.addverifypassword);
		prompt_tel = (EditText) findViewById(R.id.prompt_tel);
		emailview = (EditText) findViewById(R.id.email);
		hospital = (EditText) findViewById(R.id.hospital);
		
		doctor = (EditText) findViewById(R.id.doctor);
		doctor.setHintTextColor(Color.GRAY);
		
		
		hospital.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
				// Hospitals are fetched by district id, so the district must be chosen first; the
				// result opens the picker on code 300.
				if(selectProvince==null||selectCity==null||selectProvince.trim().length()==0||selectCity.trim().length()==0||selectdistrictid==null||selectdistrictid.trim().length()==0){
            		Tips.tip(AddUserActivity.this, "请先选择省市区");
            	}else{
			    proDialog = ProgressDialog.show(AddUserActivity.this,
					getString(R.string.connecting),
					getString(R.string.waiting), true, true);
			    getHospitalTask t = new getHospitalTask();
			    t.execute("111");
            	}   
		    }
	    });
		
		doctor.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
				// Doctors are fetched by hospital id, so every level above must already be chosen;
				// the result opens the picker on code 400.
				if(selectProvince==null||selectCity==null||selectProvince.trim().length()==0||
						selectCity.trim().length()==0||selectdistrictid==null||selectdistrictid.trim().length()==0
						||selectedhospitalid==null||selectedhospitalid.trim().length()==0){
            		Tips.tip(AddUserActivity.this, "请先选择省市区/医院");
            	}else{
			    proDialog = ProgressDialog.show(AddUserActivity.this,
					getString(R.string.connecting),
					getString(R.string.waiting), true, true);
			    getDoctorTask t = new getDoctorTask();
			    t.execute("111");
				}
		    }
	    });
		
		// Add mode starts with an empty form and the full province list. Edit mode relabels the
		// button, greys out the account field and loads the profile first; initProvince then runs
		// from the 500 or -100 branch of mHandler.
		if(uid==null||uid.trim().equals("null")||(uid.trim().length()<=0)){
		 current = null;
		 initProvince();
		}else{
		 _button.setText(getResources().getString(R.string.modify));
		 addaccounttextview.setBackgroundColor(Color.GRAY);
		 addaccounttextview.setTextColor(Color.WHITE);
		 addaccounttextview.setHintTextColor(Color.WHITE);
		 try{
			CacheUserInfo u = new CacheUserInfo();
		    u.setUid(uid);
		    proDialog = ProgressDialog.show(AddUserActivity.this,
					getString(R.string.connecting),
					getString(R.string.waiting), true, true);
			ViewTask task = new ViewTask();
			task.execute("111");
			}catch (Exception e) {
				emessage = e.getMessage();
				mHandler.sendEmptyMessage(-10);
			}
		}
		
		// Checks fields in order and stops at the first failure, marking that field with an error
		// and focusing it: account present and made of allowed characters, both passwords present,
		// phone format, then the two passwords equal after trimming. Email and the chain
		// selections are not checked here.
		_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				View focusView = null;
				boolean cancel = false;

				if (TextUtils.isEmpty(addaccounttextview.getText().toString())) {
					addaccounttextview.setError(getString(R.string.error_field_required));
					focusView = addaccounttextview;
					cancel = true;
				}else if(!validaccount(addaccounttextview.getText().toString())){
					addaccounttextview.setError(getString(R.string.invalidaccount));
					focusView = addaccounttextview;
					cancel = true;
				}else if (TextUtils.isEmpty(passtextview.getText().toString())) {
					passtextview.setError(getString(R.string.error_field_required));
					focusView = passtextview;
					cancel = true;
				}else if (TextUtils.isEmpty(vpasstextview.getText().toString())) {
					vpasstextview.setError(getString(R.string.error_field_required));
					focusView = vpasstextview;
					cancel = true;
				}else if(errortel(prompt_tel.getText().toString())){
					prompt_tel.setError(getString(R.string.errortel));
					focusView = prompt_tel;
					cancel = true;
				}else if(!passtextview.getText().toString().trim().equals(vpasstextview.getText().toString().trim())){
					passtextview.setError(getString(R.string.pass_not_equal));
					focusView = passtextview;
					cancel = true;
				}
				if (cancel) {
					focusView.requestFocus();
				} else {

					proDialog = ProgressDialog.show(AddUserActivity.this,
							getString(R.string.connecting),
							getString(R.string.waiting), true, true);
					AddTask task = new AddTask();
					task.execute("111");
				}
			}
		});
		
		box.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				
				 // Submission is possible only while the agreement box is ticked; each click on
				 // the box re-syncs the button with its state.
				 if (box.isChecked()) {
					  _button.setEnabled(true);
				 } else{
					 _button.setEnabled(false);
				 }
			}
	    });	
	}
   
    /**
     * Returns true when the phone number is unacceptable. An empty number counts as acceptable, so
     * the phone is optional; otherwise it must be 11 characters after trimming, all digits. For
     * example, "13812345678" returns false, while "1381234567" (ten digits) or "1381234567a"
     * returns true.
     */
    private boolean errortel(String tel){
    	
    	if(!TextUtils.isEmpty(tel)){
    		if(tel.trim().length()!=11){return true;}
    		else {
    			for(int i=0,len=tel.trim().length();i<len;i++){
    				if(tel.charAt(i)>'9'||tel.charAt(i)<'0'){
    					return true;
    				}
    			}
    			return false;
    		}
    	}else{return false;}
    }
	/**
	 * Accepts a name made only of ASCII letters, digits and the characters '_', '。' and '@'. For
	 * example, "tom_01" passes, while "tom-01" fails at '-'. An empty name returns true, which is
	 * why emptiness is checked separately before this call.
	 */
	private boolean validaccount(String account){
		
		for(int i=0,len=account.trim().length();i<len;i++){
			char a = account.charAt(i);
			if((a>'9'||a<'0')&&(a>'Z'||a<'A')&&(a>'z'||a<'a')
					&&a!='_'&&a!='。'&&a!='@'){
				return false;
			}
		}
		return true;
	}

	/**
	 * Signs in the newly created user. It records login state in the application object, replaces
	 * every cached user with this one marked as used and last used, and starts push and
	 * LiveService. It then cancels the pending intent held in pi if there is one, and opens
	 * FirstPageTabActivity before finishing this screen.
	 */
	protected void onLoginSuccess(CacheUserInfo user) {

		LBSApplication.getApplication().setLogined(true);
		LBSApplication.getApplication().setUid(user.getUid());
		LBSApplication.getApplication().setUserName(user.getUsername());
		
		// 保存登陆成功的用户信息
		CacheUserInfoDao userDao = new CacheUserInfoDao(AddUserActivity.this);
		// Calling deleteAll before save leaves this user as the only cached account.
		userDao.deleteAll();
		user.setUsed(1);
		user.setLastUsed(1);
		userDao.save(user);
		
		PushManager.startWork(getApplicationContext(), 0, Utils.getMetaValue(this, "api_key"));
		
		this.startService(new Intent(AddUserActivity.this, LiveService.class));
		{

			if (LBSApplication.getApplication().pi != null) {
				AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
				am.cancel(LBSApplication.getApplication().pi);
				LBSApplication.getApplication().pi = null;
			}
			

			Intent intent = new Intent();
			intent.setClass(AddUserActivity.this, FirstPageTabActivity.class);
			startActivity(intent);
			finish();
		}
		// Load the child list, retrying up to three times, off the UI thread
		new Thread() {
			public void run() {
		// A null or empty list also counts as a failed attempt, so the loop stops early only when
		// at least one child is returned. If every attempt fails, no child is stored.
		for(int i =0;i<=2;i++){
		try {
			EditChildService c = new EditChildService();
			List<ChildInfo> cinfolist = c.list(LBSApplication.getApplication()
					.getUid());
			if (cinfolist != null) {
				if (cinfolist.size() != 0) {
					// 保存第一个宝宝
					String cid = cinfolist.get(0).getId();
					LBSApplication.getApplication().setCid(cid);
                    LBSApplication.getApplication().setCidName((cinfolist.get(0).getName()));
				    break;
			    }
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
		}
			}
		}.start();
	}

	/**
	 * Builds a CacheUserInfo from the form and current selections and submits it either as a new
	 * account or as a change to uid. A result of 0 means success; 1 to 4 map to the
	 * account-repeat, mobile-repeat, email-repeat and easy-password messages. Any other code is
	 * posted as is with emessage unchanged, and an exception posts -10 with its message.
	 */
	class AddTask extends AsyncTask<Object, Integer, Integer> {

		@Override
		protected Integer doInBackground(Object... params) {
			try {
				
			    CacheUserInfo u = new CacheUserInfo();
			    u.setUsername(addaccounttextview.getText().toString().trim());
			    u.setMobilephone(prompt_tel.getText().toString().trim());
			    u.setEmail(emailview.getText().toString().trim());
			    u.setPassword(passtextview.getText().toString().trim());
			    u.setProvince(selectProvince);
			    u.setCity(selectCity);
			    u.setDistrictid(selectdistrictid);
			    u.setDistrictname(selectdistrictname);
			    u.setHospital(selectedhospitalname);
			    u.setHospitalid(selectedhospitalid);
			    u.setDoctorname(selectdoctorname);
			    u.setDoctornid(selectdoctorid);

				// 联网，让服务端来验证合法性

				
				int a=0;
				// Same add/edit test as in onCreate. In edit mode the uid is set on the object so
				// the change targets that account.
				if((uid==null||uid.trim().equals("null")||(uid.trim().length()<=0))){
				 a = new AddUserService().addInt(u);
				}else{
					
				 u.setUid(uid);
				 a = new AddUserService().modInt(u);
				}
				if (a==0) {

					
					emessage = getString(R.string.adduser_success);
					if((uid==null||uid.trim().equals("null")||(uid.trim().length()<=0))){
						
					}else{

			    		emessage =getString(R.string.moduser_success);
			    	}
					// Only add mode sends the user object, since mHandler signs in only new users.
					if((uid==null||uid.trim().equals("null")||(uid.trim().length()<=0))){
					 
					    Message m = new Message();
						m.obj = u;
						m.what = 0;
					    mHandler.sendMessage(m);}
					else{mHandler.sendEmptyMessage(0);}
				    } else {
				    	
				    	if (a==1) {
							    
								emessage = getString(R.string.adduser_accountrepeat);
				    	}
				    	if (a==2) {
							    
								emessage = getString(R.string.repeat_mobile);
				    	}
				    	if (a==3) {
							    
								emessage = getString(R.string.repeat_email);
				    	}
				    	if(a==4) {
								emessage = getString(R.string.adduser_passeasy);
						}
				    	mHandler.sendEmptyMessage(a);
				}
			} catch (Exception e) {
				emessage = e.getMessage();
				mHandler.sendEmptyMessage(-10);
			}

			return 0;
		}
	}
	/**
	 * Loads the profile for uid and posts it with code 500. A failure posts -100 so the province
	 * spinner is still set up.
	 */
	class ViewTask extends AsyncTask<Object, Integer, Integer> {

		@Override
		protected Integer doInBackground(Object... params) {
			try {
				
			    CacheUserInfo u = new CacheUserInfo();
			    u.setUid(uid);
			    u = new LoginService().view(u);
			    Message m = new Message();
			    m.obj = u;
			    m.what = 500;
			    mHandler.sendMessage(m);
			    
			} catch (Exception e) {
				emessage = e.getMessage();
				mHandler.sendEmptyMessage(-100);
			}

			return 0;
		}
	}
	/**
	 * Fetches the districts for the selected province and city into ds, and resets dsindex to the
	 * dialog's preselected first row before posting 200.
	 */
	class getdistrictTask extends AsyncTask<Object, Integer, Integer> {

		@Override
		protected Integer doInBackground(Object... params) {
			try {
				ds = new RegionDiagResourceServices().getDistricts(selectProvince,selectCity);
				 dsindex = 0;
				 mHandler.sendEmptyMessage(200);
			} catch (Exception e) {
				emessage = e.getMessage();
				mHandler.sendEmptyMessage(-10);
			}

			return 0;
		}
	}
	/**
	 * Fetches the hospitals of the chosen district into hops and resets hsindex before posting
	 * 300.
	 */
	class getHospitalTask extends AsyncTask<Object, Integer, Integer> {

		@Override
		protected Integer doInBackground(Object... params) {
			try {
				hops = new RegionDiagResourceServices().getCommunityHospitalinfo(selectdistrictid);
				hsindex = 0;
				 mHandler.sendEmptyMessage(300);
			} catch (Exception e) {
				emessage = e.getMessage();
				mHandler.sendEmptyMessage(-10);
			}

			return 0;
		}
	}
	/**
	 * Fetches the doctors of the chosen hospital into doctors and resets dcindex before posting
	 * 400.
	 */
	class getDoctorTask extends AsyncTask<Object, Integer, Integer> {

		@Override
		protected Integer doInBackground(Object... params) {
			try {
				doctors = new RegionDiagResourceServices().getdoctorinfo(selectedhospitalid);
				dcindex = 0;
				 mHandler.sendEmptyMessage(400);
			} catch (Exception e) {
				emessage = e.getMessage();
				mHandler.sendEmptyMessage(-10);
			}

			return 0;
		}
	}

	/**
	 * On a province selection, rebuilds the city spinner from that province and attaches the city
	 * listener. Unless show is set, it also clears district, hospital and doctor, since those
	 * belong to the old province. In edit mode it then selects the city matching current,
	 * comparing both the raw entry and the entry with 市 removed.
	 */
	private AdapterView.OnItemSelectedListener itemSelectedListener = 
			new AdapterView.OnItemSelectedListener() {
		
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
				
			try {
				Spinner spProvince = (Spinner) parent;
				selectProvince = (String) spProvince.getItemAtPosition(position);
				ArrayAdapter<String> cityAdapter = new ArrayAdapter<String>(
						AddUserActivity.this, android.R.layout.simple_spinner_item,
						getCityNames(selectProvince));
				cityAdapter.setDropDownViewResource(
						android.R.layout.simple_spinner_dropdown_item);
				spCity.setAdapter(cityAdapter);
				spCity.setOnItemSelectedListener(citySelectedListener);
				
				// 恢复初值
				if(show==false){
					selectdistrictname = "";
					selectdistrictid = "";
					selectedhospitalname = "";
					selectedhospitalid = "";
					selectdoctorname = "";
					selectdoctorid = "";
					hospital.setText("");
					district.setText("");
					doctor.setText("");
					hospital.setHint(
							getResources().getString(R.string.selecthospital));
					district.setHint("区");
					doctor.setHint("医生");
				}
				
				if(current!=null){
					String city = current.getCity();
					int k = cityAdapter.getCount();
					for(int i=0;i<k;i++){
						String temp = cityAdapter.getItem(i).toString();
						if(getCity(temp).equals(city)||temp.equals(city)){
							spCity.setSelection(i, true);
							break;
						}
					}
				}
			} catch (Exception e) {
				Log.d("adduser", "Select Province error:" + e.getMessage());
			}
		}

		public void onNothingSelected(AdapterView<?> parent) {

		}
	};
	

	/**
	 * Records the city and, unless show is set, clears the lower selections. Because show is reset
	 * to false here, only the first city selection after a profile load keeps the loaded values;
	 * any later change clears them.
	 */
	private AdapterView.OnItemSelectedListener citySelectedListener = 
			new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			try {
				Spinner spCity = (Spinner) parent;
				selectCity = (String) spCity.getItemAtPosition(position);
				
				// 恢复初值
				if(show==false){
					selectdistrictname = "";
					selectdistrictid = "";
					selectedhospitalname = "";
					selectedhospitalid = "";
					selectdoctorname = "";
					selectdoctorid = "";
					hospital.setText("");
					district.setText("");
					doctor.setText("");
					hospital.setHint(
							getResources().getString(R.string.selecthospital));
					district.setHint("区");
					doctor.setHint("医生");
				}
				
				show = false;
				
			} catch (Exception e) {
				Log.d("adduser", "Select City error:" + e.getMessage());
			}
		}

		public void onNothingSelected(AdapterView<?> parent) {

		}
	};

	/**
	 * Fills the province spinner from ProvinceCityData. In edit mode it selects the row that
	 * equals the stored province, either directly or after getProvince strips the suffix.
	 * Selecting a row leads to itemSelectedListener, which builds the city list, so the whole
	 * preselection chain starts here.
	 */
	private void initProvince() {
		 try{
	    	    ArrayAdapter<String> provinceAdapter = new ArrayAdapter<String>(
						AddUserActivity.this, android.R.layout.simple_spinner_item,
						getProvinceNames());
				provinceAdapter.setDropDownViewResource(
						android.R.layout.simple_spinner_dropdown_item);
				spProvince.setAdapter(provinceAdapter);
				spProvince.setOnItemSelectedListener(itemSelectedListener);
				
				if(current!=null){
					String prov = current.getProvince();
					int k = provinceAdapter.getCount();
					for(int i=0;i<k;i++){
						String tempProv = provinceAdapter.getItem(i).toString();
						if(getProvince(tempProv).equals(prov)||tempProv.equals(prov)){
							spProvince.setSelection(i, true);
							break;
						}
					}
				}
				
			} catch (Exception e) {
				
				Log.d("childInfo", "InitProvince:" + e.getMessage());
			}
	}

	/**
	 * In each row of ProvinceCityData.citys, element 0 is the province name and the remaining
	 * elements are its cities.
	 */
	private static List<String> getProvinceNames() {
		List<String> names = new ArrayList<String>();
		String[][] data = ProvinceCityData.citys;
		for (String[] d : data) {
			names.add(d[0]);
		}
		return names;
	}

	/**
	 * Returns the cities listed after the province name in the matching rows; an unknown province
	 * yields an empty list.
	 */
	private static List<String> getCityNames(String provinceName) {
		String[][] data = ProvinceCityData.citys;
		List<String> names = new ArrayList<String>();
		for (String[] d : data) {
			if (d[0].equals(provinceName)) {
				for (int i = 1; i < d.length; i++) {
					names.add(d[i]);
				}
			}
		}

		return names;
	}
	/**
	 * Removes 省, 市 and 自治区 so that a list entry like "X省" compares equal to a stored "X". Every
	 * occurrence is removed, not only a trailing one.
	 */
	String getProvince(String province){
		return province.replaceAll("省","").replaceAll("市","").replaceAll("自治区","");
	}
	/**
	 * Removes every 市 so that "Y市" matches a stored "Y".
	 */
	String getCity(String city){
		return city.replaceAll("市","");
	}

}
