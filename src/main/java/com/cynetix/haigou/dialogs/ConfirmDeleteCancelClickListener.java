/*
 * The cancel button listener for ConfirmDeleteDialog. It has the same dismiss-only behavior as the
 * background listener.
 */
package com.cynetix.haigou.dialogs;

import android.view.View;

/**
 * 没有执行操作，取消确认框
 */
class ConfirmDeleteCancelClickListener implements View.OnClickListener {

	final ConfirmDeleteDialog dialog;

	ConfirmDeleteCancelClickListener(ConfirmDeleteDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// Dismisses only; callback.onConfirm is never reached from here.
		this.dialog.dismiss();
	}
}
