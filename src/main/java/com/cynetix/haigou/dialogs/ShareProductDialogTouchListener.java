/*
 * The touch listener for ShareProductDialog. It keeps no state and never reads the event, so every
 * touch is consumed the same way.
 */
package com.cynetix.haigou.dialogs;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

class ShareProductDialogTouchListener implements OnTouchListener {
	final ShareProductDialog dialog;
	
	ShareProductDialogTouchListener(ShareProductDialog dialog) {
		this.dialog = dialog;
	}
	
	/**
	 * Consumes every touch on the content layout, so the blur view's dismiss click never fires
	 * there.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}

}
