/*
 * Tapping the background acts exactly like the cancel button: one dismiss call and nothing else.
 */
package com.cynetix.haigou.dialogs;

import android.view.View;

/**
 * Tap on the blurred background of ConfirmDeleteDialog; dismisses without calling the callback.
 */
class ConfirmDeleteBlurClickListener implements View.OnClickListener {

	final ConfirmDeleteDialog dialog;

	ConfirmDeleteBlurClickListener(ConfirmDeleteDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		this.dialog.dismiss();
	}
}
