package com.team.child.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.team.child.model.TempatureTask;

import java.util.List;

/**
 * The thermometer tasks in the history tab's spinner, each shown as its begin and end time.
 */
public class tempatureTaskSpinerAdapeter extends BaseAdapter {
	private List<TempatureTask> mList;
	private Context mContext;

	public tempatureTaskSpinerAdapeter(Context context, List<TempatureTask> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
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
		return row(position, convertView, parent, android.R.layout.simple_spinner_item);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return row(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
	}

	private View row(int position, View convertView, ViewGroup parent, int layout) {
		View view = convertView != null ? convertView : LayoutInflater.from(mContext).inflate(layout, parent, false);
		TempatureTask t = mList.get(position);
		((TextView) view.findViewById(android.R.id.text1)).setText(t.getBegintime() + "--" + t.getEndtime());
		return view;
	}
}
