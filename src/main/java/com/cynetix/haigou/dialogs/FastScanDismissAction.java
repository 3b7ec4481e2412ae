/*
 * Wraps FastScanAddCartDialog's dismiss as an Action, the callback type that ServiceApi methods
 * pass to HttpManager with a request.
 */
package com.cynetix.haigou.dialogs;

import com.cynetix.haigou.api.Action;

class FastScanDismissAction implements Action {
	final FastScanAddCartDialog dialog;

	FastScanDismissAction(FastScanAddCartDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void execute() {
		// Dismisses the add-to-cart dialog when this action runs.
		if (this.dialog != null)
			this.dialog.dismiss();
	}
}
