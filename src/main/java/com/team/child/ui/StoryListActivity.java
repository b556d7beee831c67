/*
 * Lists voice stories in pages of 20, fetching page 1 on create and each later page when a scroll
 * stops at the last row. KlgListTask fetches off the UI thread and reports through mHandler codes.
 * Code 1 builds the adapter after page 1 has filled storyList, 2 shows an empty tip, 3 appends a
 * later page and 0 reports an exception. Each row shows the title and a shared default picture,
 * and is greyed when VoiceDao already holds its id. A tap opens StoryShowActivity with that
 * story's fields.
 */
package com.team.child.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.team.child.LBSApplication;
import com.team.child.dao.VoiceDao;
import com.team.child.logic.VoiceServices;
import com.team.child.model.Voice;
import com.team.child.util.Tips;
import com.team.nj.child.R;

import java.util.ArrayList;
import java.util.List;

public class StoryListActivity extends Activity {

	private static final String IMG_PATH_URL_PREFIX = "http://www.kids-server.example/children";

	private VoiceDao vdao = null;

	private ListView lv;

	private List<Voice> storyList;
	/**
	 * Holds only the tasks started by scrolling; the page-1 task started in onCreate is not stored
	 * here.
	 */
	private KlgListTask pageTask;

	private StoryListViewAdapter adapter;

	/**
	 * Set to "-1" when the application has no uid.
	 */
	private String uid = null;

	private ProgressDialog proDialog;

	/**
	 * Last page that was appended. It starts at 1 and advances only in handler case 3.
	 */
	private int curPage = 1;

	/**
	 * One default bitmap, decoded once and shared by every row; recycled in onDestroy.
	 */
	Bitmap img = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_storylist);
		vdao = new VoiceDao(this);
		lv = (ListView) findViewById(R.id.storyls);
		ImageView pre = (ImageView) this.findViewById(R.id.storylistpre);
		pre.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				returnActivity();
			}

		});
		uid = LBSApplication.getApplication().getUid();
		if (uid == null || "".equals(uid))
			uid = "-1";

		// Every handler case closes this dialog.
		showProDlg();
		img = getOneBitmap();
		new KlgListTask().execute(curPage);
	}

	/**
	 * 捕捉返回事件按钮
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the first event of a Back press is handled; held-key repeats are ignored. Super is
		// never called for any key.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {

			returnActivity();
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		clean();
		super.onDestroy();
	}

	private void returnActivity() {
		Intent intent = new Intent();
		intent.setClass(StoryListActivity.this, FirstPageTabActivity.class);
		FirstPageTabActivity oldtab = LBSApplication.getApplication().oldfirsttab;
		if (oldtab != null)
			oldtab.finish();
		startActivity(intent);
		StoryListActivity.this.finish();
	}

	private void initListView() {

		// A null or empty result is replaced by a new list, so the adapter and later addAll always
		// have one.
		if (storyList == null || storyList.size() == 0)
			storyList = new ArrayList<Voice>();

		adapter = new StoryListViewAdapter();
		lv.setAdapter(adapter);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long gid) {
				// The list view has no header, so position indexes storyList directly.
				long id = storyList.get(position).getId();
				try {
					Intent intent = new Intent(StoryListActivity.this,
							StoryShowActivity.class);
					intent.putExtra("uid", uid);
					intent.putExtra("storyid", String.valueOf(id));
					intent.putExtra("aim", storyList.get(position).getAim());
					intent.putExtra("content", storyList.get(position)
							.getContent());
					intent.putExtra("title", storyList.get(position)
							.getTitle());
					intent.putExtra("url", storyList.get(position)
							.getVoiceurl());
					StoryListActivity.this.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		lv.setOnScrollListener(new AbsListView.OnScrollListener() {
			private boolean isLastRow = false;

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 滚动停止且已到最后一行时加载下一页
				if (isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& (pageTask == null || pageTask.getStatus() == AsyncTask.Status.FINISHED)) {
					// curPage only advances in handler case 3. An empty or failed page leaves it
					// unchanged, and the same page is asked for again on the next scroll; no page
					// is asked for while the last request still runs.
					pageTask = new KlgListTask();
					pageTask.execute(curPage + 1);
					isLastRow = false;
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// 当滚动到最后一行
				if (firstVisibleItem + visibleItemCount == totalItemCount
						&& totalItemCount > 0) {
					isLastRow = true;
				}
			}
		});
	}

	class KlgListTask extends AsyncTask<Object, Integer, Integer> {

		@Override
		protected Integer doInBackground(Object... params) {

			// The argument must be an Integer; this cast is outside the try.
			int pageNum = (Integer) params[0];
			try {
				// A later page goes to the UI thread in message 3 so that storyList is only
				// appended there. Page 1 is assigned to storyList here, before message 1 is sent.
				if (pageNum > 1) {
					VoiceServices service = new VoiceServices();
					List<Voice> pageList = service.getVoice(
							String.valueOf(pageNum), "20");
					if (pageList != null && pageList.size() > 0) {
						mHandler.obtainMessage(3, pageList).sendToTarget();
					} else {
						// An empty later page posts nothing, so curPage stays where it was.
						closeProDlg();
					}
				} else {
					VoiceServices service = new VoiceServices();
					storyList = service.getVoice(String.valueOf(pageNum), "20");
					if (storyList != null && storyList.size() > 0)
						mHandler.sendEmptyMessage(1);
					else
						mHandler.sendEmptyMessage(2);
				}
			} catch (Exception e) {
				// Any exception, including one from the service, becomes code 0.
				mHandler.sendEmptyMessage(0);
			}
			return null;
		}

	}

	class StoryListViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return storyList == null ? 0 : storyList.size();
		}

		@Override
		public Object getItem(int position) {
			return storyList != null && storyList.size() > position ? storyList
					.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			Voice v = storyList != null && storyList.size() > position ? storyList
					.get(position)
					: null;

			return v == null ? -1 : v.getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new row is inflated on every call; convertView is not reused.
			LinearLayout ll = (LinearLayout) LayoutInflater.from(
					StoryListActivity.this).inflate(R.layout.item_storyl, null);
			TextView tvTitle = (TextView) ll.findViewById(R.id.storytitle);
			ImageView ivImg = (ImageView) ll.findViewById(R.id.storyimg);
			Voice v = storyList.get(position);
			if (v != null) {
				tvTitle.setText(v.getTitle());
				ivImg.setImageBitmap(img);
				// A title is greyed when VoiceDao already has a record for this voice id.
				boolean exist = vdao.ExistsByvoiceid(v.getId());
				if (exist)
					tvTitle.setTextColor(Color.GRAY);
			} else {
				tvTitle.setText("无数据！");
			}

			return ll;
		}

	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 0:
					closeProDlg();
					Tips.tip(StoryListActivity.this, "通讯异常！");
					break;
				case 1:
					initListView();
					closeProDlg();
					break;
				case 2:
					closeProDlg();
					Tips.tip(StoryListActivity.this, "无数据！");
					break;
				case 3:
					// Appends the page that the task passed as msg.obj.
					storyList.addAll((List<Voice>) msg.obj);
					adapter.notifyDataSetChanged();
					// Selects the last item of the previous page. With curPage 1 it selects 19,
					// and curPage then becomes 2.
					lv.setSelection(curPage * 20 - 1);
					curPage++;
					closeProDlg();
					break;
				}
			} catch (Exception e) {
				closeProDlg();
				Tips.tip(StoryListActivity.this, "通讯异常！");
			}
		}
	};

	/**
	 * Closes any open dialog first, so only one is shown.
	 */
	private void showProDlg() {
		closeProDlg();
		proDialog = ProgressDialog.show(StoryListActivity.this,
				getString(R.string.loading_title),
				getString(R.string.loading_content_data), true, true);
	}

	private void closeProDlg() {
		if (proDialog != null)
			proDialog.dismiss();
	}

	/**
	 * Clears img after recycling it, so a second call skips it.
	 */
	private void clean() {
		if (img != null && !img.isRecycled()) {
			img.recycle();
			img = null;
		}
	}

	/**
	 * 获取默认图片
	 */
	private Bitmap getOneBitmap() {
		// Decoded from a drawable resource and used as the picture for every row.
		return BitmapFactory.decodeResource(this.getResources(),
				R.drawable.storyitem);
	}
}
