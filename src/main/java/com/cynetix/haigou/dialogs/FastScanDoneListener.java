package com.cynetix.haigou.dialogs;

import com.cynetix.haigou.api.Action;

class FastScanDoneListener implements Action {
	final FastScanAddCartDialog dialog;

	FastScanDoneListener(FastScanAddCartDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void execute() {
		// Dismisses the add-to-cart dialog when this action runs.
		if (this.dialog != null)
			this.dialog.dismiss();
	}
}
