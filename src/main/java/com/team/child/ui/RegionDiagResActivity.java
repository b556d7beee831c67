/*
 * Lets the user pick a province and then one of its cities from two spinners filled from
 * ProvinceCityData.citys. Tapping the search text runs a background lookup through
 * RegionDiagResourceServices.getinfo. The task posts its outcome to mHandler, which on the UI
 * thread stores the list in listItem, rebuilds the list adapter and dismisses the progress dialog
 * that search opened. Tapping a row packs that hospital's name, province, city and url into a JSON
 * string and opens RegionDiagResShowActivity with it. A downloadThread can fetch a resource's
 * image, attach it to the resource and write it as a JPEG under getSaveImgPath.
 */
package com.team.child.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.team.child.ProvinceCityData;
import com.team.child.ScLog;
import com.team.child.exception.LBSException;
import com.team.child.logic.RegionDiagResourceServices;
import com.team.child.model.RegionDiagResource;
import com.team.child.util.Tips;
import com.team.nj.child.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * 地区医院资源
 *
 */
public class RegionDiagResActivity extends Activity implements View.OnClickListener {

	private ProgressDialog proDialog;
	private ListView lv;
	private Spinner spProvince;
	private Spinner spCity;
	/**
	 * The spinner listeners write both fields, and RegionDiagResTask reads them on its worker
	 * thread; they stay null until a selection is made.
	 */
	private String selectProvince;// 已选择的省份
	private String selectCity;// 已选择的城市

	/**
	 * Replaced only in mHandler on the UI thread; the adapter reads it for row counts, row views
	 * and clicks.
	 */
	private List<RegionDiagResource> listItem = null;
	RegDiagResListViewAdapter adapter = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_region_diagres);

		lv = (ListView) this.findViewById(R.id.lvRegDiagRes);
		this.spProvince = (Spinner) findViewById(R.id.spprovince);
		this.spCity = (Spinner) findViewById(R.id.spcity);
		TextView tv = (TextView) this.findViewById(R.id.tvRegdiagresSearch);
		tv.setOnClickListener(this);

		ImageView pre = (ImageView) findViewById(R.id.regDiagResPre);
		pre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Only the province spinner is filled here; the city spinner gets its adapter in
		// itemSelectedListener once a province is selected.
		this.initProvince();
	}

	/**
	 * This runs from mHandler after each search, so every search gets a new adapter over the
	 * current listItem.
	 */
	private void initListView() {
		try {
			adapter = new RegDiagResListViewAdapter();
			lv.setAdapter(adapter);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long gid) {
					RegionDiagResource res = (RegionDiagResource) adapter.getItem(position);
					try {
						Intent intent = new Intent(RegionDiagResActivity.this, RegionDiagResShowActivity.class);
						Bundle bundle = new Bundle();
						// The keys must match the ones RegionDiagResShowActivity reads with
						// getString; with org.json, passing a null value to put leaves that key
						// out of the object.
						JSONObject json = new JSONObject();
						json.put("hospitalname", res.getHospitalname());
						json.put("province", res.getProvince());
						json.put("city", res.getCity());
						json.put("url", res.getUrl());
						// 将json放入bundle
						bundle.putString("json", json.toString());
						intent.putExtras(bundle);
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvRegdiagresSearch:
			this.search();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first down event of a back press finishes the activity; returning false leaves
		// every key, back included, to the default handling as well.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		}
		return false;
	}

	private void initProvince() {
		try {
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
					getProvinceNames());
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spProvince.setAdapter(adapter);
			spProvince.setOnItemSelectedListener(itemSelectedListener);
		} catch (Exception e) {
			Log.d("RegionDiagRes", "InitProvince:" + e.getMessage());
		}
	}

	// 获得省名称列表
	private static List<String> getProvinceNames() {
		// Takes element 0 of each row, so the spinner order follows ProvinceCityData.citys; a row
		// {P, C1, C2} adds P.
		List<String> names = new ArrayList<String>();
		String[][] data = ProvinceCityData.citys;
		for (String[] d : data) {
			names.add(d[0]);
		}
		return names;
	}

	// 获得市名称列表
	private static List<String> getCityNames(String provinceName) {
		// Each row holds a province name at index 0 followed by its cities, so a row {P, C1, C2}
		// with provinceName P gives [C1, C2]. An unknown name gives an empty list, and two rows
		// with the same province would have their cities joined.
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
	 * Each province selection builds a new city adapter and attaches citySelectedListener again,
	 * so the city list follows the chosen province; selectCity keeps its old value until a city
	 * item is selected.
	 */
	private AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			try {
				Spinner spProvince = (Spinner) parent;
				selectProvince = (String) spProvince.getItemAtPosition(position);

				ArrayAdapter<String> adapter = new ArrayAdapter<String>(RegionDiagResActivity.this,
						android.R.layout.simple_spinner_item, getCityNames(selectProvince));
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spCity.setAdapter(adapter);
				spCity.setOnItemSelectedListener(citySelectedListener);
			} catch (Exception e) {
				Log.d("RegionDiagRes", "Select Province error:" + e.getMessage());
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
			} catch (Exception e) {
				Log.d("RegionDiagRes", "Select City error:" + e.getMessage());
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};
	
	/**
	 * Message codes: 1 carries a non-empty list, 2 carries an empty or null list, and 0 carries
	 * nothing and reports an LBSException from the lookup.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg){
			try {
				switch (msg.what) {
				case 1:// 查询成功并且有返回数据
					listItem = (List<RegionDiagResource>) msg.obj;
					initListView();
					closeProDlg();
					break;
				case 2:// 成功，没有数据
					// The list may be null here; getCount then reports zero rows, so the previous
					// results disappear.
					listItem = (List<RegionDiagResource>) msg.obj;
					initListView();
					closeProDlg();
					Tips.tip(RegionDiagResActivity.this, "无数据！");
					break;
				case 0:// 异常
					closeProDlg();
					Tips.tip(RegionDiagResActivity.this, "通讯异常！");
					break;
				default:
					break;
				}
			} catch (Exception e) {
				closeProDlg();
				Tips.tip(RegionDiagResActivity.this, "通讯异常！");
			}
		}
	};

	private void search() {
		// showProDlg first dismisses any earlier dialog, so repeated taps keep only one dialog
		// open, although each tap starts its own task.
		this.showProDlg();
		RegionDiagResTask task = new RegionDiagResTask();
		task.execute();
	}
	
	// 医院列表适配器
	class RegDiagResListViewAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// A null listItem, as before the first search, shows zero rows.
			return listItem == null ? 0 : listItem.size();
		}
		
		@Override
		public Object getItem(int position) {
			// A position past the end yields null rather than an exception; the row click handler
			// then fails inside its try and opens nothing.
			return (listItem == null || listItem.size() <= position) ? null : listItem.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Returning null is reserved for a missing list or item; otherwise a new row is
			// inflated from region_disgres_custlv on each call.
			View v = null;
			if (listItem == null || listItem.size() <= position) {
				return v;
			}
			RegionDiagResource item = listItem.get(position);
			if (item == null)
				return v;
			String name = item.getHospitalname();
			String province = item.getProvince();
			String city = item.getCity();
			
			v = LayoutInflater.from(RegionDiagResActivity.this).inflate(R.layout.region_disgres_custlv, null);
			TextView tvName = (TextView) v.findViewById(R.id.tvHospitalName);
			TextView tvProvince = (TextView) v.findViewById(R.id.tvProvince);
			TextView tvCity = (TextView) v.findViewById(R.id.tvCity);
			
			// A null or empty field keeps whatever text the row layout defines.
			if (name != null && ! "".equals(name))
				tvName.setText(name);
			if (province != null && ! "".equals(province))
				tvProvince.setText(province);
			if (city != null && ! "".equals(city))
				tvCity.setText(city);
			return v;
		}
	}
	
	//地区查询异步查询
	class RegionDiagResTask extends AsyncTask<Object, Integer, Integer> {

		@Override
		protected Integer doInBackground(Object... params) {
			try {
				// Copied into locals so that trimming the suffixes below leaves the selected
				// values unchanged.
				String prov = selectProvince;
				String city = selectCity;
				// With no province or city selected, the task returns without posting any message.
				if (prov == null || "".equals(prov) || city == null || "".equals(city))
					return null;
				
				// Drops one trailing administrative suffix before the query: "省" or "市" removes
				// one character and "自治区" removes three, so a four-character name ending in "自治区"
				// keeps only its first character.
				if (prov.endsWith("省") || prov.endsWith("市")) {
					prov = prov.substring(0, prov.length() - 1);
				} else if (prov.endsWith("自治区")) {
					prov = prov.substring(0, prov.length() - 3);
				}
				// Cities lose a trailing "市" or "盟" in the same way; other endings stay as they
				// are.
				if (city.endsWith("市") || city.endsWith("盟")) {
					city = city.substring(0, city.length() - 1);
				}
				
				// The result replaces listItem only on the UI thread, when message 1 or 2 arrives.
				List<RegionDiagResource> found = new RegionDiagResourceServices().getinfo(prov , city);
				if (found != null && found.size() > 0) {
					mHandler.obtainMessage(1, found).sendToTarget();// 查询成功并且有返回数据
				} else {
					mHandler.obtainMessage(2, found).sendToTarget();// 查询成功，没有数据
				}
			} catch (LBSException e) {
				mHandler.sendEmptyMessage(0);
			}
			return null;
		}
	}
	
	/**
	 * Built from one resource: the image url, a file name made from the resource id plus ".jpg"
	 * (id 42 gives "42.jpg"), and the resource that receives the bitmap.
	 */
	class downloadThread extends Thread {
		
		private String imgurl = "";
		private String fname;
		private RegionDiagResource res;
		
		public downloadThread(RegionDiagResource res) {
			this.imgurl = res.getImgpath();
			this.fname = res.getId() + ".jpg";
			this.res = res;
		}
		
		@Override
		public void run() {
			// A null or empty image path ends the thread before any network call.
			if (imgurl == null || imgurl.equals(""))
				return;
			try {
				
				ScLog.getInstances().write(">>>loading......");
				
				HttpGet httprequest = new HttpGet(imgurl);
				HttpClient httpclient = new DefaultHttpClient();
				HttpResponse httpresponse = httpclient.execute(httprequest);
				// Only a 200 response is decoded; any other status is just logged.
				if (httpresponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					
					ScLog.getInstances().write(">>>loading  SC_OK......");
					
					HttpEntity httpentity = httpresponse.getEntity();
					InputStream is = httpentity.getContent();
					// BitmapFactory.decodeStream returns null for undecodable data; saveFile then
					// writes nothing, and the resource is given a null bitmap.
					Bitmap downloadbitmap = BitmapFactory.decodeStream(is);
					saveFile(downloadbitmap, fname);
					is.close();
					res.setBitmapImg(downloadbitmap);
					adapter.notifyDataSetChanged();
				} else {
					ScLog.getInstances().write(">>>loading  not SC_OK......");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	// 保存文件，设置路径
	private void saveFile(Bitmap bm, String fileName) {
		ScLog.getInstances().write(">>>loading  filename=." + fileName);
		// Returns without writing when either the bitmap or the save directory is null; otherwise
		// it writes a quality-100 JPEG and closes the stream in finally, even if compress throws.
		String path = getSaveImgPath();
		if (bm == null || path == null)
			return;
		FileOutputStream fileOutputStream = null;
		try {
			File f = new File(path);
			if (!f.exists()) {
				f.mkdirs();
				ScLog.getInstances().write(">>>loading mkdir....");
			}
			// path already ends with "/", so the joined path has "//", which the file system
			// accepts.
			fileOutputStream = new FileOutputStream(path + "/" + fileName);
			bm.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fileOutputStream != null) {
				try {
					fileOutputStream.flush();
					fileOutputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	// 获得照片 保存路径
	private String getSaveImgPath() {
		// Prefers a DCIMChildCamera folder on mounted external storage and falls back to the
		// download cache directory; the returned path always ends with "/". mkdir creates only the
		// last folder level, and saveFile calls mkdirs for any missing parents.
		String mPhotoPath = null;
		// 判断是否存在SD卡
		boolean sdcardExit = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (sdcardExit) {
			// 获得SD卡根目录
			String sdPath = Environment.getExternalStorageDirectory() + "/";
			mPhotoPath = sdPath + "DCIMChildCamera/";
		} else {
			mPhotoPath = Environment.getDownloadCacheDirectory() + "/";
		}
		File f = new File(mPhotoPath);
		if (!f.exists())
			f.mkdir();// 创建文件夹
		return mPhotoPath;
	}
	
	private void showProDlg() {
		closeProDlg();
		// The dialog is indeterminate and cancelable, so the user can dismiss it before the search
		// finishes.
		proDialog = ProgressDialog.show(this, getString(R.string.loading_title),
				getString(R.string.loading_content_data), true, true);
	}

	private void closeProDlg() {
		if (proDialog != null) {
			proDialog.dismiss();
		}
	}
}
