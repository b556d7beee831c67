/*
 * Side menu list showing one notice entry, whose icon marks whether unread notices exist, with
 * clicks routed through a login gate. onActivityCreated fills the adapter from NoticeDao and
 * registers two broadcast receivers on the host activity, which onDestroy unregisters. The notice
 * receiver swaps the entry's icon in place and refreshes the list. Each click goes to
 * loginForIntent, which first refuses the ble.MainActivity screen on Android below 4.3. It then
 * sends a logged-out user to LoginActivity carrying the target class name, or opens the target
 * directly.
 */
package com.team.child.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.team.child.LBSApplication;
import com.team.child.ScLog;
import com.team.child.ble.MainActivity;
import com.team.child.dao.NoticeDao;
import com.team.child.model.Notice;
import com.team.child.ui.CheckActivity;
import com.team.child.ui.DeagnosticActivity;
import com.team.child.ui.EditChildActivity;
import com.team.child.ui.KnowledgeListActivity;
import com.team.child.ui.LoginActivity;
import com.team.child.ui.NoticeMenuActivity;
import com.team.child.ui.OnlineFaqActivity;
import com.team.child.ui.SettingActivity;
import com.team.child.ui.VaccineManageActivity;
import com.team.child.ui.WeatherActivity;
import com.team.child.util.Tips;
import com.team.nj.child.R;

import java.util.List;

import org.androidannotations.annotations.EFragment;

@EFragment
public class BehindMenuFragment extends SherlockListFragment {

	/**
	 * Holds the menu entries. It is created in onActivityCreated, and the notice receiver reads
	 * it, so it must exist before a broadcast arrives.
	 */
	SampleAdapter adapter = null;
	/**
	 * The receivers are kept in fields so onDestroy can unregister the same instances that were
	 * registered.
	 */
	noticesReceiver noticeReceiver = null;
	noticesReadReceiver read = null;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		adapter = new SampleAdapter(getActivity());
		NoticeDao dao = new NoticeDao(getActivity());
		List<Notice> noticealldata = dao.getUnreadNotice();
		BehindMenuItem msginfo;
		// The highlighted icon is chosen when the DAO returns a non-empty list; null or an empty
		// list gives the plain icon.
		if (noticealldata != null && noticealldata.size() != 0) {
			 msginfo = new BehindMenuItem(getResources().getString(R.string.title_activity_notice),R.drawable.icon_noticeh);
		} else {
			msginfo = new BehindMenuItem(getResources().getString(R.string.title_activity_notice),R.drawable.icon_notice);
		}
		adapter.add(msginfo);
		setListAdapter(adapter);

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.notice.broadcast");
		noticeReceiver = new noticesReceiver();
		// Registered on the activity's context, so it is removed from that same context in
		// onDestroy.
		this.getActivity().registerReceiver(noticeReceiver, filter);
		
		IntentFilter readFilter = new IntentFilter();
		readFilter.addAction("com.noticeread.broadcast");
		read = new noticesReadReceiver();
		this.getActivity().registerReceiver(read, readFilter);
		
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Every destination goes through loginForIntent. A position with no case only reaches the
		// superclass call. The adapter holds only the notice entry, at position 0.
		switch (position) {
		case 0:
			loginForIntent(NoticeMenuActivity.class);
			break;
		case 1:
			loginForIntent(MainActivity.class);
			break;
		case 2:
			loginForIntent(CheckActivity.class);
			break;
		case 3:
			loginForIntent(OnlineFaqActivity.class);
			break;

		case 4:
			loginForIntent(VaccineManageActivity.class);
			break;
		case 5:
			loginForIntent(KnowledgeListActivity.class);
			break;
		case 6:
			loginForIntent(EditChildActivity.class);
			break;
		case 7:
			loginForIntent(WeatherActivity.class);
			break;
		case 8:
			loginForIntent(SettingActivity.class);
			break;
		case 9:
			loginForIntent(DeagnosticActivity.class);
			break;
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registrations in onActivityCreated; unregisterReceiver throws
		// IllegalArgumentException for a receiver that was never registered.
		this.getActivity().unregisterReceiver(noticeReceiver);
		this.getActivity().unregisterReceiver(read);
	
	}

	/**
	 * One row of the menu, where tag is the shown text and iconRes the drawable. iconRes stays
	 * mutable so a receiver can change the icon without rebuilding the adapter.
	 */
	private class BehindMenuItem {
		public String tag;
		public int iconRes;

		public BehindMenuItem(String tag, int iconRes) {
			this.tag = tag;
			this.iconRes = iconRes;
		}

		public void updateicon(int iconRes) {
			this.iconRes = iconRes;
		}
	}

	/**
	 * getView builds the rows itself, so the resource id 0 passed to the superclass is never used
	 * for inflation.
	 */
	public class SampleAdapter extends ArrayAdapter<BehindMenuItem> {

		public SampleAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, so both icon and title are set on every call and a reused
			// row never keeps another item's values.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.behind_menu_item, null);
			}
			ImageView icon = (ImageView) convertView.findViewById(R.id.row_icon);
			icon.setImageResource(getItem(position).iconRes);
			TextView title = (TextView) convertView.findViewById(R.id.row_title);
			title.setText(getItem(position).tag);

			return convertView;
		}

	}

	private void gotoIntent(Class jumpIntent) {
		Intent intent = new Intent(getActivity(), jumpIntent);
		getActivity().startActivity(intent);
	}

	private void loginForIntent(Class jumpIntent) {
		// The check needs the fully qualified name, where "ble.MainActivity" appears after the
		// package prefix. Android below 4.3 (API 18) is blocked with a tip.
		if(jumpIntent.getName().indexOf("ble.MainActivity")>0){
			String osversion=Build.VERSION.RELEASE;
			// The release string is logged before the version check, whichever way the check goes.
			ScLog.getInstances().write(">>>osversion="+osversion);
			if(Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN_MR2){
				Tips.tip(getActivity(), getResources().getString(R.string.musebe43));
				return;
			}
		}

		// When not logged in, the target is not started; its class name goes in the "JumpIntent"
		// extra for LoginActivity instead.
		if (!LBSApplication.getApplication().isLogined()) {

			Intent intent = new Intent(getActivity(), LoginActivity.class);
			intent.putExtra("JumpIntent", jumpIntent.getName());
			getActivity().startActivity(intent);
		} else {
			Intent intent = new Intent(getActivity(), jumpIntent);
			getActivity().startActivity(intent);
		}

	}

	/**
	 * Reads the entry at position 0 as the notice entry. The new icon is stored in the item
	 * itself, so it persists through later redraws of the list.
	 */
	class noticesReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			BehindMenuItem item = adapter.getItem(0);
			item.updateicon(R.drawable.icon_noticeh);
			adapter.notifyDataSetChanged();
		}
	}
	
	class noticesReadReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			NoticeDao dao = new NoticeDao(getActivity());
			dao.getUnreadNotice();
		}
	}

}
