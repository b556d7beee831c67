package com.team.child;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.android.pushservice.PushManager;
import com.team.child.dao.NoticeDao;
import com.team.child.model.Notice;

import org.json.JSONObject;

/**
 * Receives the messages the Baidu push service delivers and keeps each as an unread notice; the
 * screens that show notices are told with com.notice.broadcast. A message is the JSON text of
 * {"title", "description", "xxtype"}; any other text is kept whole as the notice's text.
 */
public class MyBroadcastReceiver extends BroadcastReceiver {
	@Override
    public void onReceive(Context con, Intent intent) {
		String message = intent.getStringExtra(PushManager.EXTRA_PUSH_MESSAGE_STRING);
		if (!PushManager.ACTION_MESSAGE.equals(intent.getAction()) || message == null) {
			return;
		}
		Notice notice = new Notice();
		notice.setTitle("新通知");
		notice.setDetail(message);
		try {
			JSONObject json = new JSONObject(message);
			notice.setTitle(json.optString("title", notice.getTitle()));
			notice.setDetail(json.optString("description", ""));
			notice.setXxtype(json.optString("xxtype", null));
		} catch (Exception e) {
			// plain text: kept whole
		}
		notice.setState(0);
		new NoticeDao(con).save(notice);
		con.sendBroadcast(new Intent("com.notice.broadcast"));
     }
}
