/*
 * Forwards a tap on the buy-now button to the popup's BuyNowListener, and does nothing when no
 * listener has been set.
 */
package com.cynetix.haigou.dialogs;

import android.view.View;

class BuyNowClickListener implements View.OnClickListener{
    final ProductDetailPopup popup;

    BuyNowClickListener(ProductDetailPopup popup){
        this.popup=popup;
    }

    @Override
    public void onClick(View view) {
        if(popup.buyNowListener!=null){
            popup.buyNowListener.onBuyNow();
        }
    }
}
