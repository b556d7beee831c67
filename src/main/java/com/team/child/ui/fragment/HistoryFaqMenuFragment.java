/*
 * Menu of six topic rows. A click on a row calls showHistoryFaq with that row's fixed knowledge
 * id, which opens HistoryFaqActivity carrying the id under the key "klgId". The layout fields are
 * kept only to attach the listeners, and the fragment holds no other state.
 */
package com.team.child.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.team.child.ui.HistoryFaqActivity;
import com.team.nj.child.R;

@SuppressLint("SetJavaScriptEnabled")
public class HistoryFaqMenuFragment extends CommonTabFragment {

	private LinearLayout jkglLayout;  //健康宣教 - 健康管理
	private LinearLayout yjfaLayout;  //健康宣教 - 婴幼儿营养
	private LinearLayout xljkLayout;  //健康宣教 - 心理健康
	private LinearLayout yyzdLayout;  //健康宣教 - 意外伤害与预防
	private LinearLayout ydzdLayout;  //健康宣教 - 运动指导
	private LinearLayout qtLayout;    //健康宣教 - 其他预防保健

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_hisfaqmenu, null);
		//健康管理
		jkglLayout = (LinearLayout)view.findViewById(R.id.jkglLayout);
		// Each listener passes a literal id rather than one read from resources, so editing a
		// number changes which page that row opens.
		jkglLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showHistoryFaq(60);
			}
		});
		//婴幼儿营养
		yjfaLayout = (LinearLayout)view.findViewById(R.id.yjfaLayout);
		yjfaLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showHistoryFaq(61);
			}
		});
		//心理健康
		xljkLayout = (LinearLayout)view.findViewById(R.id.xljkLayout);
		xljkLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showHistoryFaq(62);
			}
		});
		//意外伤害与预防
		yyzdLayout  = (LinearLayout)view.findViewById(R.id.yyzdLayout);
		yyzdLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showHistoryFaq(63);
			}
		});
		//运动指导
		ydzdLayout  = (LinearLayout)view.findViewById(R.id.ydzdLayout);
		ydzdLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showHistoryFaq(64);
			}
		});
		//其他
		qtLayout = (LinearLayout)view.findViewById(R.id.qtLayout);
		qtLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This row uses 160 rather than continuing the 60 to 64 run, so ids cannot be
				// derived from row order.
				showHistoryFaq(160);
			}
		});
		return view;
	}
	
	/**
	 * 显示的知识详细页面
	 * @param klgId 知识ID
	 */
	public void showHistoryFaq(int klgId) {
		Intent intent = new Intent(getActivity(), HistoryFaqActivity.class);
		Bundle bundle = new Bundle();
		// The id travels as an int under the exact key "klgId"; a reader has to use the same key
		// and an int getter to get it back.
		bundle.putInt("klgId", klgId);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
}
