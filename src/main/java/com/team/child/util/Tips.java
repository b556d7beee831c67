/*
 * Shows a toast, falling back to the application context when the caller passes null, with either
 * a short duration or the one given.
 */
package com.team.child.util;

import android.content.Context;
import android.widget.Toast;

import com.team.child.LBSApplication;

public class Tips{

	public static void tip(Context c,String message){
		
		Context co = c==null ? LBSApplication.getContext() : c;
		
		Toast t = Toast.makeText(co, message, Toast.LENGTH_SHORT);
		if(t!=null){
			t.show();
		}
		
	}
	
	public static void tip(Context c,String message,int time){
		Context co = c==null ? LBSApplication.getContext() : c;
		Toast t = Toast.makeText(co, message, time);
		if(t!=null){
			t.show();
		}
	}	

}
