/*
 * Loads the signed-in user's child record on a background task, fills an edit form with it, and
 * saves the edited form back through EditChildService. onCreate reads the uid and starts a "list"
 * EditChildTask, which stores the first returned record in curChildInfo and posts a code to
 * mHandler. On the main thread the handler runs init() to set the sex radio group, the province
 * and city spinners and the text fields, then closes the progress dialog. submit() copies the form
 * into curChildInfo, creating one when none was loaded, and starts a "submit" task that calls add
 * when the record has no id and mod otherwise. Province and city choices come from
 * ProvinceCityData rows, whose first entry is a province name and whose remaining entries are its
 * cities.
 */
package com.team.child.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.team.child.LBSApplication;
import com.team.child.ProvinceCityData;
import com.team.child.exception.LBSException;
import com.team.child.logic.EditChildService;
import com.team.child.model.ChildInfo;
import com.team.child.util.Tips;
import com.team.nj.child.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 编辑小孩信息
 */
public class EditChildActivity extends Activity implements View.OnClickListener {

	/**
	 * Text fields that initValues fills from the record and that submit reads back into it.
	 */
	private EditText etName, etNickname, etBirthday, etHeight, etWeight, etBloodType, etGeneticDiseases, etAllergicHistory;

	private RadioGroup rgSex;

	private Spinner spProvince, spCity;

	/**
	 * Holds "male" or "female", the value saved on submit; initSexRatioGroup and the radio
	 * listener keep it in step with the checked button.
	 */
	private String sex;

	/**
	 * Updated only by the spinner listeners; submit copies both as they stand, so they reflect
	 * whatever the spinners last reported.
	 */
	private String selectProvince, selectCity;

	private ProgressDialog proDialog;

	/**
	 * The record being edited, where null means a new child. The "list" task assigns it on the
	 * background thread, and submit creates one when it is still null.
	 */
	private ChildInfo curChildInfo = null;

	private String uid = null;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 网络异常
			case 0:
				closeProDlg();
				Tips.tip(EditChildActivity.this, "通讯异常！");
				break;
			// 查询成功
			case 1:
			// Codes 1 and 2 share init(); for code 2 curChildInfo is still null, so initValues
			// clears the form to its defaults.
			case 2:
				// 查询到是一条新数据
				init();
				closeProDlg();
				break;
			// 提交成功
			case 3:
				closeProDlg();
				Tips.tip(EditChildActivity.this, "提交成功！");
				break;
			// 提交失败
			case 4:
				closeProDlg();
				Tips.tip(EditChildActivity.this, "提交失败，请重试！");
				// After a failed submit the form and the record, with its id, stay as they were,
				// so the next submit tries the same save again.
				break;
			default:
				break;
			}
		}

	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_childmng);

		ImageView pre = (ImageView) findViewById(R.id.childmngpre);
		pre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditChildActivity.this.finish();
			}
		});

		etName = (EditText) findViewById(R.id.cname);
		etNickname = (EditText) findViewById(R.id.nickname);
		rgSex = (RadioGroup) findViewById(R.id.radioGroup1);
		etBirthday = (EditText) findViewById(R.id.birthday);
		etHeight = (EditText) findViewById(R.id.height);
		etWeight = (EditText) findViewById(R.id.weight);
		etBloodType = (EditText) findViewById(R.id.blood);
		etGeneticDiseases = (EditText) findViewById(R.id.geneticDiseases);
		etAllergicHistory = (EditText) findViewById(R.id.allergicHistory);
		spProvince = (Spinner) findViewById(R.id.spprovince);
		spCity = (Spinner) findViewById(R.id.spcity);

		etBirthday.setOnClickListener(this);
		this.findViewById(R.id.llChildInfoOk).setOnClickListener(this);

		// The uid is read first because the "list" task takes it as its second parameter and
		// submit stamps it on the record.
		uid = LBSApplication.getApplication().getUid();
		// The progress dialog stays up until mHandler receives the task's result code and closes
		// it.
		showProDlg(getString(R.string.loading_content_data));
		getChild();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int monthOfYear = calendar.get(Calendar.MONTH);
		int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		return new DatePickerDialog(this, onDateSetListener, year, monthOfYear, dayOfMonth);
	}

	DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// The month argument is zero-based, hence +1; parts are not zero-padded, so month
			// index 0 and day 5 give "...-1-5", which the yyyy-MM-dd pattern in submit still
			// parses.
			etBirthday.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
		}
	};

	/**
	 * The sex group and spinners are set before initValues, and each reads curChildInfo for the
	 * value to preselect.
	 */
	private void init() {
		initSexRatioGroup();
		initProvince();
		initValues();
	}

	private void initValues() {
		if (curChildInfo != null) {
			etName.setText(curChildInfo.getName());
			etNickname.setText(curChildInfo.getNickname());
			try {
				// Stored birth dates use the 17-digit yyyyMMddHHmmssSSS form and are shown as
				// yyyy-MM-dd; on a parse failure the birthday field keeps its previous text while
				// the other fields are still filled.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault());
				SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
				String birthday = curChildInfo.getDateBirth();
				if (birthday != null && !"".equals(birthday)) {
					birthday = sdf1.format(sdf.parse(birthday));
				}
				etBirthday.setText(birthday);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			etHeight.setText(String.valueOf(curChildInfo.getHeight()));
			etWeight.setText(String.valueOf(curChildInfo.getWeight()));
			etBloodType.setText(curChildInfo.getBloodType());
			etGeneticDiseases.setText(curChildInfo.getGeneticDiseases());
			etAllergicHistory.setText(curChildInfo.getAllergicHistory());
		} else {
			clear();
		}
	}

	private void clear() {
		// Nulling the record makes the sex group fall back to male and leaves the province spinner
		// on its first entry.
		curChildInfo = null;
		etName.setText("");
		etNickname.setText("");
		etBirthday.setText("");
		etHeight.setText("");
		etWeight.setText("");
		etBloodType.setText("");
		etGeneticDiseases.setText("");
		etAllergicHistory.setText("");
		initSexRatioGroup();
		initProvince();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the birthday field opens the date picker under dialog id 1, the same id
		// showAlertDlg uses.
		case R.id.birthday:
			showDialog(1);
			break;
		case R.id.llChildInfoOk:
			submit();
			break;
		default:
			break;
		}
	}

	private void initSexRatioGroup() {
		// Any value other than "female", including null, selects the boy button.
		if (curChildInfo != null && "female".equals(curChildInfo.getSex())) {
			sex = "female";
			rgSex.check(R.id.girl);
		} else {
			sex = "male";
			rgSex.check(R.id.boy);
		}
		rgSex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The checked button's label is compared with the prop_child_boy string: a match
				// gives "male" and anything else "female".
				int radioButtonId = group.getCheckedRadioButtonId();
				RadioButton rb = (RadioButton) EditChildActivity.this.findViewById(radioButtonId);
				sex = rb.getText().toString();
				if (getString(R.string.prop_child_boy).equals(sex)) {
					sex = "male";
				} else {
					sex = "female";
				}
			}
		});
	}

	private void initProvince() {
		try {
			// The province list is rebuilt from ProvinceCityData on every call, so clear() also
			// resets the spinner's items.
			ArrayAdapter<String> provinceAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, getProvinceNames());
			provinceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spProvince.setAdapter(provinceAdapter);
			spProvince.setOnItemSelectedListener(itemSelectedListener);
			if (curChildInfo != null) {
				String prov = curChildInfo.getProvince();
				int count = provinceAdapter.getCount();
				// A linear scan for the saved province; if no name matches, the spinner keeps its
				// first item.
				for (int i = 0; i < count; i++) {
					if (provinceAdapter.getItem(i).toString().equals(prov)) {
						// Selecting a province fires itemSelectedListener, which rebuilds the city
						// spinner for that province.
						spProvince.setSelection(i, true);
						break;
					}
				}
			}
		} catch (Exception e) {
			Log.d("childInfo", "InitProvince:" + e.getMessage());
		}
	}

	private AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			try {
				// Each province change replaces the city adapter, so a city chosen under the
				// previous province no longer applies.
				Spinner spinner = (Spinner) parent;
				selectProvince = (String) spinner.getItemAtPosition(position);
				ArrayAdapter<String> cityAdapter = new ArrayAdapter<String>(EditChildActivity.this, android.R.layout.simple_spinner_item, getCityNames(selectProvince));
				cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spCity.setAdapter(cityAdapter);
				spCity.setOnItemSelectedListener(citySelectedListener);
				// The saved city is restored only when it appears in the new province's list;
				// after the user switches province it usually does not.
				if (curChildInfo != null) {
					String city = curChildInfo.getCity();
					int count = cityAdapter.getCount();
					for (int i = 0; i < count; i++) {
						if (cityAdapter.getItem(i).toString().equals(city)) {
							spCity.setSelection(i, true);
							break;
						}
					}
				}
			} catch (Exception e) {
				Log.d("childInfo", "Select Province error:" + e.getMessage());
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
				Spinner spinner = (Spinner) parent;
				selectCity = (String) spinner.getItemAtPosition(position);
			} catch (Exception e) {
				Log.d("childInfo", "Select City error:" + e.getMessage());
			}

		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}

	};

	private static List<String> getProvinceNames() {
		List<String> names = new ArrayList<String>();
		String[][] data = ProvinceCityData.citys;
		for (String[] d : data) {
			names.add(d[0]);
		}
		return names;
	}

	/**
	 * Returns the entries after the first column of each row whose first entry matches; an unknown
	 * province gives an empty list.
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
	 * The load runs asynchronously and its result reaches the form only through mHandler, so the
	 * return value here is always null.
	 */
	private ChildInfo getChild() {
		EditChildTask task = new EditChildTask();
		task.execute("list", uid);
		return null;
	}

	private void submit() {
		// 新增
		if (curChildInfo == null) {
			// A new record has no id, so the submit task takes the add path for it.
			curChildInfo = new ChildInfo();
		}
		// The progress dialog is shown before validation; showAlertDlg closes it again when a
		// check fails.
		showProDlg(getString(R.string.loading_content_opera));
		curChildInfo.setName(etName.getText().toString());
		if (curChildInfo.getName() != null && !"".equals(curChildInfo.getName())) {
			curChildInfo.setNickname(etNickname.getText().toString());
			String tmpNum = etHeight.getText().toString();
			// An empty height or weight is stored as 0.
			if (tmpNum == null || "".equals(tmpNum)) {
				tmpNum = "0";
			}
			curChildInfo.setHeight(Float.parseFloat(tmpNum));
			tmpNum = etWeight.getText().toString();
			if (tmpNum == null || "".equals(tmpNum)) {
				tmpNum = "0";
			}
			curChildInfo.setWeight(Float.parseFloat(tmpNum));
			curChildInfo.setBloodType(etBloodType.getText().toString());
			curChildInfo.setAllergicHistory(etAllergicHistory.getText().toString());
			curChildInfo.setGeneticDiseases(etGeneticDiseases.getText().toString());
			// Province and city are whatever the spinner listeners last recorded, not read from
			// the spinners here.
			curChildInfo.setProvince(selectProvince);
			curChildInfo.setCity(selectCity);
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault());
				SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
				String tmpBirthday = etBirthday.getText().toString();
				// A missing birthday stops the submit; passing true to showAlertDlg makes its OK
				// button reopen the date picker.
				if (tmpBirthday == null || "".equals(tmpBirthday)) {
					etName.clearFocus();
					showAlertDlg("请填写宝贝生日！", true);
					return;
				} else {
					if (tmpBirthday != null && !"".equals(tmpBirthday)) {
						// A picked date is converted back to the stored form, its yyyyMMdd digits
						// followed by nine zeros for the time fields.
						tmpBirthday = sdf.format(sdf1.parse(tmpBirthday));
					}
					curChildInfo.setDateBirth(tmpBirthday);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}

			curChildInfo.setSex(sex);
			curChildInfo.setUid(uid);
			EditChildTask task = new EditChildTask();
			task.execute("submit");
		} else {
			// An empty name stops the submit before any field other than the name is copied into
			// the record.
			showAlertDlg("请填写宝贝姓名！", false);
			etName.requestFocus();
		}
	}

	private void showProDlg(String content) {
		// Any open progress dialog is dismissed first, so proDialog always refers to the newest
		// one.
		closeProDlg();
		proDialog = ProgressDialog.show(EditChildActivity.this, getString(R.string.loading_title), content, true, true);
	}

	private void closeProDlg() {
		if (proDialog != null) {
			proDialog.dismiss();
		}
	}

	private void showAlertDlg(String msg, final boolean isBirthday) {
		closeProDlg();
		AlertDialog.Builder builder = new AlertDialog.Builder(EditChildActivity.this);
		builder.setIcon(R.drawable.new_emergency);
		builder.setTitle("提示");
		builder.setMessage(msg);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				if (isBirthday) {
					showDialog(1);
				}
			}
		});
		builder.show();
	}

	/**
	 * Takes the method name as its first parameter and, for "list", the uid as its second; it
	 * reports results only through mHandler codes and its return value is always null.
	 */
	class EditChildTask extends AsyncTask<Object, Integer, Integer> {
		@Override
		protected Integer doInBackground(Object... params) {
			String method = (String) params[0];
			// 列表加载
			if ("list".equals(method)) {
				String uid = (String) params[1];
				try {
					List<ChildInfo> cList = new EditChildService().list(uid);
					if (cList != null && cList.size() > 0) {
						// The record is assigned before code 1 is posted, so init sees it when the
						// handler runs.
						curChildInfo = cList.get(0);
						mHandler.sendEmptyMessage(1);
					} else {
						mHandler.sendEmptyMessage(2);
					}
				} catch (LBSException e) {
					mHandler.sendEmptyMessage(0);
				}
			} else if ("submit".equals(method)) {
				boolean flag = false;
				try {
					if (curChildInfo != null) {
						// 新增
						if (curChildInfo.getId() == null || "".equals(curChildInfo.getId())) {
							flag = new EditChildService().add(curChildInfo);
						}
						// 已存在则修改
						else {
							// mod answers null on failure; the record itself is kept
							if (new EditChildService().mod(curChildInfo) != null) {
								flag = true;
							}
						}
					}
					// The flag stays false when there is no record, so that case is also reported
					// as code 4.
					if (flag) {
						mHandler.sendEmptyMessage(3);
					} else {
						mHandler.sendEmptyMessage(4);
					}
				} catch (LBSException e) {
					mHandler.sendEmptyMessage(0);
				}
			}

			return null;
		}
	}

}
