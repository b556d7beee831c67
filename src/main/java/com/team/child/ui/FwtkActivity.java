/*
 * Shows the terms text from its layout; the back arrow at fwtkpre is its only control and just
 * finishes the screen.
 */
package com.team.child.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.team.nj.child.R;

/**
 * The terms of service, a text screen reached from registration.
 */
public class FwtkActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// All the text comes from the layout, and nothing is loaded at run time.
		setContentView(R.layout.activity_fwtk);
		ImageView pre = (ImageView) findViewById(R.id.fwtkpre);
		pre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
