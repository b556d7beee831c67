/*
 * Tells the user that a question has timed out and offers either to change the question's type
 * through the service or to keep waiting. The question text and its id arrive together in the
 * "content" extra and are split apart in onCreate. Confirming shows a loading dialog and runs
 * QuestionTimeoutTask, which sends the user and question ids to OnlineFaqService and reports
 * through mHandler. Success closes the screen, while a refusal or an exception shows a retry
 * message and leaves it open.
 */
package com.team.child.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.team.child.LBSApplication;
import com.team.child.logic.OnlineFaqService;
import com.team.child.util.Tips;
import com.team.nj.child.R;

import org.json.JSONObject;

public class QuestionTimeoutActivity extends Activity implements View.OnClickListener {

    private Button btnOk;

    private Button btnWait;

    private TextView tvQstTimeoutInfo;

    private ProgressDialog proDialog;

    /**
     * Question id parsed from the "content" extra; it stays null when the extra is missing or
     * empty.
     */
    private String qid;

    private String uid;

    private String content;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            closeProDlg();
            switch (msg.what) {
            case 0:
                Tips.tip(QuestionTimeoutActivity.this, "通讯异常，请重试！");
                break;
            case 1:
                Tips.tip(QuestionTimeoutActivity.this, "问题已改为抢答模式，请等待医生答复！");
                finish();
                break;
            case 2:
                Tips.tip(QuestionTimeoutActivity.this, "处理失败，请重试！");
                break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_question_timeout);

        btnOk = (Button) findViewById(R.id.btnTimeoutOk);
        btnWait = (Button) findViewById(R.id.btnTimeoutWait);
        tvQstTimeoutInfo = (TextView) findViewById(R.id.tvQstTimeoutInfo);

        btnOk.setOnClickListener(this);
        btnWait.setOnClickListener(this);
        
        LBSApplication application = LBSApplication.getApplication();
        uid = application.getUid();

        content = getIntent().getStringExtra("content");
        if (content != null && content.length() > 0) {
        	// The id is taken from after the last "=" up to, but not including, the final
        	// character, and the shown text is everything before the last "(". For example,
        	// "Question text(qid=42)" gives qid "42" and the text "Question text". A non-empty
        	// value without "(" makes substring throw.
        	qid = content.substring(content.lastIndexOf("=") + 1, content.length() - 1);
        	content = content.substring(0, content.lastIndexOf("("));
        	tvQstTimeoutInfo.setText(content);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.btnTimeoutOk:
            showProDlg();
            // Each tap starts a new task; the dialog shown just before is closed by mHandler when
            // the task reports.
            new QuestionTimeoutTask().execute();
            break;
        case R.id.btnTimeoutWait:
            finish();
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            ret = true;
        }
        return ret;
    }

    private void showProDlg() {
        closeProDlg();
        proDialog = ProgressDialog.show(this, getString(R.string.loading_title), getString(R.string.loading_content_opera), true,
                true);
    }

    private void closeProDlg() {
        if (proDialog != null) {
            proDialog.dismiss();
        }
    }
    
    class QuestionTimeoutTask extends AsyncTask<Object, Integer, Integer> {

		@Override
		protected Integer doInBackground(Object... params) {
			try {
				// Any exception from building the JSON or from the service call lands in the catch
				// block and posts message 0.
				JSONObject json = new JSONObject();
				json.put("uid", uid);
				json.put("qid", qid);

				OnlineFaqService service = new OnlineFaqService();
				boolean result = service.alterQuestionType(json);

				if (result) {
					mHandler.sendEmptyMessage(1);
				} else {
					mHandler.sendEmptyMessage(2);
				}
			} catch (Exception e) {
				mHandler.sendEmptyMessage(0);
			}
			return null;
		}
    	
    }
}
