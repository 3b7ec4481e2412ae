/*
 * Show listener that invalidates the ShareDialog's blur view, so the blurred background is redrawn
 * once the dialog is on screen.
 */
package com.cynetix.haigou.dialogs;

import android.content.DialogInterface;
import android.content.DialogInterface.OnShowListener;

class InvalidateOnShowListener implements OnShowListener {
	final ShareDialog dialog;
	
	InvalidateOnShowListener(ShareDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onShow(DialogInterface dialog) {
		this.dialog.blurView.invalidate();
	}
}
