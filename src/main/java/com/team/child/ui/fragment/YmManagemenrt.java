/*
 * Shows a child's vaccine schedule as a list grouped by age in months, lets the user tick which
 * vaccines are given, and submits the ticked set. Network work runs in ymManageTask on a
 * background thread, which reports back through mHandler by message code; the handler then updates
 * the screen on the main thread. On start the child id comes from the application, and when it is
 * missing a "getcid" step looks it up first and then chains into "list". initListView turns vList
 * into listItem rows and seeds vidSet, row clicks in the adapter edit vidSet, and the submit
 * button sends vidSet as the vaccination history.
 */
package com.team.child.ui.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.team.child.LBSApplication;
import com.team.child.VaccineInfo;
import com.team.child.logic.EditChildService;
import com.team.child.logic.VaccineService;
import com.team.child.model.ChildInfo;
import com.team.child.util.Tips;
import com.team.nj.child.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 疫苗管理界面
 */
public class YmManagemenrt extends CommonTabFragment implements View.OnClickListener {
	/**
	 * Rows backing the adapter, one map per row keyed by the lvCustYm names; age header rows hold
	 * empty strings and id 0.
	 */
	private ArrayList<HashMap<String, Object>> listItem = null;
	private List<VaccineInfo> vList = null;
	private Set<Integer> vidSet = new HashSet<Integer>();//已接种疫苗id集合
	/**
	 * One slot per row in listItem, filled by getView for vaccine rows so clean can detach the
	 * icons' drawable callbacks.
	 */
	private ImageView[] imgList = null;
	private int uid;
	/**
	 * Child id; 0 means not yet known and starts the getcid lookup, which overwrites it from the
	 * worker thread.
	 */
	private int cid;
	private ListView lv;
	private ProgressDialog proDialog;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The screen may have been left while the task ran.
			if (getActivity() == null) return;
			// Codes: 0 any exception in the task, 1 list loaded, 2 empty list, 3 update saved, 4
			// update refused, 5 child id found, 6 no child found.
			switch (msg.what) {
			case 0: {
				closeProDlg();
				Tips.tip(getActivity(), "通讯异常！");
				break;
			}
			case 1:
				initListView();
				closeProDlg();
				break;
			case 2:
				closeProDlg();
				Tips.tip(getActivity(), "读取疫苗数据失败，请重试！");
				getActivity().finish();
				break;
			case 3:
				closeProDlg();
				Tips.tip(getActivity(), "提交成功！");
				break;
			case 4:
				closeProDlg();
				Tips.tip(getActivity(), "提交疫苗数据失败，请重试！");
				// The list is rebuilt from vList, whose statuses row clicks never change, so ticks
				// made since the last load are dropped and vidSet is reseeded.
				initListView();
				break;
			case 5:
				showProDlg(getString(R.string.loading_content_opera));
				// Second step of the chained start: cid now holds the first child's id, so the
				// vaccine list can be fetched.
				new ymManageTask().execute("list");
				break;
			case 6:
				closeProDlg();
				Tips.tip(getActivity(), "获取宝贝信息失败！");
				getActivity().finish();
				break;
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_ymmanagement,null);
		lv = (ListView) view.findViewById(R.id.lvYmManage);
		try {
			// A non-numeric uid or cid throws here and is only printed, so the submit listener is
			// not set and no load starts.
			uid = Integer.parseInt(LBSApplication.getApplication().getUid());
			String cidStr = LBSApplication.getApplication().getCid();
			// A null or empty cid is treated as 0, so for "" the task starts with "getcid" instead
			// of "list".
			if (cidStr == null || "".equals(cidStr)) {
				cidStr = "0";
			}
			cid = Integer.parseInt(cidStr);
			LinearLayout llVacSubmit = (LinearLayout) view.findViewById(R.id.llVacSubmit);
			llVacSubmit.setOnClickListener(this);
			showProDlg(getString(R.string.loading_content_data));
			if (cid == 0) {
				new ymManageTask().execute("getcid");
			} else {
				new ymManageTask().execute("list");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}
	
	@Override
	public void onDestroy() {
		// Detaches the icon drawable callbacks before the fragment goes away.
		clean();
		super.onDestroy();
	}
	
	/**
	 * Builds listItem from vList: a "出生" header first, then a "N月龄" header each time an entry's
	 * months exceed the highest seen so far, then a row per vaccine. For months 0,0,2,4,4 the rows
	 * are 出生, v1, v2, 2月龄, v3, 4月龄, v4, v5; an entry with fewer months than an earlier one gets no
	 * new header.
	 */
	private void initListView() {
		listItem = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("lvCustYmName", "出生");
        map.put("lvCustYmMonths", "");
		map.put("lvCustYmTimes", "");
        map.put("lvCustYmEffect", "");
        map.put("lvCustYmStatus", "");
        map.put("lvCustYmId", 0);
        listItem.add(map);
        int months = 0;
        // Checked after the birth header is added, so an empty result ends the activity rather
        // than showing a lone header.
        if (vList == null || vList.size() == 0) {
        	Tips.tip(getActivity(), "读取疫苗数据失败，请检查网络后重试！");
        	getActivity().finish();
        	return;
        }
		vidSet.clear();
		for (int i = 0; i < vList.size(); i++) {
			VaccineInfo vInfo = vList.get(i);
			// vidSet is seeded afresh from the loaded status 1 entries. Row clicks add or remove
			// ids from this set.
			if (vInfo.getStatus() == 1) {
				vidSet.add(vInfo.getId());
			}
			if (vInfo.getMonths() > months) {
				months = vInfo.getMonths();
				map = new HashMap<String, Object>();
				map.put("lvCustYmName", months + "月龄");
				map.put("lvCustYmMonths", "");
				map.put("lvCustYmTimes", "");
				map.put("lvCustYmEffect", "");
				map.put("lvCustYmStatus", "");
				map.put("lvCustYmId", 0);
				listItem.add(map);
			}
			map = new HashMap<String, Object>();
			map.put("lvCustYmName", vInfo.getName());
			map.put("lvCustYmMonths", vInfo.getMonths());
			map.put("lvCustYmTimes", vInfo.getTimes());
			map.put("lvCustYmEffect", vInfo.getEffect());
			map.put("lvCustYmStatus", vInfo.getStatus());
			map.put("lvCustYmId", vInfo.getId());
			listItem.add(map);
		}
		YmListViewAdapter adapter = new YmListViewAdapter();
		lv.setCacheColorHint(Color.TRANSPARENT);
        lv.setAdapter(adapter);
        // Old icons are released before the array is replaced, because getView fills the new array
        // by position.
        if (imgList != null) {
        	clean();
        	imgList = null;
        }
        // Sized after all rows are added, so every adapter position is a valid index.
        imgList = new ImageView[listItem.size()];
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.llVacSubmit: {
			JSONObject json = new JSONObject();
			try {
				json.put("uid", uid);
				json.put("cid", cid);
				// Stamp of the current local time from year down to milliseconds, 17 digits.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault());
				json.put("latestVaccineDate", sdf.format(new Date()));
				// The whole set of ticked ids is sent, not just the changes, so the request
				// carries the full history.
				JSONArray jsonArr = new JSONArray(vidSet);
				json.put("vaccineHistory", jsonArr);
				showProDlg(getString(R.string.loading_content_opera));
				new ymManageTask().execute("update", json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
			}
		}
	}
	
	/**
	 * The first param picks the action: "list", "update" with a JSONObject as second param, or
	 * "getcid". Results reach the screen only as mHandler codes; the returned Integer is always
	 * null.
	 */
	class ymManageTask extends AsyncTask<Object, Integer, Integer> {
		@Override
		protected Integer doInBackground(Object... params) {
			try {
				String method = (String)params[0];
				if ("list".equals(method)) {
					vList = new VaccineService().getVacInfoList(uid, cid);
					if (vList != null && vList.size() > 0) {
						mHandler.sendEmptyMessage(1);
					} else {
						mHandler.sendEmptyMessage(2);
					}
				} else if ("update".equals(method)) {
					JSONObject json = (JSONObject) params[1];
					boolean result = new VaccineService().updateVacInfo(json);
					if (result) {
						mHandler.sendEmptyMessage(3);
					} else {
						mHandler.sendEmptyMessage(4);
					}
				} else if ("getcid".equals(method)) {
					List<ChildInfo> cList = new EditChildService().list("" + uid);
					if (cList != null && cList.size() > 0) {
						ChildInfo child = cList.get(0);
						// A null child id yields 0; a non-numeric one throws and ends as code 0.
						cid = Integer.parseInt(child.getId() == null ? "0" : child.getId());
						mHandler.sendEmptyMessage(5);
					} else {
						mHandler.sendEmptyMessage(6);
					}
				}
			} catch (Exception e) {
				// Network failures and bad casts or parses all end here and show the same
				// communication error.
				mHandler.sendEmptyMessage(0);
			}
			return null;
		}
	}
	
	class YmListViewAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return listItem == null ? 0 : listItem.size();
		}
		
		@Override
		public Object getItem(int pos) {
			return listItem.get(pos);
		}
		
		@Override
		public long getItemId(int pos) {
			// Header rows and positions past the end give 0; vaccine rows give their vaccine id.
			Map<String, Object> map = null;
			if (listItem != null && listItem.size() > pos) {
				map = listItem.get(pos);
			}
			return map != null && map.size() > 0 ? (Integer)map.get("lvCustYmId") : 0;
		}
		
		/**
		 * Builds a new row on each call: name and times text, plus a status icon when the times
		 * text is non-empty. The click listener keeps its own flag starting from the row's status
		 * and writes each toggle back into the row map and vidSet, so a row rebuilt later shows
		 * the toggled state.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Map<String, Object> map = listItem.get(position);
			String times =  (String) map.get("lvCustYmTimes");
			String name =  (String) map.get("lvCustYmName");
			int status = 0;
			// Header rows store "" as status, so they stay at 0 instead of reaching the Integer
			// cast.
			if (map.get("lvCustYmStatus") != null && !"".equals(map.get("lvCustYmStatus"))) {
				status = (Integer) map.get("lvCustYmStatus");
			}
			final int initStatus = status;
			final LinearLayout ll = new LinearLayout(getActivity());
			ll.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 68);
			nameParams.setMargins(dip2px(10), 0, 0, 0);
			TextView tvName = new TextView(getActivity());
			tvName.setId(R.id.lvCustYmName);
			tvName.setText(name);
			tvName.setGravity(Gravity.CENTER_VERTICAL);
			tvName.setTextSize(16);
			tvName.setWidth(dip2px(150));
			tvName.setSingleLine(true);
			tvName.setTextColor(Color.BLACK);
			tvName.setLayoutParams(nameParams);
			ll.addView(tvName);
			LinearLayout.LayoutParams timesParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 68);
			timesParams.setMargins(0, 0, dip2px(10), 0);
			TextView tvTimes = new TextView(getActivity());
			tvTimes.setId(R.id.lvCustYmTimes);
			tvTimes.setText(times);
			tvTimes.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
			tvTimes.setTextSize(16);
			tvTimes.setWidth(dip2px(100));
			tvTimes.setTextColor(Color.parseColor("#999999"));
			tvTimes.setSingleLine(true);
			tvTimes.setLayoutParams(timesParams);
			ll.addView(tvTimes);
			// Empty times marks an age header row, drawn on a tinted background with no icon.
			if (times == null || "".equals(times) || "null".equals(times)) {
				ll.setBackgroundColor(Color.parseColor("#EEF3F5"));
			} else {
				ll.setBackgroundResource(R.color.white);
				final ImageView iv = new ImageView(getActivity());
				// The icon's view id is the row position.
				iv.setId(position);
				if (status == 1) {
					iv.setImageResource(R.drawable.ym_status_ok);
				} else {
					iv.setImageResource(R.drawable.ym_status_no);
				}
				LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(100, 47);
				iconParams.setMargins(dip2px(10), 0, dip2px(10), 0);
				iconParams.gravity = Gravity.CENTER;
				iv.setLayoutParams(iconParams);
				ll.addView(iv);
				// A row rebuilt at the same position replaces the earlier icon, whose drawable
				// callback is detached first.
				if (imgList[position] != null) {
					imgList[position].getDrawable().setCallback(null);
					imgList[position] = null;
				}
				imgList[position] = iv;
			}
			ll.setOnClickListener(new View.OnClickListener() {
				// Starts from the status at build time and flips on each click, e.g. 1 to 0 to 1.
				int flag = initStatus;

				@Override
				public void onClick(View view) {
					View last = ll.getChildAt(ll.getChildCount() - 1);
					// header rows carry no status icon
					if (!(last instanceof ImageView)) {
						return;
					}
					ImageView v = (ImageView) last;
					if (flag == 1) {
						flag = 0;
						v.setImageResource(R.drawable.ym_status_no);
						map.put("lvCustYmStatus", 0);
						// The map holds the id as an Integer, so remove matches by value.
						vidSet.remove(map.get("lvCustYmId"));
					} else {
						flag = 1;
						v.setImageResource(R.drawable.ym_status_ok);
						map.put("lvCustYmStatus", 1);
						vidSet.add((Integer)map.get("lvCustYmId"));
					}
				}
			});
			return ll;
		}
	}
	
	/**
	 * 显示进度条
	 * @param content
	 */
	private void showProDlg(String content) {
		// Closing first keeps only one dialog on screen; the new dialog is indeterminate and
		// cancelable.
		closeProDlg();
		proDialog = ProgressDialog.show(getActivity(), getString(R.string.loading_title), content, true, true);
	}

	/**
	 * close dialog
	 */
	private void closeProDlg() {
		if (proDialog != null) {
			proDialog.dismiss();
		}
	}
	
	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public int dip2px(float dpValue) {
		final float scale = getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to nearest: 7 dp at density 1.5 is 10.5, plus 0.5
		// gives 11.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public int px2dip(float pxValue) {
		final float scale = getResources().getDisplayMetrics().density;
		// Same rounding the other way: 31 px at density 1.5 is about 20.67, plus 0.5 truncates to
		// 21.
		return (int) (pxValue / scale + 0.5f);
	}
	
	/**
	 * 清除图像数据
	 */
	private void clean(){
		try {
			if (imgList != null && imgList.length > 0) {
				// Only the callbacks are cleared and the array slots are kept; any exception stops
				// the rest of the loop and is only printed.
				for (ImageView iv : imgList) {
					if (iv != null) {
						iv.getDrawable().setCallback(null);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Does for a compound button what the row click does: writes the checked state into the given
	 * row map as 1 or 0 and adds or removes the row's id in vidSet.
	 */
	class MyOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {  
        private Map<String, Object> ymMap;
        
        public MyOnCheckedChangeListener(Map<String, Object> ymMap) {  
            this.ymMap = ymMap;  
        }  
        
        @Override  
        public void onCheckedChanged(CompoundButton compBtn, boolean checked) {  
            //把开关状态纪录到map中  
            int vid = (Integer) ymMap.get("lvCustYmId");
            if (checked) {
                ymMap.put("lvCustYmStatus", 1);
                vidSet.add(vid);
            } else {
                ymMap.put("lvCustYmStatus", 0);
                vidSet.remove(vid);
            }
        }  
	}
}
