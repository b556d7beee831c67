/*
 * Pages get param either from getInstance directly or, in onCreate, from the arguments Bundle, so
 * it is set on both fresh and recreated pages.
 */
package com.team.child.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.io.Serializable;

/**
 * Base of the pages of the tab screens. getInstance makes the named subclass and hands it param,
 * which is also kept in the arguments so that a page made again by the FragmentManager has it.
 */
public class CommonTabFragment extends Fragment {
	private static final String ARG_PARAM = "param";

	protected Serializable param;

	public static Fragment getInstance(String fragmentClassName, Serializable param) {
		try {
			// The class must be a CommonTabFragment subclass with a public no-argument
			// constructor; a missing class, a failed cast or a constructor error becomes an
			// IllegalArgumentException.
			CommonTabFragment fragment = (CommonTabFragment) Class.forName(fragmentClassName).newInstance();
			Bundle args = new Bundle();
			args.putSerializable(ARG_PARAM, param);
			fragment.setArguments(args);
			// Setting the field directly makes param usable before onCreate has run.
			fragment.param = param;
			return fragment;
		} catch (Exception e) {
			throw new IllegalArgumentException("Cannot create tab page " + fragmentClassName, e);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			param = getArguments().getSerializable(ARG_PARAM);
		}
	}
}
