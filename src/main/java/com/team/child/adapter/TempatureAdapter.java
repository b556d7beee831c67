/*
 * Backs a list of BleTempature readings with the platform two-line row: the first line shows the
 * reformatted time, the second the temperature text followed by a degree-Celsius sign. A null list
 * counts as empty, and positions serve as item ids.
 */
package com.team.child.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.team.child.model.BleTempature;

import java.util.List;

/**
 * Rows of the temperature history: the reading time (yyyy-MM-dd HH:mm) and the temperature.
 */
public class TempatureAdapter extends BaseAdapter {
	private List<BleTempature> mList;
	private Context mContext;

	public TempatureAdapter(Context context, List<BleTempature> list) {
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
		// Reuses convertView when the list passes one back, so both TextViews are set on every
		// call.
		View view = convertView != null ? convertView
				: LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_2, parent, false);
		BleTempature t = mList.get(position);
		String time = t.getBletime();
		// Only a time of at least 12 characters is reformatted, with the first twelve read as
		// yyyyMMddHHmm. Characters after the twelfth, such as seconds, are dropped, and a shorter
		// or null time is shown unchanged.
		if (time != null && time.length() >= 12) {
			time = time.substring(0, 4) + "-" + time.substring(4, 6) + "-" + time.substring(6, 8) + " "
					+ time.substring(8, 10) + ":" + time.substring(10, 12);
		}
		((TextView) view.findViewById(android.R.id.text1)).setText(time);
		((TextView) view.findViewById(android.R.id.text2)).setText(t.getTempaturestring() + "℃");
		return view;
	}
}
