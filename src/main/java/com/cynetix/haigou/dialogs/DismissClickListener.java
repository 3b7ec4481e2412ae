/*
 * Closes the product popup when its top back button is tapped.
 */
package com.cynetix.haigou.dialogs;

import android.view.View;

class DismissClickListener implements View.OnClickListener{
    final ProductDetailPopup popup;

    DismissClickListener(ProductDetailPopup popup){
        this.popup=popup;
    }

    @Override
    public void onClick(View view) {
        popup.dismiss();
    }
}
