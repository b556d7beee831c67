/*
 * Plugs PayPackage into TextSpinnerAdapter by supplying only the label; inflation, view reuse and
 * counting all come from the base class.
 */
package com.team.child.adapter;

import android.content.Context;

import com.team.child.model.PayPackage;

import java.util.List;

/**
 * The membership packages in HyManagerActivity's spinner, each shown by its name.
 */
public class PackageSpinerAdapeter extends TextSpinnerAdapter<PayPackage> {

	public PackageSpinerAdapeter(Context context, List<PayPackage> list) {
		super(context, list);
	}

	@Override
	protected String label(PayPackage item) {
		return item.getName();
	}
}
