/*
 * Dismisses FastScanAddCartSuccessDialog without opening the cart.
 */
package com.cynetix.haigou.dialogs;

import android.view.View;

class SuccessDialogCloseListener implements View.OnClickListener {

	final FastScanAddCartSuccessDialog dialog;

	SuccessDialogCloseListener(FastScanAddCartSuccessDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		this.dialog.dismiss();
	}
}
