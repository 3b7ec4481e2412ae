/*
 * Once set as ConfirmDeleteDialog's dismiss listener, it releases the dialog's view references
 * after every dismiss, whatever caused it, and then asks for a garbage collection.
 */
package com.cynetix.haigou.dialogs;

import android.content.DialogInterface;

class ConfirmDeleteDismissListener implements DialogInterface.OnDismissListener {

	final ConfirmDeleteDialog dialog;

	ConfirmDeleteDismissListener(ConfirmDeleteDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onDismiss(DialogInterface d) {
		// Drops the dialog's view references on dismiss. Afterwards these six fields are null, so
		// code running after dismiss must not use them; extras and callback are kept.
		if (this.dialog.contentText != null) {
			this.dialog.contentText = null;
		}
		if (this.dialog.cancelButton != null) {
			this.dialog.cancelButton = null;
		}
		if (this.dialog.okButton != null) {
			this.dialog.okButton = null;
		}
		if (this.dialog.blurredView != null) {
			this.dialog.blurredView = null;
		}
		if (this.dialog.blurView != null) {
			this.dialog.blurView = null;
		}
		if (this.dialog.contentLayout != null) {
			this.dialog.contentLayout = null;
		}
		// System.gc only requests a collection; the runtime may delay it or skip it.
		System.gc();
	}
}
