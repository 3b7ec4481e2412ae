/*
 * Click listener that closes the ShareProductDialog it was given; that dialog attaches it to its
 * blurred background.
 */
package com.cynetix.haigou.dialogs;

import android.view.View;

class BlurDismissClickListener implements View.OnClickListener {
	final ShareProductDialog dialog;
	

	BlurDismissClickListener(ShareProductDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
