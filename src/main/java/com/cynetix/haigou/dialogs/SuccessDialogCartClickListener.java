/*
 * Opens CartFragment in MainActivity's fragment_content and adds it to the back stack, then
 * dismisses the add-to-cart success dialog.
 */
package com.cynetix.haigou.dialogs;

import android.view.View;

import com.cynetix.haigou.R;
import com.cynetix.haigou.activitis.MainActivity;
import com.cynetix.haigou.fragments.CartFragment;

class SuccessDialogCartClickListener implements View.OnClickListener {

	final FastScanAddCartSuccessDialog dialog;

	SuccessDialogCartClickListener(FastScanAddCartSuccessDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		MainActivity.getInstance()
				.getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragment_content,
						new CartFragment()).addToBackStack(MainActivity.currentFragmentTag)
				.commit();
		this.dialog.dismiss();
	}
}
