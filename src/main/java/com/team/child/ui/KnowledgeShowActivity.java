/*
 * Reads the json extra, shows a progress dialog and fetches the article with DetailTask.
 * onPostExecute then closes the dialog and either fills both views or shows an error tip.
 */
package com.team.child.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.team.child.logic.KnowledgeService;
import com.team.child.util.Tips;
import com.team.nj.child.R;

import org.json.JSONObject;

/**
 * One knowledge article. Started with the "json" extra {"uid","titleid"}, which is sent to the
 * server as it is; the article's "title" and "content" are shown.
 */
public class KnowledgeShowActivity extends Activity {
	private TextView tvTitle;
	private TextView tvContent;
	private ProgressDialog proDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_klgshow);
		tvTitle = (TextView) findViewById(R.id.tvKlgShowTitle);
		tvContent = (TextView) findViewById(R.id.tvKlgShowContent);
		ImageView pre = (ImageView) findViewById(R.id.klgshowpre);
		pre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// getExtras is null when the starter passed no extras, so it is checked before json is
		// read.
		String json = getIntent().getExtras() == null ? null : getIntent().getExtras().getString("json");
		if (json == null || json.length() == 0) {
			Tips.tip(this, "读取数据失败，请重试！");
			finish();
			return;
		}
		// The dialog is cancelable, but cancelling it does not stop DetailTask, whose result still
		// fills the views.
		proDialog = ProgressDialog.show(this, getString(R.string.loading_title),
				getString(R.string.loading_content_data), true, true);
		new DetailTask().execute(json);
	}

	class DetailTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected JSONObject doInBackground(String... params) {
			try {
				// A json string that is not a valid object throws here and, like any failure of
				// view, ends as null.
				return new KnowledgeService().view(new JSONObject(params[0]));
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(JSONObject body) {
			if (proDialog != null) {
				proDialog.dismiss();
			}
			if (body == null) {
				Tips.tip(KnowledgeShowActivity.this, "通讯异常！");
				return;
			}
			// optString gives an empty string for a missing key, so absent fields show blank
			// rather than failing.
			tvTitle.setText(body.optString("title"));
			// Content is HTML and is rendered as styled text.
			tvContent.setText(Html.fromHtml(body.optString("content")));
		}
	}
}
