/*
 * Shows a list of diagnostic records fetched on a worker thread each time the screen resumes, with
 * buttons to add a record or go back. onResume opens a progress dialog and starts GetTask. GetTask
 * calls DeagnosticsServices off the main thread and reports to mHandler by message code: 500
 * carries the list, and -10 means failure, with the text left in emessage. mHandler then fills the
 * ListView or shows the error, and dismisses the dialog in both cases. The back arrow and the
 * hardware back key both open HealthMenuActivity and finish this screen.
 */
package com.team.child.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.team.child.adapter.DeagnosticAdapter;
import com.team.child.logic.DeagnosticsServices;
import com.team.child.model.NewDeagnostics;
import com.team.child.util.Tips;
import com.team.nj.child.R;

import java.util.List;

public class DeagnosticActivity extends Activity implements View.OnClickListener {
	private ImageView create;
	private ListView Deagnosticlistview;
	private ProgressDialog proDialog;
	/**
	 * Set by GetTask on the worker thread just before it sends -10, and read by mHandler when that
	 * message arrives.
	 */
	private String emessage = "";

	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		this.setContentView(R.layout.activity_deagnostic);
		create = (ImageView) this.findViewById(R.id.createDeagnostic);
		create.setOnClickListener(this);
		Deagnosticlistview = (ListView) this
				.findViewById(R.id.Deagnosticlistview);
		ImageView pre = (ImageView) this.findViewById(R.id.deareocrdpre);
		pre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(DeagnosticActivity.this,
						HealthMenuActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		// Runs on every return to this screen, such as after AddDeagnosticActivity, so the list is
		// reloaded each time; the dialog is cancelable and each call replaces the proDialog
		// reference.
		super.onResume();
		proDialog = ProgressDialog.show(this, this.getString(R.string.gettingdate),
				this.getString(R.string.waiting), true, true);
		GetTask g = new GetTask();
		// The argument is not read by doInBackground.
		g.execute("111");
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.createDeagnostic:
			Intent intent = new Intent();
			intent.setClass(this, AddDeagnosticActivity.class);
			startActivity(intent);
			break;
		}

	}

	/**
	 * Built during construction on the main thread, so its messages are handled there, where views
	 * may be touched.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 500:
				List<NewDeagnostics> l = (List<NewDeagnostics>) msg.obj;
				DeagnosticAdapter ad = new DeagnosticAdapter(
						DeagnosticActivity.this, l);
				DeagnosticActivity.this.Deagnosticlistview.setAdapter(ad);
				if (proDialog != null) {
					proDialog.dismiss();
				}
				break;
			case -10:
				if (proDialog != null) {
					proDialog.dismiss();
				}
				// emessage holds whatever the exception's getMessage returned, which may be null.
				Tips.tip(DeagnosticActivity.this, emessage);
				break;
			}
		}
	};

	class GetTask extends AsyncTask<Object, Integer, Integer> {

		@Override
		protected Integer doInBackground(Object... params) {
			try {
				DeagnosticsServices s = new DeagnosticsServices();
				List<NewDeagnostics> lr = s.getNewRecode();
				Message m = new Message();
				m.obj = lr;
				m.what = 500;
				mHandler.sendMessage(m);
			} catch (Exception e) {
				emessage = e.getMessage();
				mHandler.sendEmptyMessage(-10);
			}
			return 0;
		}

	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.setClass(DeagnosticActivity.this, HealthMenuActivity.class);
			startActivity(intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
