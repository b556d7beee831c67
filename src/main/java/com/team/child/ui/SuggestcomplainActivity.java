/*
 * Sends a free-text suggestion or complaint. The button checks that the text is not empty, shows a
 * progress dialog and runs AddSuggestTask, which calls the service in the background. The task
 * reports through mHandler: 0 shows a success tip and closes the screen, and -1 shows the failure
 * text stored in errormsg.
 */
package com.team.child.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.team.child.exception.LBSException;
import com.team.child.logic.SuggestcomplainServices;
import com.team.child.util.Tips;
import com.team.nj.child.R;

public class SuggestcomplainActivity extends Activity {
	private ProgressDialog proDialog;
	/**
	 * Written by the background task before it sends -1, and read by the handler when it shows the
	 * failure tip.
	 */
	private String errormsg = "";
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message ends the wait, so the dialog is dismissed before either tip.
			if (proDialog != null) {
				proDialog.dismiss();
			}
			switch (msg.what) {
			case -1:
				Tips.tip(SuggestcomplainActivity.this, "提交失败" + errormsg);
				break;
			case 0:
				Tips.tip(SuggestcomplainActivity.this, "提交成功");
				finish();
				break;
			default:
				break;	
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		setContentView(R.layout.activity_suggestcomplain);
		this.init();
		ImageView pre = (ImageView) findViewById(R.id.suggestcomplainpre);
		pre.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	protected void init() {
		final EditText t = (EditText) this.findViewById(R.id.editSms);
		Button b = (Button) this.findViewById(R.id.ac_addsuggest_button);
		b.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String text = t.getText().toString();
				if (TextUtils.isEmpty(text)) {
					Tips.tip(SuggestcomplainActivity.this, "投诉建议不能为空");
				} else {
					// The dialog is indeterminate and cancelable; cancelling it does not stop the
					// task.
					proDialog = ProgressDialog.show(SuggestcomplainActivity.this,
							getString(R.string.commiting), getString(R.string.waiting), true, true);
					AddSuggestTask a = new AddSuggestTask();
					// Parameters are content, email and tel in that order; email and tel are
					// always sent empty.
					a.execute(text, "", "");
				}
			}
		});
	}

	class AddSuggestTask extends AsyncTask<Object, Integer, Integer> {
		@Override
		protected Integer doInBackground(Object... params) {
			try {
				String content = (String) params[0];
				String email = (String) params[1];
				String tel = (String) params[2];
				SuggestcomplainServices s = new SuggestcomplainServices();
				s.add(content, email, tel);
				// The handler belongs to the activity, so the tip and finish() run on the main
				// thread, not here.
				mHandler.sendEmptyMessage(0);
			} catch (LBSException e) {
				e.printStackTrace();
				// Only LBSException is handled; its message is appended to the failure tip.
				errormsg = e.getMessage();
				mHandler.sendEmptyMessage(-1);
			}
			// The return value is not used; results go only through the handler messages.
			return 0;
		}
	}
}
