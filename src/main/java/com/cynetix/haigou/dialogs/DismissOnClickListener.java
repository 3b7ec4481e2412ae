/*
 * Click listener that closes the ShareProductDialog it was given; that dialog attaches it to its
 * close button.
 */
package com.cynetix.haigou.dialogs;

import android.view.View;

class DismissOnClickListener implements View.OnClickListener {
	final ShareProductDialog dialog;
	

	DismissOnClickListener(ShareProductDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
