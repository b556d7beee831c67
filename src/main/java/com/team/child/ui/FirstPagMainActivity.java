/*
 * Content of the B_TAB page in FirstPageTabActivity. It wires eight entry panels to their target
 * screens and runs a banner gallery fed with stored image paths and three local drawables. onPause
 * and onResume stop and restart the gallery timer. onDestroy releases the drawables and bitmaps
 * the gallery hands back. Three entries open CommonLoginActivity and pass the real target class
 * name as a string in the "JumpIntent" extra.
 */
package com.team.child.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

import com.team.child.LBSPreference;
import com.team.child.ScLog;
import com.team.child.adv.MyAdGallery;
import com.team.nj.child.R;

public class FirstPagMainActivity extends Activity implements View.OnClickListener {

	private LinearLayout fp_healthmanagerlayout;
	private LinearLayout fp_yjmanagerlayout;
	private LinearLayout fp_yyzdlayout;
	private LinearLayout onlinetestLayout;
	private LinearLayout onlineqaLayout;
	private LinearLayout sportLayout;
	private MyAdGallery gallery;
	LinearLayout ovalLayout;
	/**
	 * The length of this array sets how many stored path slots init reads; here that is three.
	 */
	private int[] imageId = new int[] { R.drawable.childtop,
			R.drawable.childtop01, R.drawable.childtop02 };
	/**
	 * Holds one entry per imageId slot, filled by init. An empty string marks a slot with no
	 * stored path.
	 */
	private String[] mris = null;

	@Override
	public void onCreate(Bundle savedInstance) {
		// Screen size is read before super.onCreate and only written to ScLog.
		final DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		ScLog.getInstances().write(
				">>>screenHeight=" + screenHeight + ",screenWidth="
						+ screenWidth);
		super.onCreate(savedInstance);
		setContentView(R.layout.activity_firstpagemain);
		fp_healthmanagerlayout = (LinearLayout) findViewById(R.id.fp_healthmanagerlayout);
		fp_healthmanagerlayout.setOnClickListener(this);
		fp_yjmanagerlayout = (LinearLayout) findViewById(R.id.fp_yjmanagerlayout);
		fp_yjmanagerlayout.setOnClickListener(this);
		onlineqaLayout = (LinearLayout) findViewById(R.id.onlineqaLayout);
		onlineqaLayout.setOnClickListener(this);
		sportLayout = (LinearLayout) findViewById(R.id.sportLayout);
		sportLayout.setOnClickListener(this);
		fp_yyzdlayout = (LinearLayout) findViewById(R.id.fp_yyzdlayout);
		fp_yyzdlayout.setOnClickListener(this);
		onlinetestLayout = (LinearLayout) findViewById(R.id.onlinetestLayout);
		onlinetestLayout.setOnClickListener(this);
		LinearLayout jbyfLayout = (LinearLayout) findViewById(R.id.fp_jbyflayout);
		jbyfLayout.setOnClickListener(this);
		LinearLayout xljkLayout = (LinearLayout) findViewById(R.id.fp_xljklayout);
		xljkLayout.setOnClickListener(this);

		gallery = (MyAdGallery) this.findViewById(R.id.adgallery);
		ovalLayout = (LinearLayout) findViewById(R.id.ovalLayout);
		// init needs gallery and ovalLayout assigned first, because it passes both to
		// gallery.start.
		init();
		// The listener ignores curIndex, so banner taps do nothing.
		gallery.setMyOnItemClickListener(new MyAdGallery.MyOnItemClickListener() {
			@Override
			public void onItemClick(int curIndex) {
			}
		});
	}

	private void init() {
		LBSPreference spf = new LBSPreference(this);
		mris = new String[imageId.length];
		int size = imageId.length;
		for (int i = 0; i < size; i++) {
			// Keys run from broadcastImgallpath0 to broadcastImgallpath2. The "null" test trims
			// the value but the length test does not. So a stored "  " is kept as is, while " null
			// " becomes "".
			String allpath = spf.getString("broadcastImgallpath" + i);
			if (allpath == null || allpath.trim().equals("null")
					|| allpath.length() <= 0) {
				mris[i] = "";
			} else {
				mris[i] = allpath;
			}
		}

		gallery.start(this, mris, imageId, 3000, ovalLayout,
				R.drawable.new_dot_focused, R.drawable.new_dot_normal);
	}

	@Override
	protected void onPause() {
		// The timer is stopped on every pause and started on every resume, and resume also follows
		// the first onCreate.
		gallery.stopTimer();
		super.onPause();
	}

	@Override
	protected void onResume() {
		gallery.startTimer();
		super.onResume();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Both arrays may be null or hold null entries, and those are skipped. Bitmaps that are
		// already recycled are left alone.
		Drawable[] rae = gallery.getreleasedrae();
		if (rae != null) {
			int size = rae.length;
			for (int i = 0; i < size; i++) {
				if (rae[i] != null)
					rae[i].setCallback(null);
			}
		}
		Bitmap[] bp = gallery.getreleasebmp();
		if (bp != null) {
			int bsize = bp.length;
			for (int j = 0; j < bsize; j++) {
				if (bp[j] != null && !bp[j].isRecycled())
					bp[j].recycle();
			}
		}
		System.gc();
	}

	/**
	 * Routes each panel by view id. The sport entry opens KnowledgeListActivity directly with
	 * params "21" and pre 0. The Q&A entry adds params "0" and pre 6 to the intent that
	 * CommonLoginActivity receives along with JumpIntent.
	 */
	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.fp_healthmanagerlayout:
			Intent intent = new Intent();
			intent.setClass(this, CommonLoginActivity.class);
			intent.putExtra("JumpIntent",
					"com.team.child.ui.HealthMenuActivity");
			startActivity(intent);
			break;
		case R.id.fp_yjmanagerlayout:
			Intent intenty = new Intent();
			intenty.setClass(this, EmergencyMenuActivity.class);
			startActivity(intenty);
			break;
		case R.id.fp_jbyflayout:
			Intent intentJbyf = new Intent();
			intentJbyf.setClass(this, JbyfMenuActivity.class);
			startActivity(intentJbyf);
			break;
		case R.id.fp_xljklayout:
			Intent intentXljk = new Intent();
			intentXljk.setClass(this, XljkMenuActivity.class);
			startActivity(intentXljk);
			break;
		case R.id.fp_yyzdlayout:
			Intent intentyy = new Intent();
			intentyy.setClass(this, StoryListActivity.class);
			startActivity(intentyy);
			break;
		case R.id.sportLayout:
			Intent intents = new Intent();
			intents.setClass(this, KnowledgeListActivity.class);
			intents.putExtra("params", "21");
			intents.putExtra("pre", 0);
			startActivity(intents);
			break;
		case R.id.onlinetestLayout:
			Intent intentzd = new Intent();
			intentzd.setClass(this, CommonLoginActivity.class);
			intentzd.putExtra("JumpIntent",
					"com.team.child.ui.OnlineTestActivity");
			startActivity(intentzd);
			break;
		case R.id.onlineqaLayout:
			Intent intenton = new Intent();
			intenton.setClass(this, CommonLoginActivity.class);
			intenton.putExtra("JumpIntent",
					"com.team.child.ui.OnlineFaqActivity");
			intenton.putExtra("params", "0");
			intenton.putExtra("pre", 6);
			startActivity(intenton);
			break;
		default:
			break;
		}
	}
}
