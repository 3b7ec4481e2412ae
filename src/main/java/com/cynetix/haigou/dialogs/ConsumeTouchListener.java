/*
 * Touch listener that returns true for every event, so touches on its view are consumed and go no
 * further; it stores the dialog but never reads it.
 */
package com.cynetix.haigou.dialogs;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

class ConsumeTouchListener implements OnTouchListener {
	final ShareDialog dialog;
	

	ConsumeTouchListener(ShareDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}
}
