/*
 * The show listener for ShareProductDialog. It uses only the dialog's blurView, which must be set
 * before the dialog shows.
 */
package com.cynetix.haigou.dialogs;

import android.content.DialogInterface;
import android.content.DialogInterface.OnShowListener;

class ShareProductDialogShowListener implements OnShowListener {
	final ShareProductDialog dialog;
	
	ShareProductDialogShowListener(ShareProductDialog dialog) {
		this.dialog = dialog;
	}
	
	/**
	 * Invalidates the blur view once the dialog shows, so it redraws over the background.
	 */
	@Override
	public void onShow(DialogInterface dialog) {
		this.dialog.blurView.invalidate();
	}

}
