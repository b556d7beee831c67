/*
 * Grid of eight disease images, each using the fragment itself as its click listener. onClick maps
 * the clicked view's id to a category id and opens KnowledgeListActivity with it as a string under
 * "params" and the int 7 under "pre". When the view is destroyed, clean detaches each image's
 * drawable callback and drops the field references.
 */
package com.team.child.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.team.child.ui.KnowledgeListActivity;
import com.team.nj.child.R;

public class KeyDiseaseFragment extends CommonTabFragment implements View.OnClickListener {
	private ImageView ivKeydis11;
	private ImageView ivKeydis12;
	private ImageView ivKeydis13;
	private ImageView ivKeydis21;
	private ImageView ivKeydis22;
	private ImageView ivKeydis23;
	private ImageView ivKeydis31;
	private ImageView ivKeydis32;
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_disease_key, null);
		
		ivKeydis11 = (ImageView) view.findViewById(R.id.iv_keydis_11);
		ivKeydis11.setOnClickListener(this);

		ivKeydis12 = (ImageView) view.findViewById(R.id.iv_keydis_12);
		ivKeydis12.setOnClickListener(this);

		ivKeydis13 = (ImageView) view.findViewById(R.id.iv_keydis_13);
		ivKeydis13.setOnClickListener(this);
		
		ivKeydis21 = (ImageView) view.findViewById(R.id.iv_keydis_21);
		ivKeydis21.setOnClickListener(this);
		
		ivKeydis22 = (ImageView) view.findViewById(R.id.iv_keydis_22);
		ivKeydis22.setOnClickListener(this);
		
		ivKeydis23 = (ImageView) view.findViewById(R.id.iv_keydis_23);
		ivKeydis23.setOnClickListener(this);
		
		ivKeydis31 = (ImageView) view.findViewById(R.id.iv_keydis_31);
		ivKeydis31.setOnClickListener(this);
		
		ivKeydis32 = (ImageView) view.findViewById(R.id.iv_keydis_32);
		ivKeydis32.setOnClickListener(this);

		return view;
	}


	@Override
	public void onClick(View v) {
		// Stays 0 when the view id matches no case, and the activity is then still started with
		// "0".
		int typeid = 0; //疾病类别ID
		switch (v.getId()) {
		case R.id.iv_keydis_11:
			typeid = 56;
			break;
		case R.id.iv_keydis_12:
			typeid = 57;
			break;
		case R.id.iv_keydis_13:
			typeid = 58;
			break;
		case R.id.iv_keydis_21:
			typeid = 59;
			break;
		case R.id.iv_keydis_22:
			typeid = 60;
			break;
		case R.id.iv_keydis_23:
			typeid = 61;
			break;
		case R.id.iv_keydis_31:
			typeid = 62;
			break;
		case R.id.iv_keydis_32:
			typeid = 63;
			break;

		default:
			break;
		}
		
		// The category goes as a String (typeid + "") while "pre" goes as an int, so the receiver
		// has to read each with the matching getter.
		Intent intent = new Intent(getActivity(), KnowledgeListActivity.class);
		intent.putExtra("params", typeid + "");
		intent.putExtra("pre", 7);
		startActivity(intent);
	}
	
	@Override
	public void onDestroyView() {
		clean();
		super.onDestroyView();
	}
	
	/**
	 * One try covers all eight steps: if any getDrawable() returns null, the exception stops the
	 * chain at that image, leaving the later images and fields as they were, and is only printed.
	 */
	private void clean() {
		try {
			// Clearing the callback unlinks the drawable from the ImageView it would otherwise
			// call back into for redraws.
			ivKeydis11.getDrawable().setCallback(null);
			ivKeydis11 = null;
			ivKeydis12.getDrawable().setCallback(null);
			ivKeydis12 = null;
			ivKeydis13.getDrawable().setCallback(null);
			ivKeydis13 = null;
			ivKeydis21.getDrawable().setCallback(null);
			ivKeydis21 = null;
			ivKeydis22.getDrawable().setCallback(null);
			ivKeydis22 = null;
			ivKeydis23.getDrawable().setCallback(null);
			ivKeydis23 = null;
			ivKeydis31.getDrawable().setCallback(null);
			ivKeydis31 = null;
			ivKeydis32.getDrawable().setCallback(null);
			ivKeydis32 = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
