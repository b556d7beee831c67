/*
 * Shows a grid of emergency-knowledge category images. Tapping one maps its view id to a numeric
 * type id and opens KnowledgeListActivity with that id as a string. The separate pre image and the
 * Back key both start EmergencyMenuActivity and finish this screen. All 27 category views share
 * this activity as their click listener, so onClick tells them apart only by view id. On destroy,
 * clean detaches each category image's drawable callback and drops the view references.
 */
package com.team.child.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.team.nj.child.R;

/**
 * 应急知识分类界面
 */
public class EmergencyTypesActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Category images, suffixed by a group digit and a position: groups 1 to 5 and 7 hold four
	 * each, and group 6 holds three.
	 */
	private ImageView ivEm11;
	private ImageView ivEm12;
	private ImageView ivEm13;
	private ImageView ivEm14;
	private ImageView ivEm21;
	private ImageView ivEm22;
	private ImageView ivEm23;
	private ImageView ivEm24;
	private ImageView ivEm31;
	private ImageView ivEm32;
	private ImageView ivEm33;
	private ImageView ivEm34;
	private ImageView ivEm41;
	private ImageView ivEm42;
	private ImageView ivEm43;
	private ImageView ivEm44;
	private ImageView ivEm51;
	private ImageView ivEm52;
	private ImageView ivEm53;
	private ImageView ivEm54;
	private ImageView ivEm61;
	private ImageView ivEm62;
	private ImageView ivEm63;
	private ImageView ivEm71;
	private ImageView ivEm72;
	private ImageView ivEm73;
	private ImageView ivEm74;
	/**
	 * Return image with its own anonymous listener, so its id never reaches onClick.
	 */
	private ImageView pre;

	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		setContentView(R.layout.activity_emergencytype);
		// Each view is registered right after lookup. If an id were absent from
		// activity_emergencytype, findViewById would return null and the setOnClickListener call
		// would throw.
		ivEm11 = (ImageView) findViewById(R.id.iv_em_11);
		ivEm11.setOnClickListener(this);
		ivEm12 = (ImageView) findViewById(R.id.iv_em_12);
		ivEm12.setOnClickListener(this);
		ivEm13 = (ImageView) findViewById(R.id.iv_em_13);
		ivEm13.setOnClickListener(this);
		ivEm14 = (ImageView) findViewById(R.id.iv_em_14);
		ivEm14.setOnClickListener(this);

		ivEm21 = (ImageView) findViewById(R.id.iv_em_21);
		ivEm21.setOnClickListener(this);
		ivEm22 = (ImageView) findViewById(R.id.iv_em_22);
		ivEm22.setOnClickListener(this);
		ivEm23 = (ImageView) findViewById(R.id.iv_em_23);
		ivEm23.setOnClickListener(this);
		ivEm24 = (ImageView) findViewById(R.id.iv_em_24);
		ivEm24.setOnClickListener(this);

		ivEm31 = (ImageView) findViewById(R.id.iv_em_31);
		ivEm31.setOnClickListener(this);
		ivEm32 = (ImageView) findViewById(R.id.iv_em_32);
		ivEm32.setOnClickListener(this);
		ivEm33 = (ImageView) findViewById(R.id.iv_em_33);
		ivEm33.setOnClickListener(this);
		ivEm34 = (ImageView) findViewById(R.id.iv_em_34);
		ivEm34.setOnClickListener(this);

		ivEm41 = (ImageView) findViewById(R.id.iv_em_41);
		ivEm41.setOnClickListener(this);
		ivEm42 = (ImageView) findViewById(R.id.iv_em_42);
		ivEm42.setOnClickListener(this);
		ivEm43 = (ImageView) findViewById(R.id.iv_em_43);
		ivEm43.setOnClickListener(this);
		ivEm44 = (ImageView) findViewById(R.id.iv_em_44);
		ivEm44.setOnClickListener(this);

		ivEm51 = (ImageView) findViewById(R.id.iv_em_51);
		ivEm51.setOnClickListener(this);
		ivEm52 = (ImageView) findViewById(R.id.iv_em_52);
		ivEm52.setOnClickListener(this);
		ivEm53 = (ImageView) findViewById(R.id.iv_em_53);
		ivEm53.setOnClickListener(this);
		ivEm54 = (ImageView) findViewById(R.id.iv_em_54);
		ivEm54.setOnClickListener(this);

		ivEm61 = (ImageView) findViewById(R.id.iv_em_61);
		ivEm61.setOnClickListener(this);
		ivEm62 = (ImageView) findViewById(R.id.iv_em_62);
		ivEm62.setOnClickListener(this);
		ivEm63 = (ImageView) findViewById(R.id.iv_em_63);
		ivEm63.setOnClickListener(this);

		ivEm71 = (ImageView) findViewById(R.id.iv_em_71);
		ivEm71.setOnClickListener(this);
		ivEm72 = (ImageView) findViewById(R.id.iv_em_72);
		ivEm72.setOnClickListener(this);
		ivEm73 = (ImageView) findViewById(R.id.iv_em_73);
		ivEm73.setOnClickListener(this);
		ivEm74 = (ImageView) findViewById(R.id.iv_em_74);
		ivEm74.setOnClickListener(this);

		// Takes the same path as onKeyDown for Back: it starts the menu screen explicitly rather
		// than only finishing.
		pre = (ImageView) findViewById(R.id.emtypepre);
		pre.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(EmergencyTypesActivity.this,
						EmergencyMenuActivity.class);
				startActivity(intent);
				// finish ends this screen after starting the menu, so it is not kept beneath the
				// menu in the task.
				finish();
			}
		});

	}

	/**
	 * Maps the tapped view to a type id. Groups 1 to 4 give 84 to 99, groups 5 and 6 give 101 to
	 * 107, and group 7 gives 109 to 112, so 100 and 108 are never sent. For example, iv_em_52
	 * gives 102, which goes out as "102".
	 */
	@Override
	public void onClick(View view) {
		// Stays 0 when no case matches, and the list screen still opens, with "0".
		int typeid = 0;
		switch (view.getId()) {
		case R.id.iv_em_11:
			typeid = 84;
			break;
		case R.id.iv_em_12:
			typeid = 85;
			break;
		case R.id.iv_em_13:
			typeid = 86;
			break;
		case R.id.iv_em_14:
			typeid = 87;
			break;
		case R.id.iv_em_21:
			typeid = 88;
			break;
		case R.id.iv_em_22:
			typeid = 89;
			break;
		case R.id.iv_em_23:
			typeid = 90;
			break;
		case R.id.iv_em_24:
			typeid = 91;
			break;
		case R.id.iv_em_31:
			typeid = 92;
			break;
		case R.id.iv_em_32:
			typeid = 93;
			break;
		case R.id.iv_em_33:
			typeid = 94;
			break;
		case R.id.iv_em_34:
			typeid = 95;
			break;
		case R.id.iv_em_41:
			typeid = 96;
			break;
		case R.id.iv_em_42:
			typeid = 97;
			break;
		case R.id.iv_em_43:
			typeid = 98;
			break;
		case R.id.iv_em_44:
			typeid = 99;
			break;
		case R.id.iv_em_51:
			typeid = 101;
			break;
		case R.id.iv_em_52:
			typeid = 102;
			break;
		case R.id.iv_em_53:
			typeid = 103;
			break;
		case R.id.iv_em_54:
			typeid = 104;
			break;
		case R.id.iv_em_61:
			typeid = 105;
			break;
		case R.id.iv_em_62:
			typeid = 106;
			break;
		case R.id.iv_em_63:
			typeid = 107;
			break;
		case R.id.iv_em_71:
			typeid = 109;
			break;
		case R.id.iv_em_72:
			typeid = 110;
			break;
		case R.id.iv_em_73:
			typeid = 111;
			break;
		case R.id.iv_em_74:
			typeid = 112;
			break;

		default:
			break;
		}
		// typeid + "" sends the id as a String extra, so the receiver reads it with
		// getStringExtra. "pre" is an int extra fixed at 6 for this screen. This screen is not
		// finished, so it stays below the list.
		Intent jIntent = new Intent(this, KnowledgeListActivity.class);
		jIntent.putExtra("params", typeid + "");
		jIntent.putExtra("pre", 6);
		startActivity(jIntent);
	}

	/**
	 * Back opens the menu and finishes this screen. Returning true stops the default back
	 * handling from running.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.setClass(this, EmergencyMenuActivity.class);
			startActivity(intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * clean runs before super.onDestroy, while the fields still hold the views.
	 */
	@Override
	protected void onDestroy() {
		clean();
		super.onDestroy();
	}

	/**
	 * Clears each drawable's callback so the drawable no longer points back at its ImageView, then
	 * nulls the field. A single try wraps all 27 steps. The first exception, for example from
	 * getDrawable returning null, skips every remaining step and is only printed.
	 */
	private void clean() {
		try {
			this.ivEm11.getDrawable().setCallback(null);
			this.ivEm11 = null;
			this.ivEm12.getDrawable().setCallback(null);
			this.ivEm12 = null;
			this.ivEm13.getDrawable().setCallback(null);
			this.ivEm13 = null;
			this.ivEm14.getDrawable().setCallback(null);
			this.ivEm14 = null;
			this.ivEm21.getDrawable().setCallback(null);
			this.ivEm21 = null;
			this.ivEm22.getDrawable().setCallback(null);
			this.ivEm22 = null;
			this.ivEm23.getDrawable().setCallback(null);
			this.ivEm23 = null;
			this.ivEm24.getDrawable().setCallback(null);
			this.ivEm24 = null;
			this.ivEm31.getDrawable().setCallback(null);
			this.ivEm31 = null;
			this.ivEm32.getDrawable().setCallback(null);
			this.ivEm32 = null;
			this.ivEm33.getDrawable().setCallback(null);
			this.ivEm33 = null;
			this.ivEm34.getDrawable().setCallback(null);
			this.ivEm34 = null;
			this.ivEm41.getDrawable().setCallback(null);
			this.ivEm41 = null;
			this.ivEm42.getDrawable().setCallback(null);
			this.ivEm42 = null;
			this.ivEm43.getDrawable().setCallback(null);
			this.ivEm43 = null;
			this.ivEm44.getDrawable().setCallback(null);
			this.ivEm44 = null;
			this.ivEm51.getDrawable().setCallback(null);
			this.ivEm51 = null;
			this.ivEm52.getDrawable().setCallback(null);
			this.ivEm52 = null;
			this.ivEm53.getDrawable().setCallback(null);
			this.ivEm53 = null;
			this.ivEm54.getDrawable().setCallback(null);
			this.ivEm54 = null;
			this.ivEm61.getDrawable().setCallback(null);
			this.ivEm61 = null;
			this.ivEm62.getDrawable().setCallback(null);
			this.ivEm62 = null;
			this.ivEm63.getDrawable().setCallback(null);
			this.ivEm63 = null;
			this.ivEm71.getDrawable().setCallback(null);
			this.ivEm71 = null;
			this.ivEm72.getDrawable().setCallback(null);
			this.ivEm72 = null;
			this.ivEm73.getDrawable().setCallback(null);
			this.ivEm73 = null;
			this.ivEm74.getDrawable().setCallback(null);
			this.ivEm74 = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
