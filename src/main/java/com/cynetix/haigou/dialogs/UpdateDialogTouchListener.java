/*
 * Returns true for every touch on the update dialog's content area, so those touches are consumed
 * there.
 */
package com.cynetix.haigou.dialogs;

import android.view.MotionEvent;
import android.view.View;

class UpdateDialogTouchListener implements View.OnTouchListener {

	final UpdateDialog dialog;

	UpdateDialogTouchListener(UpdateDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}}
