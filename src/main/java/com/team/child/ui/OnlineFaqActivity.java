/*
 * Shows the user's consultation questions in two swipeable tabs, one for the user's own questions
 * and one for past ones, and lets the user start a new question. A ViewPager and a RadioGroup each
 * listen to the other, so the title, the tab icons and the add button stay matched to the visible
 * page. The add button shows a progress dialog and runs OnlineFaqTask, whose outcome reaches the
 * UI thread through mHandler as a numeric message. Leaving, by the back icon or the back key, goes
 * through returnActivity, which starts the screen picked by the "pre" extra and finishes this one.
 */
package com.team.child.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.TextView;

import com.team.child.LBSApplication;
import com.team.child.logic.OnlineFaqService;
import com.team.child.ui.fragment.CommonTabFragment;
import com.team.child.util.Tips;
import com.team.nj.child.R;

/**
 * 后台咨询答复
 */
public class OnlineFaqActivity extends FragmentActivity {

	private ViewPager mViewPager;

	private TextView tvTitle;

	private ImageView ivAdd;

	private RadioGroup rgOnlineFaq;

	private RadioButton rbMyFaq;

	private RadioButton rbHistoryFaq;

	private ViewPagerAdapter mViewPagerAdapter;

	/**
	 * User id read from the application in onCreate and passed to the service when the add button
	 * is pressed.
	 */
	private String uid;

	/**
	 * Loading dialog shared by showProDlg and closeProDlg; it stays null until it is first shown.
	 */
	private ProgressDialog proDialog;

	/**
	 * 业务类型，对应健康管理和第一页面业务
	 */
	private int faqTypeId = 0;

	/**
	 * Read from the "pre" intent extra (default 0) and used only by returnActivity to choose the
	 * screen to go back to.
	 */
	private int preActivity = 0;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			closeProDlg();
			switch (msg.what) {
				case 0:
					Tips.tip(OnlineFaqActivity.this, "通讯异常，请重试！");
					break;
				case 1:
					Intent intent = new Intent();
					intent.setClass(OnlineFaqActivity.this, AddOnlineFaqActivity.class);// 新建页面
					startActivity(intent);
					OnlineFaqActivity.this.finish();
					break;
				case 2:
					Tips.tip(OnlineFaqActivity.this, "尊敬的用户您好，今日系统总的免费咨询次数已经用完，如需继续咨询，请联系“关于我们”中的联系人，谢谢！");
					break;
				case 3:
					Tips.tip(OnlineFaqActivity.this, "尊敬的用户您好，您免费咨询的次数已经用完，如需继续咨询，请联系“关于我们”中的联系人，谢谢！");
					break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_onlinefaq);
		uid = LBSApplication.getApplication().getUid();
		tvTitle = (TextView) findViewById(R.id.onlinefaqtitle);
		String params = getIntent().getStringExtra("params");
		preActivity = getIntent().getIntExtra("pre", 0);
		// An absent or empty "params" extra gives 0; any other value must parse as an integer, or
		// Integer.parseInt throws and onCreate fails. For example "3" makes faqTypeId 3, which the
		// adapter later turns into history argument 62.
		faqTypeId = (params != null && !"".equals(params)) ? Integer.parseInt(params) : 0;
		ImageView pre = (ImageView) findViewById(R.id.onlinefaqpre);
		pre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnActivity();
			}
		});
		ivAdd = (ImageView) findViewById(R.id.onlinefaqadd);
		ivAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showProDlg();
				// The task reports back only through mHandler, which also closes the dialog shown
				// just above.
				new OnlineFaqTask().execute("judge");
			}
		});
		rbMyFaq = (RadioButton) findViewById(R.id.rbMyFaq);
		rbHistoryFaq = (RadioButton) findViewById(R.id.rbHistoryFaq);
		rgOnlineFaq = (RadioGroup) findViewById(R.id.rgOnlineFaq);
		// Fires when a tab is checked, either by a tap or by the page listener's setChecked call.
		// It moves the pager and swaps both tab icons, and the add button is visible only on the
		// first tab.
		rgOnlineFaq.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
				if (checkedId == R.id.rbMyFaq) {
					tvTitle.setText("我的咨询");
					mViewPager.setCurrentItem(0);

					rbMyFaq.setSelected(true);
					rbMyFaq.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
							getResources().getDrawable(R.drawable.myfaq_on));
					rbHistoryFaq.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
							getResources().getDrawable(R.drawable.historyfaq_off));

					ivAdd.setVisibility(View.VISIBLE);
				} else {
					tvTitle.setText("历史咨询");
					mViewPager.setCurrentItem(1);

					rbHistoryFaq.setSelected(true);
					rbHistoryFaq.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
							getResources().getDrawable(R.drawable.historyfaq_on));
					rbMyFaq.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
							getResources().getDrawable(R.drawable.myfaq_off));

					ivAdd.setVisibility(View.INVISIBLE);
				}
			}
		});
        // Must run here, before any tab can be tapped, because the check listener above
        // dereferences mViewPager.
        setUpViewPager();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Only the first back event is handled, so holding the key does not start the previous
		// screen repeatedly; that event is consumed, and other keys return false without reaching
		// the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			returnActivity();
			ret = true;
		}
		return ret;
	}

	private void returnActivity(){
		Intent intent = new Intent();
		Class<?> clazz;
		// Values 0, 6 and anything unlisted all lead to FirstPageTabActivity; 1 to 5 each go to
		// their own menu screen.
		switch (preActivity) {
			case 0:
				clazz = FirstPageTabActivity.class;
				break;
			case 1:
				clazz = HealthMenuActivity.class;
				break;
			case 2:
				clazz = EmergencyMenuActivity.class;
				break;
			case 3:
				clazz = XljkMenuActivity.class;
				break;
			case 4:
				clazz = YyzdMenuActivity.class;
				break;
			case 5:
				clazz = SportsMenuActivity.class;
				break;
			case 6:
				clazz = FirstPageTabActivity.class;
				break;
			default:
				clazz = FirstPageTabActivity.class;
				break;
		}
		intent.setClass(this, clazz);
		startActivity(intent);
		// Finishing after starting the target takes this screen off the back stack, so going back
		// from the target does not return here.
		OnlineFaqActivity.this.finish();
	}


	private void setUpViewPager(){
		mViewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
		mViewPager = (ViewPager) findViewById(R.id.olfaqPager);
		mViewPager.setAdapter(mViewPagerAdapter);
		// Keeps the tab bar in step with swipes. Calling setChecked triggers the RadioGroup
		// listener, which repeats the same updates and sets the pager to the page already shown.
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				if (position == 0) {
					tvTitle.setText("我的咨询");
					rbMyFaq.setSelected(true);
					rbMyFaq.setChecked(true);
					rbMyFaq.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
							getResources().getDrawable(R.drawable.myfaq_on));
					rbHistoryFaq.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
							getResources().getDrawable(R.drawable.historyfaq_off));

					ivAdd.setVisibility(View.VISIBLE);
				} else {
					tvTitle.setText("历史咨询");
					rbHistoryFaq.setSelected(true);
					rbHistoryFaq.setChecked(true);
					rbHistoryFaq.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
							getResources().getDrawable(R.drawable.historyfaq_on));
					rbMyFaq.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
							getResources().getDrawable(R.drawable.myfaq_off));

					ivAdd.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				switch (state) {

				}
			}
		});
	}

	/**
	 * ViewPager适配
	 */
	public class ViewPagerAdapter extends FragmentPagerAdapter {

		FragmentManager fm;

		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
			this.fm = fm;
		}

		@Override
		public Fragment getItem(int position) {
			// Position 0 gets the user's own question list, with faqTypeId passed unchanged.
			if (position == 0) {
                return CommonTabFragment.getInstance("com.team.child.ui.fragment.MyFaqListFragment", faqTypeId);
            }
            else {
                int klgId = 0;
                // Maps the business type to the history fragment's argument: 0 shows the history
                // menu with a null argument, 1 to 5 become 60 to 64 (for example 2 gives 61), and
                // any other value, such as 6 from the menu's last entry, leaves klgId at 0.
                switch (faqTypeId) {
                case 0:
                    return CommonTabFragment.getInstance("com.team.child.ui.fragment.HistoryFaqMenuFragment",
                            null);
                case 1:
                    klgId = 60;
                    break;
                case 2:
                    klgId = 61;
                    break;
                case 3:
                    klgId = 62;
                    break;
                case 4:
                    klgId = 63;
                    break;
                case 5:
                    klgId = 64;
                    break;
                default:
                    break;
                }
                return CommonTabFragment.getInstance("com.team.child.ui.fragment.HistoryFaqFragment", klgId);
            }
		}

		@Override
		public int getCount() {
			// Fixed at two pages, matching the two radio buttons; the page listener treats every
			// non-zero position as the history tab.
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return "";
		}
	}

	/**
	 * 显示进度条
	 */
	private void showProDlg() {
		// Dismisses any earlier dialog first so repeated taps do not stack dialogs; the two true
		// arguments make the dialog indeterminate and cancelable by the user.
		closeProDlg();
		proDialog = ProgressDialog.show(this, getString(R.string.loading_title), getString(R.string.loading_content_opera), true,
				true);
	}

	/**
	 * 关闭进度条
	 */
	private void closeProDlg() {
		if (proDialog != null) {
			proDialog.dismiss();
		}
	}

	class OnlineFaqTask extends AsyncTask<Object, Integer, Integer> {
		@Override
		protected Integer doInBackground(Object... params) {

			try {
				// Only the "judge" option is handled; any other string posts no message, so the
				// dialog stays open.
				String option = (String) params[0];

				if ("judge".equals(option)) {
					OnlineFaqService service = new OnlineFaqService();
					// If this call throws, the catch block below posts message 0 instead of any
					// result message.
					service.isExceed(uid);
					int flag = 0;
					switch (flag) {
						case 0:
							mHandler.sendEmptyMessage(1);
							break;
						case 1:
							mHandler.sendEmptyMessage(2);
							break;
						case 2:
							mHandler.sendEmptyMessage(3);
							break;
						default:
							mHandler.sendEmptyMessage(1);
							break;
					}
				}
			} catch (Exception e) {
				mHandler.sendEmptyMessage(0);
			}
			// The return value is unused; all results travel through mHandler.
			return null;
		}
	}
}
