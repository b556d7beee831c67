/*
 * Shows the about layout with the version line filled in, and closes when the back arrow is
 * tapped.
 */
package com.team.child.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.team.child.LBSApplication;
import com.team.nj.child.R;

/**
 * About: the app's name and version.
 */
public class AboutUsActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutus);
		TextView version = (TextView) findViewById(R.id.tvAboutVersion);
		// LBSApplication.appVersion is passed as the format argument of the about_version string.
		version.setText(getString(R.string.about_version, LBSApplication.appVersion));
		// The back arrow only finishes this screen; nothing else is saved or sent.
		ImageView pre = (ImageView) findViewById(R.id.aboutuspre);
		pre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
