/*
 * Sets the weather layout and nothing else: no data, no listeners and no back handling beyond the
 * system's own.
 */
package com.team.child.ui;

import android.app.Activity;
import android.os.Bundle;

import com.team.nj.child.R;

/**
 * The weather entry of the side menu. The app has no weather source, so it shows only its title.
 */
public class WeatherActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weather);
	}
}
