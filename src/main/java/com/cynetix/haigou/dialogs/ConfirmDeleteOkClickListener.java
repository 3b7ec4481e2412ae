/*
 * The OK button listener for ConfirmDeleteDialog. It is the only one of the dialog's listeners
 * that reaches the callback.
 */
package com.cynetix.haigou.dialogs;

import android.view.View;

/**
 * 确定执行事件
 */

class ConfirmDeleteOkClickListener implements View.OnClickListener {

	final ConfirmDeleteDialog dialog;

	ConfirmDeleteOkClickListener(ConfirmDeleteDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// Dismiss runs first; extras is not cleared on dismiss, so it still reaches the callback.
		this.dialog.dismiss();
		this.dialog.callback.onConfirm(this.dialog.extras);
	}
}
