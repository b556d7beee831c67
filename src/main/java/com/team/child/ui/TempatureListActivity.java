/*
 * Shows a child's temperature history: the user picks a date range and loads the measurement tasks
 * of the account's first child into a spinner, then picks one task and pages through its readings
 * in a list and a WebView chart. Two AsyncTasks make the service calls off the UI thread and
 * report back only through mHandler. They use message codes (500 task list, 300 reading page,
 * negative codes for errors) that handleMessage turns into adapters, chart calls or tips. The
 * click listeners, the tasks and the handler share selectTask, pageno, lastpageno, begintime and
 * endtime; a list query needs a task picked in the spinner, which stays disabled until a task
 * query succeeds.
 */
package com.team.child.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.team.child.LBSApplication;
import com.team.child.adapter.TempatureAdapter;
import com.team.child.adapter.tempatureTaskSpinerAdapeter;
import com.team.child.ble.MainActivity;
import com.team.child.logic.EditChildService;
import com.team.child.logic.TempatureServices;
import com.team.child.model.BleTempature;
import com.team.child.model.ChildInfo;
import com.team.child.model.TempatureTask;
import com.team.child.util.Tips;
import com.team.nj.child.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TempatureListActivity extends Activity implements View.OnClickListener{
	TextView begin;
	TextView end;
	Button temptask_query;
	Button templist_query;
	/**
	 * Start and end of the selected task, copied by queryListTask before it posts a page; the
	 * handler formats both for the chart title.
	 */
	String begintime;
	String endtime = "";
	/**
	 * One-based page of the reading list; a new list query resets it to 1 and the previous-page
	 * click keeps it at 1 or more.
	 */
	int pageno = 1;
	/**
	 * Set by the handler from the size of each page received; while true, the next-page click does
	 * not advance pageno.
	 */
	boolean lastpageno = false;
	TextView predata;
	TextView nextdata;
	
	Spinner sp;
	ListView templistview;
	private static final int DATE_BEGIN = 0;
	private static final int DATE_END = 1;
	
	private WebView wv;
	/**
	 * Task chosen in the spinner; null until onItemSelected runs, and every list query is refused
	 * with a tip while it is null.
	 */
	private TempatureTask selectTask = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tempaturelist);
		begin = (TextView) findViewById(R.id.temp_begindate);
		end = (TextView) findViewById(R.id.temp_enddate);
		temptask_query = (Button) findViewById(R.id.temptask_query);
		sp = (Spinner) findViewById(R.id.temptask);
		templist_query = (Button) findViewById(R.id.templist_query);
		templistview = (ListView) findViewById(R.id.templistview);
		
		predata = (TextView) findViewById(R.id.predata);
		nextdata = (TextView) findViewById(R.id.nextdata);
		predata.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Decrements and then clamps, so a click on page 1 fetches page 1 again.
				pageno --;
				if(pageno <= 1){
					pageno = 1;
				}
				if(selectTask == null){
					Tips.tip(TempatureListActivity.this, "请选择任务");
				}else{
					queryListTask qtask = new queryListTask();
					qtask.execute(selectTask,pageno);
				}
			}
		});
		nextdata.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(selectTask == null){
					Tips.tip(TempatureListActivity.this, "请选择任务");
				}else{
				
					// On the last page pageno stays put, so the tip is shown and the same page is
					// fetched again.
					if(!lastpageno){
						pageno ++;
					}else{
						Tips.tip(TempatureListActivity.this, "已是最后一页");
					}
					queryListTask qtask = new queryListTask();
					qtask.execute(selectTask,pageno);
				}
			}
		});
		
		ImageView pre = (ImageView) findViewById(R.id.histemppre);
		pre.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(TempatureListActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			}
		});
		
		wv = (WebView) findViewById(R.id.wvhistory);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setUseWideViewPort(true);
		wv.getSettings().setSupportZoom(true);
		wv.getSettings().setBuiltInZoomControls(true);
		wv.getSettings().setLoadWithOverviewMode(true);
		wv.requestFocus();
		// The chart page is loaded once here; each page of readings is drawn later by calling its
		// setContentInfotitle function through loadUrl, which relies on JavaScript being enabled
		// above.
		wv.loadUrl("file:///android_asset/chart.html");
		
		begin.setOnClickListener(this);
		end.setOnClickListener(this);
		temptask_query.setOnClickListener(this);
		templist_query.setOnClickListener(this);
		
		// The spinner starts empty and disabled; handler case 500 replaces this adapter and
		// enables it.
		tempatureTaskSpinerAdapeter adapter = new tempatureTaskSpinerAdapeter(this, new ArrayList<TempatureTask>());
		sp.setAdapter(adapter);
		sp.setEnabled(false);
		
		sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				tempatureTaskSpinerAdapeter adapter = (tempatureTaskSpinerAdapeter) parent.getAdapter();
				// Picking a task starts no query by itself; the list button or the paging labels
				// do.
				selectTask = (TempatureTask) adapter.getItem(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
			
		});
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.temp_begindate:
			// showDialog calls onCreateDialog only the first time for each id and reuses that
			// dialog afterwards, so the picker opens on the date it was first created with.
			showDialog(DATE_BEGIN);
			break;
		case R.id.temp_enddate:
			showDialog(DATE_END);
			break;
		//点击查询任务
		case R.id.temptask_query:
			// queryTask reads the range from the begin and end views, so both dates must be picked
			// first or the handler shows the empty-range tip (code -5).
			queryTask task = new queryTask();
			task.execute("111");
			break;
		//点击查询列表
		case R.id.templist_query:
			if(selectTask == null){
				Tips.tip(this, "请选择任务");
			}else{
				queryListTask qtask = new queryListTask();
				// A new list query restarts paging at page 1 and clears the last-page flag before
				// the first page arrives.
				pageno = 1;
				lastpageno = false;
				qtask.execute(selectTask,1);
			}
			break;
		}
	}

	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);

		switch (id) {
		case DATE_BEGIN:
			dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				
				@Override
				public void onDateSet(DatePicker dp, int year,
						int month, int dayOfMonth) {
					// DatePicker months are zero-based, so month 2 becomes "03" and day 7 becomes
					// "07"; the text ends up as yyyyMMdd, the form queryTask extends.
					String months = String.valueOf((month + 1));
					if(months.length() == 1){
						months = "0"+months;
					}
					String days = String.valueOf(dayOfMonth);
					if(days.length() == 1){
						days = "0"+days;
					}
					begin.setText(year +months+days);
				}
			},  year, month, day);
			break;
		case DATE_END:
			dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker dp, int year,
						int month, int dayOfMonth) {
					String months = String.valueOf((month + 1));
					if(months.length() == 1){
						months = "0"+months;
					}
					String days = String.valueOf(dayOfMonth);
					if(days.length() == 1){
						days = "0"+days;
					}
					end.setText(year +months+days);
				}
			}, year, month, day);
			break;
		}
		return dialog;
	}
	
	/**
	 * 查询某一个时间段之内的多少TempatureTaskList
	 *
	 */
	class queryTask extends AsyncTask<Object,Integer,Integer>{

		@Override
		protected Integer doInBackground(Object... params) {
			TempatureServices s = new TempatureServices();
			EditChildService c = new EditChildService();
			List<ChildInfo> cinfolist = null;
			try {
				cinfolist = c.list(LBSApplication.getApplication().getUid());
			} catch (Exception e) {
				mHandler.sendEmptyMessage(-1);
				return -1;
			}
			if(cinfolist == null || cinfolist.size() == 0){
				//提示当前未添加孩子
				mHandler.sendEmptyMessage(-1);
				return -1;
			}else{
				// Only the first child returned for the user is used; a failed or empty child list
				// ends the task with code -1.
				String cid = cinfolist.get(0).getId();
				if(!TextUtils.isEmpty(begin.getText().toString()) && !TextUtils.isEmpty(end.getText().toString())){
					
					List<TempatureTask> list = null;
					try {
						// Widens the picked yyyyMMdd dates to whole days in a 17-digit
						// yyyyMMddHHmmssSSS form: the start gets 000000000 (midnight) and the end
						// 235959999 (the last millisecond).
						list = s.queryTask(cid, begin.getText().toString()+"000000000", end.getText().toString()+"235959999");
						Message m = new Message();
						m.obj = list;
						m.what = 500;
						mHandler.sendMessage(m);
					} catch (Exception e) {
						e.printStackTrace();
						// On failure the spinner keeps whatever adapter it had.
						mHandler.sendEmptyMessage(-2);
					}
				}else{
					//开始结束时间不能为空
					mHandler.sendEmptyMessage(-5);
					return -1;
				}
			}
			return 0;
		}
		
	}
	
	
	
	/**
	 * 根据TempatureTaskList查询历史列表纪录
	 *
	 */
	class queryListTask extends AsyncTask<Object,Integer,Integer>{

		@Override
		protected Integer doInBackground(Object... params) {
			// params must be a TempatureTask and an Integer page; this local pageno hides the
			// field and is the page actually requested.
			TempatureTask t = (TempatureTask) params[0];
			int pageno = (Integer) params[1];
			TempatureServices s = new TempatureServices();
			List<BleTempature> list = null;
			try {
				list = s.queryTempatureListPage(t.getCid(), t.getTaskid(), pageno);
				// The range is stored before the message is sent, so the handler formats this
				// task's times for the chart title.
				begintime = t.getBegintime();
				endtime = t.getEndtime();
				Message m = new Message();
				m.obj = list;
				m.what = 300;
				mHandler.sendMessage(m);
			} catch (Exception e) {
				e.printStackTrace();
				// On failure the list and chart keep showing the previous page.
				mHandler.sendEmptyMessage(-3);
			}
			return 0;
		}
		
	}
	
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			//input task
			case 500:
				List<TempatureTask> l = (List<TempatureTask>)msg.obj;
				tempatureTaskSpinerAdapeter adapter = new tempatureTaskSpinerAdapeter(TempatureListActivity.this, l);
				sp.setAdapter(adapter);
				sp.setEnabled(true);
				break;
			case -5:
				Tips.tip(TempatureListActivity.this, getString(R.string.beginendnotnull));
				break;
			case 300:
				List<BleTempature> b = (List<BleTempature>) msg.obj;
				// a page with fewer than 15 entries is the last one
				lastpageno = b == null || b.size()<15;
				// The list is replaced even for an empty page, so the old rows are cleared before
				// the no-data tip.
				TempatureAdapter adapter1 = new TempatureAdapter(TempatureListActivity.this,b);
				templistview.setAdapter(adapter1);
				if(b == null || b.size() == 0){
					Tips.tip(TempatureListActivity.this, "无数据");
				}else{
					//加载图表数据
					String bt = changetime(begintime);
					String ed = changetime(endtime);
					String all = bt + "--" + ed;
					// Passes the series JSON, the HH:mm labels and the "yyyy-MM-dd
					// HH:mm--yyyy-MM-dd HH:mm" range as single-quoted string arguments to the
					// chart page's setContentInfotitle.
					wv.loadUrl("javascript:setContentInfotitle('"+getRemoteData(b)+"','"+getTimeData(b)+"','"+all+"')");
				}
				break;
			case -3:
				Tips.tip(TempatureListActivity.this, getString(R.string.gettemphistoryerror));
				break;
			case -2:
				Tips.tip(TempatureListActivity.this, getString(R.string.gettaskinfoerror));
				break;
			case -1:
				//获取孩子列表出错
				Tips.tip(TempatureListActivity.this, getString(R.string.getchildinfoerror));
				break;
			}
		}

	};
	
	//[{name: '',color: '#1f7e92',line_width: '3',value: [...]}]
	private String getRemoteData(List<BleTempature> list){
		// Builds a single chart series with fixed name, colour and width whose value array holds
		// each reading parsed as a double, in list order; a JSONException gives null.
		try {
			JSONObject line = new JSONObject();
			line.put("name", "");
			line.put("color", "#1f7e92");
			line.put("line_width", "3");
			JSONArray jadata = new JSONArray();
			for(int i=0;i<list.size();i++){
				BleTempature b = list.get(i);
				jadata.put(Double.parseDouble(b.getTempaturestring()));
			}
			line.put("value", jadata);
			JSONArray jsonArray = new JSONArray();
			jsonArray.put(line);
			return jsonArray.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	//["HH:mm", ...]
	private String getTimeData(List<BleTempature> list){
		// One label per reading, cut from characters 8 to 11 of its bletime, so an hour and minute
		// of 1430 give "14:30"; labels line up one-to-one with the values from getRemoteData.
		JSONArray jtime = new JSONArray();
		for(int i=0;i<list.size();i++){
			BleTempature b = list.get(i);
			String h = b.getBletime().substring(8, 10);
			String m = b.getBletime().substring(10, 12);
			jtime.put(h+":"+m);
		}
		return jtime.toString();
	}
	
	/**
	 * Needs at least 12 characters in yyyyMMddHHmm order; anything after the minute is dropped,
	 * giving yyyy-MM-dd HH:mm.
	 */
	private String changetime(String time){
		String year = time.substring(0, 4);
		String month = time.substring(4, 6);
		String day = time.substring(6, 8);
		String hour = time.substring(8, 10);
		String min = time.substring(10, 12);
		return year+"-"+month+"-"+day+" "+hour+":"+min;
	}
}
