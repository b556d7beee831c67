/*
 * Runs a screen that creates, edits or deletes one delivery address. onCreate picks the mode from
 * the "addrid" extra. A non-blank value other than "-1" fills the form from intent extras and
 * keeps the delete button. Any other value leaves the form blank. Province and city spinners are
 * filled from ProvinceCityData.citys, and the district is picked in a dialog after a background
 * fetch. Each service call runs in an AsyncTask that posts a code to mHandler, which dismisses the
 * progress dialog and reports the result. The fields ds, dsindex and emessage carry data from
 * those tasks to the handler.
 */
package com.team.child.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.team.child.ProvinceCityData;
import com.team.child.logic.AddressServices;
import com.team.child.logic.RegionDiagResourceServices;
import com.team.child.model.Address;
import com.team.child.model.District;
import com.team.child.util.Tips;
import com.team.nj.child.R;

import java.util.ArrayList;
import java.util.List;

public class AddressEdit extends Activity {
	private ProgressDialog proDialog;
	private EditText manname;
	private EditText manaddress;
	private EditText mantels;
	private EditText zipcode;
	private String addrid;
	private TextView addtitle;
	private boolean checked;
	private CheckBox box;
	private Spinner spProvince;
	private Spinner spCity;
	private EditText district;
	/**
	 * Districts from the last fetch. The handler's dialog reads this list after getdistrictTask
	 * posts code 200.
	 */
	private List<District> ds;
	/**
	 * Index picked in the district dialog. getdistrictTask resets it to 0 to match the dialog's
	 * preselected first item.
	 */
	private int dsindex;

	/**
	 * Spinner text exactly as shown. It is sent unchanged to the services and to the district
	 * lookup.
	 */
	private String selectProvince;
	private String selectCity;
	/**
	 * Set to empty strings whenever a province or city selection clears the district, unless show
	 * is true.
	 */
	private String selectdistrictid;
	private String selectdistrictname;
	/**
	 * Written by a background task just before it posts a failure code. It is empty after a
	 * service returns false and holds the exception message after a throw.
	 */
	private String emessage = "";
	/**
	 * Only the value "trade" makes a successful add return the new id to the caller.
	 */
	String from;
	private Button ac_deladdress_button;
	private Button ac_addaddress_button;

	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		setContentView(R.layout.activity_addressedit);
		from = getIntent().getStringExtra("from");
		this.spProvince = (Spinner) this.findViewById(R.id.adduserspprovince);
		this.spCity = (Spinner) this.findViewById(R.id.adduserspcity);
		district = (EditText) this.findViewById(R.id.district11);
		district.setHintTextColor(Color.GRAY);
		district.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both values are set only by the spinner listeners. Until a selection has been
				// delivered, the lookup is refused.
				if (selectProvince == null || selectCity == null || selectProvince.trim().length() == 0 || selectCity.trim().length() == 0) {
					Tips.tip(AddressEdit.this, "请先选择省市");
					return;
				}
				// The dialog is cancelable. mHandler dismisses it when any result code arrives.
				proDialog = ProgressDialog.show(AddressEdit.this, getString(R.string.connecting), getString(R.string.waiting), true, true);
				getdistrictTask task = new getdistrictTask();
				// The argument is ignored by doInBackground.
				task.execute("111");
			}
		});
		addrid = this.getIntent().getStringExtra("addrid");
		manname = (EditText) this.findViewById(R.id.manname);
		addtitle = (TextView) this.findViewById(R.id.addtitle);
		manaddress = (EditText) this.findViewById(R.id.manaddress);
		mantels = (EditText) this.findViewById(R.id.mantels);
		zipcode = (EditText) this.findViewById(R.id.zipcode);
		ac_deladdress_button = (Button) this.findViewById(R.id.ac_deladdress_button);
		ac_deladdress_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				proDialog = ProgressDialog.show(AddressEdit.this, getString(R.string.delttingdate),
						getString(R.string.waiting), true, true);
				delTask task = new delTask();
				task.execute("111");
			}
		});
		ac_addaddress_button = (Button) this.findViewById(R.id.ac_addaddress_button);
		ac_addaddress_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The zip code is optional and is only checked when non-blank. The phone must be
				// present and pass errortel, and the name must be present. The address text is not
				// checked.
				String post = zipcode.getText().toString();
				if (post != null && post.trim().length() > 0) {
					if (!checkPost(post)) {
						Tips.tip(AddressEdit.this, "请输入正确邮编");
						return;
					}
				}
				if (TextUtils.isEmpty(mantels.getText().toString())) {
					Tips.tip(AddressEdit.this, "请输入手机号码");
					return;
				}
				if (errortel(mantels.getText().toString())) {
					Tips.tip(AddressEdit.this, "请输入正确手机号码");
					return;
				}

				if (TextUtils.isEmpty(manname.getText().toString())) {
					Tips.tip(AddressEdit.this, "请输入收货人");
					return;
				}

				// Same id test as in onCreate, so an edit screen modifies and a create screen
				// adds.
				if (addrid != null && !addrid.trim().equals("") && !addrid.trim().equals("-1")) {
					proDialog = ProgressDialog.show(AddressEdit.this, getString(R.string.gettingdate),
							getString(R.string.waiting), true, true);
					modifyTask task = new modifyTask();
					task.execute("111");
				} else {
					proDialog = ProgressDialog.show(AddressEdit.this, getString(R.string.gettingdate),
							getString(R.string.waiting), true, true);
					addTask task = new addTask();
					task.execute("111");
				}
			}
		});
		box = (CheckBox) this.findViewById(R.id.checkBox1);
		// Mirrors the box into checked. The tasks read box.isChecked() directly.
		box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					checked = true;
				} else {
					checked = false;
				}
			}
		});
		ImageView pre = (ImageView) this.findViewById(R.id.addressrpre);
		pre.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// For example, addrid "12" opens edit mode, while "-1", "" or a missing extra opens create
		// mode.
		if (addrid != null && !addrid.trim().equals("") && !addrid.trim().equals("-1")) {
			this.manname.setText(this.getIntent().getStringExtra("name"));
			this.manaddress.setText(this.getIntent().getStringExtra("addr"));
			this.mantels.setText(this.getIntent().getStringExtra("mobile"));
			this.zipcode.setText(this.getIntent().getStringExtra("zipcode"));
			String isDefault = getIntent().getStringExtra("isDefault");
			String selectdisid = this.getIntent().getStringExtra("selectdisid");
			String selectdisname = getIntent().getStringExtra("selectdisname");
			district.setText(selectdisname);
			String pro = getIntent().getStringExtra("province");
			String city = getIntent().getStringExtra("city");
			addtitle.setText("修改收货地址");
			ac_addaddress_button.setText(this.getResources().getString(R.string.modifyaddress));
			// Only the exact string "1" checks the box. Any other value, or none, leaves it
			// unchecked.
			if ("1".equals(isDefault)) {
				box.setChecked(true);
			} else {
				box.setChecked(false);
			}
			this.selectdistrictname = selectdisname;
			this.selectdistrictid = selectdisid;
			// Holds only the saved province and city. initProvince and the province listener use
			// them as targets to preselect.
			current = new Address();
			current.setProvince(pro);
			current.setCity(city);
			// Keeps the prefilled district from being wiped when the province and city listeners
			// first run. The city listener sets it back to false, so later changes clear the
			// district.
			this.show = true;
			initProvince();
		} else {
			ac_deladdress_button.setVisibility(View.INVISIBLE);
			addtitle.setText("创建收货地址");
			// With current null, neither spinner is preselected and the first entries stay
			// selected.
			current = null;
			initProvince();
		}

	}

	private Address current = null;

	boolean show = false;

	/**
	 * Fills the province spinner and, in edit mode, selects the first entry that equals the saved
	 * province either as is or after getProvince strips suffixes. For example, an entry "X省"
	 * matches a saved "X". Any exception is only logged.
	 */
	private void initProvince() {
		try {
			ArrayAdapter<String> provinceAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, getProvinceNames());
			provinceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			this.spProvince.setAdapter(provinceAdapter);
			this.spProvince.setOnItemSelectedListener(itemSelectedListener);
			if (current != null) {
				String prov = current.getProvince();
				int count = provinceAdapter.getCount();
				for (int i = 0; i < count; i++) {
					String tempProv = provinceAdapter.getItem(i);
					if ((getProvince(tempProv).equals(prov)) || (tempProv.equals(prov))) {
						this.spProvince.setSelection(i, true);
						break;
					}
				}
			}
		} catch (Exception ex) {
			Log.d("childInfo", "InitProvince:" + ex.getMessage());
		}
	}

	private AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			try {
				Spinner spProvince = (Spinner) parent;
				selectProvince = (String) spProvince.getItemAtPosition(position);
				// The city list is rebuilt on every province change, and the city listener is
				// attached again.
				ArrayAdapter<String> cityAdapter = new ArrayAdapter<String>(AddressEdit.this, android.R.layout.simple_spinner_item, getCityNames(selectProvince));
				cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spCity.setAdapter(cityAdapter);
				spCity.setOnItemSelectedListener(citySelectedListener);
				// A new province invalidates the district unless an edit-mode prefill is still
				// being restored.
				if (!show) {
					selectdistrictname = "";
					selectdistrictid = "";
					district.setText("");
					district.setHint("区");

				}
				// current is never cleared. Each later province change also tries to select the
				// saved city, and it leaves the selection alone when no entry matches.
				if (current != null) {

					String city = current.getCity();
					int count = cityAdapter.getCount();
					for (int i = 0; i < count; i++) {
						String temp = cityAdapter.getItem(i);
						// Matches either the raw entry or the entry with "市" removed, the same way
						// provinces are matched.
						if ((getCity(temp).equals(city)) || (temp.equals(city))) {
							spCity.setSelection(i, true);
							break;
						}
					}
				}
			} catch (Exception ex) {
				Log.d("adduser", "Select Province error:" + ex.getMessage());
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	private AdapterView.OnItemSelectedListener citySelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			try {
				Spinner spCity = (Spinner) parent;
				selectCity = (String) spCity.getItemAtPosition(position);

				// Same clearing rule as the province listener, since a district belongs to one
				// city.
				if (!show) {
					selectdistrictname = "";
					selectdistrictid = "";
					district.setText("");
					district.setHint("区");

				}
				// From here on, every province or city change clears the chosen district.
				show = false;
			} catch (Exception ex) {
				Log.d("adduser", "Select City error:" + ex.getMessage());
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	/**
	 * Each row of ProvinceCityData.citys starts with a province name. For example, a row {P, C1,
	 * C2} gives P.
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
	 * Collects every element after index 0 of each row whose first element equals the name. For
	 * example, {P, C1, C2} gives [C1, C2]. An unknown name gives an empty list.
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
	 * Removes "省", "市" and "自治区" anywhere in the string, not only at the end. None of them contain
	 * regex metacharacters, so replaceAll treats them literally.
	 */
	String getProvince(String province) {

		province = province.replaceAll("省", "").replaceAll("市", "").replaceAll("自治区", "");
		return province;
	}

	/**
	 * Removes every "市" so that a saved city without the suffix can match a spinner entry.
	 */
	String getCity(String city) {
		city = city.replaceAll("市", "");
		return city;
	}

	/**
	 * Created during activity construction, so messages are handled on the main thread, where the
	 * dialogs and views may be touched. Codes: 200 for districts ready, 30, 20 and 50 for add,
	 * modify and delete success, and negative codes for their failures.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (proDialog != null) {
				proDialog.dismiss();
			}
			switch (msg.what) {
			case 200:
				// A null list shows a dialog with no items instead of failing.
				String[] content = new String[0];
				if (ds != null) {
					int size = ds.size();
					content = new String[size];
					for (int i = 0; i < size; i++) {
						content[i] = ds.get(i).getName();
					}
				}
				new AlertDialog.Builder(AddressEdit.this).setTitle("请选择").setIcon(android.R.drawable.ic_dialog_info)
						.setSingleChoiceItems(content, 0, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dsindex = which;
							}
						}).setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// For an empty list, dsindex 0 is not below size 0, so confirming
								// changes nothing.
								if (ds == null || dsindex >= ds.size()) {
									return;
								}

								selectdistrictid = ds.get(dsindex).getId();
								selectdistrictname = ds.get(dsindex).getName();
								district.setText(selectdistrictname);
								dialog.dismiss();
							}
						}).show();
				break;
			case 30:
				Tips.tip(AddressEdit.this, "增加地址成功");
				// The new id from addTask, posted with sendMessage because it needs obj.
				String id = (String) msg.obj;
				// Only a caller that passed from "trade" receives the id as a result. Otherwise
				// the screen just closes.
				if (from != null && from.trim().equals("trade")) {
					Intent intent = new Intent();
					intent.putExtra("addrid", id);
					setResult(RESULT_OK, intent);
				}
				finish();
				break;
			case 20:
				Tips.tip(AddressEdit.this, "修改地址成功");
				finish();
				break;

			case 50:
				Tips.tip(AddressEdit.this, "删除地址成功");
				finish();
				break;
			case -10:
				Tips.tip(AddressEdit.this, emessage);
				break;
			case -30:
				// A service that returned false leaves emessage empty, so the generic failure text
				// is shown. A thrown exception's message is shown instead.
				if (emessage != null && emessage.length() > 0) {
					Tips.tip(AddressEdit.this, emessage);
				} else {
					Tips.tip(AddressEdit.this, "增加地址失败");
				}
				break;
			case -20:
				if (emessage != null && emessage.length() > 0) {
					Tips.tip(AddressEdit.this, emessage);
				} else {
					Tips.tip(AddressEdit.this, "修改地址失败");
				}
				break;
			case -50:
				if (emessage != null && emessage.length() > 0) {
					Tips.tip(AddressEdit.this, emessage);
				} else {
					Tips.tip(AddressEdit.this, "删除地址失败");
				}
				break;
			default:
				Tips.tip(AddressEdit.this, emessage);
				break;
			}
		}
	};

	/**
	 * Sends only the id, so deletion does not depend on the form contents.
	 */
	class delTask extends AsyncTask<Object, Integer, Integer> {
		@Override
		protected Integer doInBackground(Object... params) {
			try {
				Address a = new Address();
				a.setId(addrid);
				AddressServices serv = new AddressServices();
				boolean b = serv.del(a);
				if (b) {
					mHandler.sendEmptyMessage(50);
				} else {

					// Clears any earlier error so the handler falls back to the generic
					// delete-failure text.
					emessage = "";
					mHandler.sendEmptyMessage(-50);
				}

			} catch (Exception e) {
				emessage = e.getMessage();
				mHandler.sendEmptyMessage(-50);
			}
			return 0;
		}
	}

	/**
	 * matches() requires the whole string to fit, so the code must be exactly six digits with a
	 * non-zero first digit. "210000" passes, while "012345" and "2100001" fail.
	 */
	public boolean checkPost(String post) {
		String regex = "[1-9]\\d{5}(?!\\d)";
		return post.matches(regex);
	}

	/**
	 * Returns true when the number is invalid. The trimmed text must be exactly 11 ASCII digits,
	 * so "13800000000" gives false. The tasks send the untrimmed text.
	 */
	private boolean errortel(String str) {
		boolean error = true;
		if (str.trim().length() == 11) {
			int length = str.trim().length();
			for (int i = 0; i < length; i++) {
				char a = str.trim().charAt(i);
				if (a > '9' || a < '0') {
					return error;
				}
			}
			return false;
		} else {
			return error;
		}
	}

	/**
	 * Builds the full Address from the form and current selections, including the id being edited,
	 * and posts 20 or -20.
	 */
	class modifyTask extends AsyncTask<Object, Integer, Integer> {
		@Override
		protected Integer doInBackground(Object... params) {
			try {
				Address t = new Address();
				t.setAddress(manaddress.getText().toString());
				t.setId(addrid);
				t.setIsdefault(box.isChecked() ? "1" : "0");
				t.setManname(manname.getText().toString());
				t.setTel(mantels.getText().toString());
				t.setZipcode(zipcode.getText().toString());
				t.setCity(selectCity);
				t.setProvince(selectProvince);
				// These may be empty strings if the province or city changed after the prefill and
				// no new district was picked.
				t.setDistrictid(selectdistrictid);
				t.setDistrictname(selectdistrictname);
				AddressServices serv = new AddressServices();
				boolean b = serv.modify(t);
				if (b) {
					mHandler.sendEmptyMessage(20);
				} else {

					emessage = "";
					mHandler.sendEmptyMessage(-20);
				}

			} catch (Exception e) {
				emessage = e.getMessage();
				mHandler.sendEmptyMessage(-20);
			}
			return 0;
		}
	}

	class getdistrictTask extends AsyncTask<Object, Integer, Integer> {
		@Override
		protected Integer doInBackground(Object... params) {
			try {
				RegionDiagResourceServices serv = new RegionDiagResourceServices();
				// ds is assigned here before code 200 is posted, so the handler sees the fresh
				// list.
				ds = serv.getDistricts(selectProvince, selectCity);
				dsindex = 0;
				mHandler.sendEmptyMessage(200);
			} catch (Exception e) {
				emessage = e.getMessage();
				// The district dialog is not shown. The handler only displays the exception
				// message.
				mHandler.sendEmptyMessage(-10);
			}
			return 0;
		}
	}

	/**
	 * Same fields as modifyTask but without an id. The service returns the new id.
	 */
	class addTask extends AsyncTask<Object, Integer, Integer> {
		@Override
		protected Integer doInBackground(Object... params) {
			try {
				Address t = new Address();
				t.setAddress(manaddress.getText().toString());
				t.setIsdefault(box.isChecked() ? "1" : "0");
				t.setManname(manname.getText().toString());
				t.setTel(mantels.getText().toString());
				t.setZipcode(zipcode.getText().toString());
				t.setCity(selectCity);
				t.setProvince(selectProvince);
				t.setDistrictid(selectdistrictid);
				t.setDistrictname(selectdistrictname);
				AddressServices serv = new AddressServices();
				String id = serv.addAddress(t);
				// A non-empty id means success. A null id throws here and is caught below, ending
				// as code -30.
				if (id.length() > 0) {
					Message currentMsg = new Message();
					currentMsg.obj = id;
					currentMsg.what = 30;
					mHandler.sendMessage(currentMsg);
				} else {

					emessage = "";
					mHandler.sendEmptyMessage(-30);
				}

			} catch (Exception e) {
				emessage = e.getMessage();
				mHandler.sendEmptyMessage(-30);
			}
			return 0;
		}
	}
}
