/*
 * Shows a list of customer visit details. The details extra holds a JSON array, which JSONTools
 * turns into CustomerVisitDetail objects for CustomerVisitDetailAdapter to bind to the list. The
 * annotations call init only after the layout's views, including list, have been injected.
 */
package com.team.child.ui;

import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.team.child.adapter.CustomerVisitDetailAdapter;
import com.team.child.model.CustomerVisitDetail;
import com.team.child.util.JSONTools;
import com.team.nj.child.R;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_visit_detail)
public class CustomerVisitDetailActivity extends SubSherlockActivity {
	@ViewById(R.id.list)
	protected ListView list;

	@AfterViews
	protected void init() {
		String details = this.getIntent().getStringExtra("details");
		List<CustomerVisitDetail> detailList = (List<CustomerVisitDetail>) JSONTools
				.JsonToObject(details,
						new TypeToken<List<CustomerVisitDetail>>() {
						}.getType());
		list.setAdapter(new CustomerVisitDetailAdapter(this, detailList));
	}

}
