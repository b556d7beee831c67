/*
 * Shows the current user's customer visits in a list. Once the views are bound, it installs an
 * empty adapter and fetches the visits off the main thread through CustomerVisitService. The
 * result is then handed back to the UI thread, which swaps in a new adapter. The visits field
 * carries the data from the background fetch to the display step.
 */
package com.team.child.ui.fragment;

import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.team.child.LBSApplication;
import com.team.child.adapter.CustomerVisitAdapter;
import com.team.child.exception.LBSException;
import com.team.child.logic.CustomerVisitService;
import com.team.child.model.CustomerVisit;
import com.team.nj.child.R;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_customer_visit)
public class CustomerVisitFragment extends Fragment {
	private static final String TAG = CustomerVisitFragment.class.getName();

	@ViewById(R.id.list)
	protected ListView list;

	/**
	 * Starts empty so the list has content before the fetch ends; each fetch replaces it rather
	 * than appending.
	 */
	private List<CustomerVisit> visits = new ArrayList<CustomerVisit>();

	@Background
	protected void getData() {
		CustomerVisitService customerVisitService = new CustomerVisitService();
		try {
			visits = customerVisitService.list(LBSApplication.getApplication()
					.getUid());

			showVisits();
		} catch (LBSException e) {
			Log.e(TAG, e.getMessage());
		}
	}

	/** Views may only be touched on the UI thread. */
	@UiThread
	protected void showVisits() {
		list.setAdapter(new CustomerVisitAdapter(getActivity(), visits));
	}

	@AfterViews
	protected void init() {
		list.setAdapter(new CustomerVisitAdapter(getActivity(),
				new ArrayList<CustomerVisit>()));

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}

		});

		// Called last, so the placeholder adapter and click listener are in place before any
		// result can reach showVisits.
		getData();

	}
}
