package com.team.child.ui;

import com.actionbarsherlock.app.SherlockActivity;

/**
 * Base of the screens that show the Sherlock action bar.
 */
public class SubSherlockActivity extends SherlockActivity {
}
