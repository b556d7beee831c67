package com.team.child.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.team.child.model.PayPackage;

import java.util.List;

/**
 * The membership packages in HyManagerActivity's spinner, each shown by its name.
 */
public class PackageSpinerAdapeter extends BaseAdapter {
	private List<PayPackage> mList;
	private Context mContext;

	public PackageSpinerAdapeter(Context context, List<PayPackage> list) {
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
		((TextView) view.findViewById(android.R.id.text1)).setText(mList.get(position).getName());
		return view;
	}
}
