/*
 * load rebuilds the notices list in place, unread first and then read, and tells the adapter. It
 * runs on every resume, on each new-notice broadcast and after a notice is marked read, while open
 * shows a notice and, for an unread one, stores state 1 before reloading.
 */
package com.team.child.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.team.child.dao.NoticeDao;
import com.team.child.model.Notice;
import com.team.nj.child.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The notices tab: the stored notices, unread ones first. Opening one shows its text, marks it
 * read and tells the other screens with com.noticeread.broadcast. A new notice
 * (com.notice.broadcast) refreshes the list.
 */
public class NoticeMenuActivity extends Activity {
	private NoticeDao noticeDao;
	/**
	 * The adapter reads this same list object, so load clears and refills it rather than replacing
	 * it.
	 */
	private List<Notice> notices = new ArrayList<Notice>();
	private BaseAdapter adapter;
	private TextView tvEmpty;

	private BroadcastReceiver newNoticeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			load();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);
		noticeDao = new NoticeDao(this);
		tvEmpty = (TextView) findViewById(R.id.tvNoticeEmpty);
		ListView lv = (ListView) findViewById(R.id.lvNotice);
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return notices.size();
			}

			@Override
			public Object getItem(int position) {
				return notices.get(position);
			}

			@Override
			public long getItemId(int position) {
				return notices.get(position).getId();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Rows are recycled, so both the prefix and the typeface are set on every call;
				// that way a reused row never keeps the bold style of an unread notice.
				View view = convertView != null ? convertView : LayoutInflater.from(NoticeMenuActivity.this)
						.inflate(android.R.layout.simple_list_item_2, parent, false);
				Notice n = notices.get(position);
				TextView title = (TextView) view.findViewById(android.R.id.text1);
				title.setText((n.getState() == 0 ? "[未读] " : "") + n.getTitle());
				title.setTypeface(null, n.getState() == 0 ? Typeface.BOLD : Typeface.NORMAL);
				((TextView) view.findViewById(android.R.id.text2)).setText(n.getDetail());
				return view;
			}
		};
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				open(notices.get(position));
			}
		});
		// Registered here and unregistered in onDestroy; the pair must stay matched, or the
		// receiver leaks or unregistering throws.
		registerReceiver(newNoticeReceiver, new IntentFilter("com.notice.broadcast"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		load();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(newNoticeReceiver);
		super.onDestroy();
	}

	private void load() {
		notices.clear();
		notices.addAll(noticeDao.getUnreadNotice());
		notices.addAll(noticeDao.getReadNotice());
		adapter.notifyDataSetChanged();
		// The empty label shows only when both queries return nothing.
		tvEmpty.setVisibility(notices.isEmpty() ? View.VISIBLE : View.GONE);
	}

	private void open(Notice n) {
		// When this screen runs inside a parent activity such as a tab host, the dialog is built
		// on the parent, which owns the window.
		new AlertDialog.Builder(getParent() != null ? getParent() : this).setTitle(n.getTitle())
				.setMessage(n.getDetail()).setPositiveButton("关闭", null).show();
		// State 0 is unread; opening a notice already read only shows the dialog, without an
		// update or broadcast.
		if (n.getState() == 0) {
			n.setState(1);
			noticeDao.update(n);
			sendBroadcast(new Intent("com.noticeread.broadcast"));
			load();
		}
	}
}
