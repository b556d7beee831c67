/*
 * Shows the parent-task layout only; it keeps no state and reads no extras.
 */
package com.team.child.ui;

import android.app.Activity;
import android.os.Bundle;

import com.team.nj.child.R;

public class CheckParentSipervisorActivity extends Activity{

	public void onCreate(Bundle savedInstance){
		super.onCreate(savedInstance);
		setContentView(R.layout.activity_parenttask);
	}
}
