package com.team.child;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts but takes no action, because onReceive is empty.
 */
public class MyBroadcastReceiver extends BroadcastReceiver {
	@Override
    public void onReceive(Context con, Intent intent) {
     }
}
