/*
 * The show listener for ConfirmDeleteDialog. blurView must be set before the dialog shows, because
 * it is used here without a null check.
 */
package com.cynetix.haigou.dialogs;

import android.content.DialogInterface;

class ConfirmDeleteShowListener implements DialogInterface.OnShowListener {

	final ConfirmDeleteDialog dialog;

	ConfirmDeleteShowListener(ConfirmDeleteDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onShow(DialogInterface dialog) {
		// Redraws the blur view once the dialog is on screen.
		this.dialog.blurView.invalidate();
	}
}
