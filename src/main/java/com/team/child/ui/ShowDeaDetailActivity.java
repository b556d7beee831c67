/*
 * Shows one diagnostics record picked by the "type" and "id" intent extras. `getTask` loads it in
 * the background through `DeagnosticsServices`. Types "1" and "2" return a `DeaCePing` object,
 * posted as code 800, that fills the title, date, detail, score and suggestion. Type "102" returns
 * a string array, posted as code 900, whose title comes from the intent. A progress dialog shown
 * in `onCreate` is dismissed by `mHandler` on any message.
 */
package com.team.child.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.team.child.logic.DeagnosticsServices;
import com.team.child.model.DeaCePing;
import com.team.child.util.Tips;
import com.team.nj.child.R;

public class ShowDeaDetailActivity extends Activity{
	private TextView detailtitle;
	private TextView detaildate;
	private TextView detaildetail;
	private TextView detailscore;
	private TextView detailsuggest;
	private ImageView detailpre;
	private ProgressDialog proDialog;
	String type;
	String id;
	String title;// shown in detailtitle when type is 102
	@Override
	public void onCreate(Bundle savedInstance){
		super.onCreate(savedInstance);
		setContentView(R.layout.activity_showdeadetail);
		detailtitle=(TextView) findViewById(R.id.detailtitle);
		detaildate=(TextView) findViewById(R.id.detaildate);
		detaildetail=(TextView) findViewById(R.id.detaildetail);
		detailscore=(TextView) findViewById(R.id.detailscore);
		detailsuggest=(TextView)findViewById(R.id.detailsuggest);
		detailpre=(ImageView) findViewById(R.id.detailpre);
		detailpre.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
		type=getIntent().getStringExtra("type");
		id =getIntent().getStringExtra("id");
		// The score and suggestion rows apply only to types "1" and "2"; they are made `INVISIBLE`
		// rather than `GONE`, so they keep their layout space.
		if("1".equals(type)||"2".equals(type)){
			
		}else{
			detailscore.setVisibility(View.INVISIBLE);
			detailsuggest.setVisibility(View.INVISIBLE);
		}
		if("102".equals(type)){
			title=getIntent().getStringExtra("title");
		}
		 // The last two arguments make the dialog indeterminate and cancelable by the user.
		 proDialog = ProgressDialog.show(ShowDeaDetailActivity.this,
					getString(R.string.gettingdate),
					getString(R.string.waiting), true, true);
		 getTask t = new getTask();
	     t.execute("111");
	}
	String emessage;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (proDialog != null)
				proDialog.dismiss();
			switch (msg.what) {
			case 900:
				// For type "102", element 0 is the body text and element 1 is the raw timestamp.
				String[] detail=(String[]) msg.obj;
				detailtitle.setText(title);
				detaildate.setText(FormatTime(detail[1]));
				detaildetail.setText(detail[0]);
				break;
			case 800:
				DeaCePing ce=(DeaCePing)msg.obj;
				detailtitle.setText(ce.getTitle());
				detaildate.setText(FormatTime(ce.getDate()));
				detaildetail.setText(ce.getTitleDetail());
				detailscore.setText("分数:"+ce.getScore());
				detailsuggest.setText("建议:"+ce.getSuggestion());
				break;
			case -10:
				Tips.tip(ShowDeaDetailActivity.this, emessage);
				break;
			// Code -1, posted after an exception, lands here and shows the exception message.
			default:
				Tips.tip(ShowDeaDetailActivity.this, emessage);
				break;
			}
		}
	};
	
	/**
	 * Converts digit strings into a readable timestamp: "11112233445566" becomes "1111-22-33
	 * 44:55:66", and a 12-digit "111122334455" becomes "1111-22-33 44:55:00". Input longer than 14
	 * characters is cut to 14 first. A null input, or any non-digit character, yields null.
	 */
	public static String FormatTime(String time) {// yyyyMMddHHmmss
		if (time != null) {
			if (time.length() > 14){
				time = time.substring(0, 14);
			}				
			StringBuffer formatTime = new StringBuffer();
			try {
				for (int i = 0; i < time.length(); i++) {
					char t = time.charAt(i);
					if ((t >= '0' && t <= '9')) {
						formatTime.append(t);
						// Separators follow the digit at index 3, 5, 7, 9 or 11, which splits the
						// string as yyyy-MM-dd HH:mm:ss.
						switch (i) {
						case 7:
							formatTime.append(" ");
							break;
						case 3:
						case 5:
							formatTime.append("-");
							break;
						case 9:
						case 11:
							formatTime.append(":");
							break;
						}
					} else {
						return null;
					}
				}
				// At length 12 a ':' was already appended after index 11, so the added "00" fills
				// the seconds.
				if (time.length() == 12){
				  formatTime.append("00");
				}
				return formatTime.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	class getTask extends AsyncTask<Object, Integer, Integer> {
		@Override
		protected Integer doInBackground(Object... params) {
			String[] detail;
			try {
				// Branch choice mirrors `onCreate`, where "1" and "2" show score and suggestion
				// and "102" uses the intent title.
				if("1".equals(type)||"2".equals(type)){
					DeagnosticsServices d=new DeagnosticsServices();
					DeaCePing ce=d.getCeping(type, id);
					Message m = new Message();
					m.obj = ce;
					m.what = 800;
					mHandler.sendMessage(m);
				}else{
					if("102".equals(type)){
						DeagnosticsServices d=new DeagnosticsServices();
						detail=d.getYuZhen(type, id);
						Message m = new Message();
						m.obj = detail;
						m.what = 900;
						mHandler.sendMessage(m);
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				emessage = ex.getMessage();
				mHandler.sendEmptyMessage(-1);
			}
			return 0;
		}
	}
}
