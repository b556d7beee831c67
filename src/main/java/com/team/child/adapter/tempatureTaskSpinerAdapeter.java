/*
 * Labels each TempatureTask as its begin time, two dashes and its end time; through string
 * concatenation a null time appears as the text "null".
 */
package com.team.child.adapter;

import android.content.Context;

import com.team.child.model.TempatureTask;

import java.util.List;

/**
 * The thermometer tasks in the history tab's spinner, each shown as its begin and end time.
 */
public class tempatureTaskSpinerAdapeter extends TextSpinnerAdapter<TempatureTask> {

	public tempatureTaskSpinerAdapeter(Context context, List<TempatureTask> list) {
		super(context, list);
	}

	@Override
	protected String label(TempatureTask item) {
		return item.getBegintime() + "--" + item.getEndtime();
	}
}
