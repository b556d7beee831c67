/*
 * Shows a grid of eighteen disease tiles and opens the knowledge list for the tapped one.
 * onCreateView registers this fragment as the click listener of every tile. onClick turns the
 * tapped tile into a numeric category and starts KnowledgeListActivity with it. onDestroyView runs
 * clean to release the tiles before the base class tears the view down.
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

public class NormalDiseaseFragment extends CommonTabFragment implements View.OnClickListener {
	/**
	 * Tiles are named by row (1 to 6) and then column (1 to 3), matching the iv_normaldis ids in
	 * the layout.
	 */
	private ImageView ivNormaldis11, ivNormaldis12, ivNormaldis13;
	private ImageView ivNormaldis21, ivNormaldis22, ivNormaldis23;
	private ImageView ivNormaldis31, ivNormaldis32, ivNormaldis33;
	private ImageView ivNormaldis41, ivNormaldis42, ivNormaldis43;
	private ImageView ivNormaldis51, ivNormaldis52, ivNormaldis53;
	private ImageView ivNormaldis61, ivNormaldis62, ivNormaldis63;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_disease_normal, null);
	
		ivNormaldis11 = (ImageView) view.findViewById(R.id.iv_normaldis_11);		
		// All tiles share this fragment as their listener, so onClick tells them apart only by
		// view id.
		ivNormaldis11.setOnClickListener(this);
		
		ivNormaldis12 = (ImageView) view.findViewById(R.id.iv_normaldis_12);		
		ivNormaldis12.setOnClickListener(this);

		ivNormaldis13 = (ImageView) view.findViewById(R.id.iv_normaldis_13);		
		ivNormaldis13.setOnClickListener(this);

		ivNormaldis21 = (ImageView) view.findViewById(R.id.iv_normaldis_21);		
		ivNormaldis21.setOnClickListener(this);

		ivNormaldis22 = (ImageView) view.findViewById(R.id.iv_normaldis_22);		
		ivNormaldis22.setOnClickListener(this);

		ivNormaldis23 = (ImageView) view.findViewById(R.id.iv_normaldis_23);		
		ivNormaldis23.setOnClickListener(this);

		ivNormaldis31 = (ImageView) view.findViewById(R.id.iv_normaldis_31);		
		ivNormaldis31.setOnClickListener(this);

		ivNormaldis32 = (ImageView) view.findViewById(R.id.iv_normaldis_32);		
		ivNormaldis32.setOnClickListener(this);

		ivNormaldis33 = (ImageView) view.findViewById(R.id.iv_normaldis_33);		
		ivNormaldis33.setOnClickListener(this);

		ivNormaldis41 = (ImageView) view.findViewById(R.id.iv_normaldis_41);		
		ivNormaldis41.setOnClickListener(this);

		ivNormaldis42 = (ImageView) view.findViewById(R.id.iv_normaldis_42);		
		ivNormaldis42.setOnClickListener(this);

		ivNormaldis43 = (ImageView) view.findViewById(R.id.iv_normaldis_43);		
		ivNormaldis43.setOnClickListener(this);

		ivNormaldis51 = (ImageView) view.findViewById(R.id.iv_normaldis_51);		
		ivNormaldis51.setOnClickListener(this);

		ivNormaldis52 = (ImageView) view.findViewById(R.id.iv_normaldis_52);		
		ivNormaldis52.setOnClickListener(this);

		ivNormaldis53 = (ImageView) view.findViewById(R.id.iv_normaldis_53);		
		ivNormaldis53.setOnClickListener(this);

		ivNormaldis61 = (ImageView) view.findViewById(R.id.iv_normaldis_61);		
		ivNormaldis61.setOnClickListener(this);

		ivNormaldis62 = (ImageView) view.findViewById(R.id.iv_normaldis_62);		
		ivNormaldis62.setOnClickListener(this);

		ivNormaldis63 = (ImageView) view.findViewById(R.id.iv_normaldis_63);		
		ivNormaldis63.setOnClickListener(this);
		
		return view;
	}

	@Override
	public void onClick(View view) {
		// Stays 0 if the clicked view is not one of the tiles.
		int typeid = 0;
		
		// The categories run consecutively from 65 in row-then-column order, so row r and column c
		// give 65 + (r - 1) * 3 + (c - 1). For example, iv_normaldis_23 gives 65 + 3 + 2 = 70, and
		// iv_normaldis_63 gives 82.
		switch (view.getId()) {
		case R.id.iv_normaldis_11:
			typeid = 65;
			break;
		case R.id.iv_normaldis_12:
			typeid = 66;
			break;
		case R.id.iv_normaldis_13:
			typeid = 67;
			break;
		case R.id.iv_normaldis_21:
			typeid = 68;
			break;
		case R.id.iv_normaldis_22:
			typeid = 69;
			break;
		case R.id.iv_normaldis_23:
			typeid = 70;
			break;
		case R.id.iv_normaldis_31:
			typeid = 71;
			break;
		case R.id.iv_normaldis_32:
			typeid = 72;
			break;
		case R.id.iv_normaldis_33:
			typeid = 73;
			break;
		case R.id.iv_normaldis_41:
			typeid = 74;
			break;
		case R.id.iv_normaldis_42:
			typeid = 75;
			break;
		case R.id.iv_normaldis_43:
			typeid = 76;
			break;
		case R.id.iv_normaldis_51:
			typeid = 77;
			break;
		case R.id.iv_normaldis_52:
			typeid = 78;
			break;
		case R.id.iv_normaldis_53:
			typeid = 79;
			break;
		case R.id.iv_normaldis_61:
			typeid = 80;
			break;
		case R.id.iv_normaldis_62:
			typeid = 81;
			break;
		case R.id.iv_normaldis_63:
			typeid = 82;
			break;
		}
		
		Intent intent = new Intent(getActivity(),
				KnowledgeListActivity.class);
		// The category goes as a string under "params", and the integer 8 goes under "pre" for the
		// receiving screen.
		intent.putExtra("params", typeid + "");
		intent.putExtra("pre", 8);
		startActivity(intent);
	}

	@Override
	public void onDestroyView() {
		// Cleanup runs before super.onDestroyView, while the tile fields still hold their views.
		clean();
		super.onDestroyView();
	}
	
	/**
	 * For each tile, detaches the drawable's callback so the drawable no longer references its
	 * view, then drops the field. Everything sits in one try block, so an exception on any tile is
	 * printed and ends the cleanup at that tile.
	 */
	private void clean() {
		try {
			ivNormaldis11.getDrawable().setCallback(null);
			ivNormaldis11 = null;
			
			ivNormaldis12.getDrawable().setCallback(null);
			ivNormaldis12 = null;
			
			ivNormaldis13.getDrawable().setCallback(null);
			ivNormaldis13 = null;
			
			ivNormaldis21.getDrawable().setCallback(null);
			ivNormaldis21 = null;
			
			ivNormaldis22.getDrawable().setCallback(null);
			ivNormaldis22 = null;
			
			ivNormaldis23.getDrawable().setCallback(null);
			ivNormaldis23 = null;
			
			ivNormaldis31.getDrawable().setCallback(null);
			ivNormaldis31 = null;
			
			ivNormaldis32.getDrawable().setCallback(null);
			ivNormaldis32 = null;
			
			ivNormaldis33.getDrawable().setCallback(null);
			ivNormaldis33 = null;
			
			ivNormaldis41.getDrawable().setCallback(null);
			ivNormaldis41 = null;
			
			ivNormaldis42.getDrawable().setCallback(null);
			ivNormaldis42 = null;

			ivNormaldis43.getDrawable().setCallback(null);
			ivNormaldis43 = null;
			
			ivNormaldis51.getDrawable().setCallback(null);
			ivNormaldis51 = null;
			
			ivNormaldis52.getDrawable().setCallback(null);
			ivNormaldis52 = null;
			
			ivNormaldis53.getDrawable().setCallback(null);
			ivNormaldis53 = null;
			
			ivNormaldis61.getDrawable().setCallback(null);
			ivNormaldis61 = null;
			
			ivNormaldis62.getDrawable().setCallback(null);
			ivNormaldis62 = null;
			
			ivNormaldis63.getDrawable().setCallback(null);
			ivNormaldis63 = null;
						
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
