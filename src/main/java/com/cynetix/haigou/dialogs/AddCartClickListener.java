/*
 * Forwards a tap on the add-to-cart button to the popup's AddCartListener, and does nothing when
 * no listener has been set.
 */
package com.cynetix.haigou.dialogs;

import android.view.View;

class AddCartClickListener implements View.OnClickListener {
    final ProductDetailPopup popup;

    AddCartClickListener(ProductDetailPopup popup){
        this.popup=popup;
    }

    @Override
    public void onClick(View view) {
        if(popup.addCartListener!=null){
            popup.addCartListener.onAddCart();
        }
    }
}
