/*
 * Closes the product popup when its bottom back button is tapped.
 */
package com.cynetix.haigou.dialogs;

import android.view.View;

class CloseClickListener implements View.OnClickListener{
    final ProductDetailPopup popup;

    CloseClickListener(ProductDetailPopup popup){
        this.popup=popup;
    }

    @Override
    public void onClick(View view) {
        popup.dismiss();
    }
}
