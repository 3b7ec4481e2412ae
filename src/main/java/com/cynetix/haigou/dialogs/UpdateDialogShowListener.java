/*
 * Redraws the update dialog's BlurringView once the dialog is shown, so the blur reflects the
 * blurred view at that moment.
 */
package com.cynetix.haigou.dialogs;

import android.content.DialogInterface;

class UpdateDialogShowListener implements DialogInterface.OnShowListener {

	final UpdateDialog dialog;

	UpdateDialogShowListener(UpdateDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onShow(DialogInterface dialog) {
		this.dialog.blurringView.invalidate();
	}};
