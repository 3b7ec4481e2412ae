/*
 * Closes the SpecialOfferDialog when its close button is tapped, with no tracking or navigation.
 */
package com.cynetix.haigou.dialogs;

import android.view.View;

class SpecialOfferCloseListener implements View.OnClickListener {
	
	final SpecialOfferDialog dialog;
	
	SpecialOfferCloseListener(SpecialOfferDialog dialog) {
        this.dialog = dialog;
    }

	@Override
	public void onClick(View v) {
		this.dialog.dismiss();
	}

}
