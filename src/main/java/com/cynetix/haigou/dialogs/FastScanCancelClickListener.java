package com.cynetix.haigou.dialogs;

import android.view.View;

/**
 * Cancel button of ConfirmDeleteDialog; dismisses without calling the callback.
 */
class FastScanCancelClickListener implements View.OnClickListener {

	final ConfirmDeleteDialog dialog;

	FastScanCancelClickListener(ConfirmDeleteDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		this.dialog.dismiss();
	}
}
