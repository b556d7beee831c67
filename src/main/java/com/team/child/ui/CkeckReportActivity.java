/*
 * Loads a check report into a WebView. onCreate enables JavaScript and zoom, reads cid and
 * checkcnt, shows a progress dialog and runs geturlTask. The task asks CheckServices.getcheckUrl
 * for the report address off the main thread. The handler gets message 500 with the address,
 * closes the dialog and loads the page, or gets -1 on an exception and shows an error toast.
 */
package com.team.child.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;
import android.widget.Toast;

import com.team.child.logic.CheckServices;
import com.team.nj.child.R;

public class CkeckReportActivity extends Activity {
	private String checkcnt, cid;
	private WebView wv;
	private ProgressDialog proDialog;

	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		setContentView(R.layout.activity_checkreport);
		wv = (WebView) findViewById(R.id.checkreportwv);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setSupportZoom(true);
		wv.getSettings().setBuiltInZoomControls(true);
		// Overview mode zooms wide report pages out to fit the view width when they first load.
		wv.getSettings().setLoadWithOverviewMode(true);
		wv.requestFocus();
		checkcnt = getIntent().getStringExtra("checkcnt");
		cid = getIntent().getStringExtra("cid");

		proDialog = ProgressDialog.show(this, getString(R.string.gettingdate),
				getString(R.string.waiting), true, true);
		geturlTask t = new geturlTask();
		// The string passed is not read; the task uses cid and checkcnt from the fields.
		t.execute("111");

	}

	class geturlTask extends AsyncTask<Object, Integer, Integer> {

		@Override
		protected Integer doInBackground(Object... params) {
			try {
				CheckServices cheS = new CheckServices();
				String url = cheS.getcheckUrl(cid, checkcnt);

				Message m = new Message();
				m.obj = url;
				m.what = 500;
				mHandler.sendMessage(m);
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(-1);
			}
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
				Toast.makeText(CkeckReportActivity.this, getString(R.string.getcheckreporterror), Toast.LENGTH_LONG)
						.show();
				break;
			case 500:
				// The address arrives as the message object, already fetched on the background
				// thread.
				String u = (String) msg.obj;
				if (proDialog != null) {
					proDialog.dismiss();
				}
				wv.loadUrl(u);

				break;

			}
		}
	};

}
