/*
 * Swallows every touch on the view it is attached to, so no touch reaches the views or click
 * handlers beneath it.
 */
package com.cynetix.haigou.dialogs;

import android.view.MotionEvent;
import android.view.View;

class ConfirmDeleteTouchListener implements View.OnTouchListener {

	final ConfirmDeleteDialog dialog;

	ConfirmDeleteTouchListener(ConfirmDeleteDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true consumes the touch so it goes no further.
		return true;
	}
}
