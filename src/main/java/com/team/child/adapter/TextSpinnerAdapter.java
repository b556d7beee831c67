/*
 * A common BaseAdapter for spinners: a subclass supplies only label. One helper builds both the
 * closed spinner row and the drop-down rows from the platform's standard spinner layouts. A null
 * list counts as empty, and positions serve as item ids.
 */
package com.team.child.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * A spinner of items, each shown as one line of text.
 */
public abstract class TextSpinnerAdapter<T> extends BaseAdapter {
	/**
	 * Kept by reference, so after changing the list the owner must call notifyDataSetChanged
	 * before the spinner shows the change.
	 */
	private List<T> mList;
	private Context mContext;

	public TextSpinnerAdapter(Context context, List<T> list) {
		mContext = context;
		mList = list;
	}

	/** The text the item is shown as. */
	protected abstract String label(T item);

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

	/**
	 * Sets only text1, so any layout passed here must contain android.R.id.text1.
	 */
	private View row(int position, View convertView, ViewGroup parent, int layout) {
		View view = convertView != null ? convertView : LayoutInflater.from(mContext).inflate(layout, parent, false);
		((TextView) view.findViewById(android.R.id.text1)).setText(label(mList.get(position)));
		return view;
	}
}
