/*
 * Shows a doctor's conclusion and suggestion for one check. onCreate reads cid and checkcnt, opens
 * a progress dialog and starts getTask. The task calls CheckServices.getSuggest in the background
 * and sends the result array to mHandler as message 500, or -1 on any exception. The handler runs
 * on the main thread, closes the dialog and fills both text views, or shows an error toast.
 */
package com.team.child.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;
import android.widget.Toast;

import com.team.child.logic.CheckServices;
import com.team.nj.child.R;

public class CheckSuggestActivity extends Activity {

	private TextView doctorconsoluview, doctorsuggestview;
	private ProgressDialog proDialog;
	private String checkcnt, cid;

	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		setContentView(R.layout.activity_checksuggest);
		doctorconsoluview = (TextView) findViewById(R.id.doctorconsoluview);
		doctorsuggestview = (TextView) findViewById(R.id.doctorsuggestview);
		checkcnt = getIntent().getStringExtra("checkcnt");
		cid = getIntent().getStringExtra("cid");

		proDialog = ProgressDialog.show(this, getString(R.string.gettingdate),
				getString(R.string.waiting), true, true);
		getTask t = new getTask();
		// doInBackground ignores this argument and reads cid and checkcnt from the fields.
		t.execute("111");

	}

	class getTask extends AsyncTask<Object, Integer, Integer> {

		@Override
		protected Integer doInBackground(Object... params) {
			try {
				CheckServices cheS = new CheckServices();
				String[] s = cheS.getSuggest(cid, checkcnt);
				Message m = new Message();
				m.obj = s;
				m.what = 500;
				mHandler.sendMessage(m);
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(-1);
			}
			// The return value goes unused; results travel only through mHandler.
			return 0;
		}
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				if (proDialog != null) {
					proDialog.dismiss();
				}
				Toast.makeText(CheckSuggestActivity.this,
						getString(R.string.getsuggestionerror),
						Toast.LENGTH_LONG).show();
				break;
			case 500:
				if (proDialog != null) {
					proDialog.dismiss();
				}
				// Index 0 goes to the conclusion view and index 1 to the suggestion view, so the
				// array needs at least two entries; null, blank or the text "null" becomes a fixed
				// placeholder.
				String[] m = (String[]) msg.obj;
				if (m[0] == null || m[0].trim().equals("null")
						|| m[0].trim().equals("")) {
					m[0] = "无";
				}
				if (m[1] == null || m[1].trim().equals("null")
						|| m[1].trim().equals("")) {
					m[1] = "无";
				}
				doctorconsoluview.setText(m[0]);
				doctorsuggestview.setText(m[1]);

				break;

			}
		}
	};

}
