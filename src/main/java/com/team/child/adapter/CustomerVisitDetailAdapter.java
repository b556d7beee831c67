/*
 * Binds CustomerVisitDetail records to rows of the visit_detail_item layout, showing customer
 * name, start time, end time and record text. getView reuses a recycled row or inflates a new one.
 * Both time fields go through getFormatDate, which turns a yyyyMMddHHmmssSSS stamp into a
 * yyyy-MM-dd HH:mm string.
 */
package com.team.child.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.team.child.model.CustomerVisitDetail;
import com.team.nj.child.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CustomerVisitDetailAdapter extends
		ArrayAdapter<CustomerVisitDetail> {
	private Activity context;
	private final static String TAG = CustomerVisitDetailAdapter.class.getName();

	public CustomerVisitDetailAdapter(Activity context,
			List<CustomerVisitDetail> list) {
		super(context, R.layout.visit_detail_item, list);
		this.context = context;
	}

	/**
	 * Drops seconds and milliseconds from the stamp. If parsing fails, the error is logged and an
	 * empty string is returned, so the row shows a blank time instead of the raw value.
	 */
	private String getFormatDate(String date){
		String result="";
		try {
			DateFormat df = new SimpleDateFormat("yyyyMMddHHmmssSSS");
			Date dDate = df.parse(date);
			DateFormat df2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			result = df2.format(dDate);
			
		} catch (ParseException e) {
			Log.e(TAG, e.getMessage());
		}
		
		return result;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View item = convertView;
		if (item == null)
			item = context.getLayoutInflater().inflate(
					R.layout.visit_detail_item, null);

		CustomerVisitDetail cvisit = getItem(position);

		TextView customer = (TextView) item.findViewById(R.id.customer);
		customer.setText(cvisit.getCName());

		TextView start = (TextView) item.findViewById(R.id.start);
		start.setText(getFormatDate(cvisit.getStarttime()));

		TextView end = (TextView) item.findViewById(R.id.end);
		end.setText(getFormatDate(cvisit.getEndtime()));

		TextView record = (TextView) item.findViewById(R.id.record);
		record.setText(cvisit.getRecord());

		return item;
	}
}
