/*
 * Binds a list of CustomerVisit records to rows of the visit_item layout, one date per row. The
 * base ArrayAdapter holds the list and hands back items by position, while getView fills in the
 * single text view. getView reuses a recycled row when one is offered and otherwise inflates a new
 * one from the activity.
 */
package com.team.child.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.team.child.model.CustomerVisit;
import com.team.nj.child.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CustomerVisitAdapter extends ArrayAdapter<CustomerVisit> {
	private Activity context;
	private final static String TAG = CustomerVisitAdapter.class.getName();

	public CustomerVisitAdapter(Activity context, List<CustomerVisit> list) {
		super(context, R.layout.visit_item, list);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View item = convertView;
		// A row handed back by the list already holds the visit_item views, so a row is inflated
		// only when none is offered.
		if (item == null)
			item = context.getLayoutInflater().inflate(R.layout.visit_item,
					null);

		CustomerVisit cvisit = getItem(position);

		TextView visitdate = (TextView) item.findViewById(R.id.date);
		try {
			// visittime must hold 17 digits in yyyyMMddHHmmssSSS. Only the date part is shown. If
			// parsing fails, the error is logged and the time is shown as it came.
			DateFormat df = new SimpleDateFormat("yyyyMMddHHmmssSSS");
			// DateFormat.parse(String) starts at the beginning of the text and need not use all of
			// it, so characters after the pattern are ignored rather than rejected.
			Date dDate = df.parse(cvisit.getVisittime());
			DateFormat df2 = new SimpleDateFormat("yyyy-MM-dd");
			visitdate.setText(df2.format(dDate));
		} catch (ParseException e) {
			Log.e(TAG, e.getMessage());
			visitdate.setText(cvisit.getVisittime());
		}
		return item;
	}
}
