/*
 * Wraps ToggleButton with a single listener of its own: the platform listener, installed once in
 * the constructor, forwards every checked change unless silent is set. setFlage raises silent
 * around setChecked, so code can show a state without a callback.
 */
package com.team.child.button;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

/**
 * An on/off switch. setFlage sets the state without telling the listener; a tap flips the state
 * and tells it.
 */
public class SwitchButton2 extends ToggleButton {

	public interface OnChangeListener {
		void onChange(SwitchButton2 sb, boolean state);
	}

	private OnChangeListener listener;
	private boolean silent;

	public SwitchButton2(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTextOn("开");
		setTextOff("关");
		// Applies the checked state read from XML again so the on/off texts just set are shown.
		setChecked(isChecked());
		super.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (!silent && listener != null) {
					listener.onChange(SwitchButton2.this, isChecked);
				}
			}
		});
	}

	public void setFlage(boolean on) {
		silent = true;
		setChecked(on);
		// Cleared right after, because setChecked calls the listener synchronously on this thread.
		silent = false;
	}

	public void setOnChangeListener(OnChangeListener listener) {
		this.listener = listener;
	}
}
