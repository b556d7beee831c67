/*
 * Shows two disease lists, key and normal, as pages of a ViewPager driven by a pair of radio
 * buttons, and keeps the two in step. Checking a button moves the pager to its page, and swiping
 * to a page checks the matching button. Either path also sets the selected state and swaps each
 * button's bottom drawable to its on or off image. Page 0 is the key list and page 1 the normal
 * list, an order shared by the listeners, the adapter and the radio ids. Back leads to
 * JbyfMenuActivity.
 */
package com.team.child.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.team.child.ui.fragment.CommonTabFragment;
import com.team.nj.child.R;

public class DiseaseTypesActivity extends FragmentActivity {

	private RadioGroup radioGroup;
	private ViewPager mViewPager;
	private RadioButton rbKeyDis, rbNormalDis;
	private ViewPagerAdapter mViewPagerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_diseasetype);

		ImageView pre = (ImageView) findViewById(R.id.distypepre);
		pre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(DiseaseTypesActivity.this,
						JbyfMenuActivity.class);
				startActivity(intent);
				finish();
			}
		});

		rbKeyDis = (RadioButton) findViewById(R.id.rbKeyDis);
		rbNormalDis = (RadioButton) findViewById(R.id.rbNormalDis);
		radioGroup = (RadioGroup) findViewById(R.id.rgDisType);
		// The listener uses mViewPager, which is assigned only later in setUpViewPager, so no
		// check change may fire before that call.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
				if (checkedId == R.id.rbKeyDis) {
					mViewPager.setCurrentItem(0);
					rbKeyDis.setSelected(true);
					rbKeyDis.setCompoundDrawablesWithIntrinsicBounds(null, null,
							null, getResources().getDrawable(R.drawable.keydis_on));
					rbNormalDis.setCompoundDrawablesWithIntrinsicBounds(null, null,
							null, getResources().getDrawable(R.drawable.normaldis_off));
				} else {
					// Any checked id other than rbKeyDis, here rbNormalDis, selects page 1.
					mViewPager.setCurrentItem(1);
					rbNormalDis.setSelected(true);
					rbNormalDis.setCompoundDrawablesWithIntrinsicBounds(null, null,
							null,
							getResources().getDrawable(R.drawable.normaldis_on));
					rbKeyDis.setCompoundDrawablesWithIntrinsicBounds(null, null,
							null,
							getResources().getDrawable(R.drawable.keydis_off));
				}

			}
		});

		setUpViewPager();
	}

	/**
	 * Only the first key-down of a back press acts, so repeats from a held key fall through.
	 * Returns false for every key, so nothing is reported as consumed and the superclass handling
	 * is never called.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
			Intent intent = new Intent(this, JbyfMenuActivity.class);
			startActivity(intent);
			finish();
		}
		return false;
	}

	private void setUpViewPager() {
		mViewPagerAdapter = new ViewPagerAdapter(
				getSupportFragmentManager());
		mViewPager = (ViewPager) findViewById(R.id.disTypePager);
		mViewPager.setAdapter(mViewPagerAdapter);

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
				switch (state) {
				default:
					break;
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				if (position == 0){
					mViewPager.setCurrentItem(0);
					rbKeyDis.setSelected(true);
					// Checking the button fires onCheckedChanged, which asks for the page the
					// pager already shows and sets the same drawables again; the pager reports no
					// new selection, so the two listeners do not loop.
					rbKeyDis.setChecked(true);
					rbKeyDis.setCompoundDrawablesWithIntrinsicBounds(null, null, 
							null, getResources().getDrawable(R.drawable.keydis_on));
					rbNormalDis.setCompoundDrawablesWithIntrinsicBounds(null, null, 
							null, getResources().getDrawable(R.drawable.normaldis_off));
				}
				else{
					mViewPager.setCurrentItem(1);
					rbNormalDis.setSelected(true);
					rbNormalDis.setChecked(true);
					rbNormalDis.setCompoundDrawablesWithIntrinsicBounds(null, null, 
							null, getResources().getDrawable(R.drawable.normaldis_on));
					rbKeyDis.setCompoundDrawablesWithIntrinsicBounds(null, null, 
							null, getResources().getDrawable(R.drawable.keydis_off));
				}
			}
		});

	}

	public class ViewPagerAdapter extends FragmentPagerAdapter {

		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * FragmentPagerAdapter calls this only for a position that has no fragment yet and then
		 * keeps that fragment in the FragmentManager. CommonTabFragment.getInstance is passed the
		 * target fragment's class name and null.
		 */
		public Fragment getItem(int position) {

			return position == 0 ? CommonTabFragment.getInstance(
					"com.team.child.ui.fragment.KeyDiseaseFragment", null)
					: CommonTabFragment.getInstance(
							"com.team.child.ui.fragment.NormalDiseaseFragment",
							null);
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles are left empty, and the radio buttons label the pages.
			return "";
		}
	}

}
