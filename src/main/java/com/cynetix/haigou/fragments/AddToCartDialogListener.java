/*
 * Runs the same add-to-cart flow as the product page's button, but is triggered by the product
 * detail popup's add-cart callback. It records the product and cart mode in ProductFragment, opens
 * the selection popup for several attributes, and posts one unit of a lone attribute to the cart.
 * A user who is not logged in gets a toast instead.
 */
package com.cynetix.haigou.fragments;

import android.widget.Toast;

import com.cynetix.haigou.api.ServiceApi;
import com.cynetix.haigou.dialogs.ProductDetailPopup;
import com.cynetix.haigou.entity.Product;
import com.cynetix.haigou.entity.User;
import com.cynetix.haigou.util.EventTracker;
import com.cynetix.haigou.view.SZSSToast;

class AddToCartDialogListener implements ProductDetailPopup.AddCartListener {
    final ProductFragment productFragment;
    final Product product;

    AddToCartDialogListener(ProductFragment productFragment, Product product) {
        this.productFragment = productFragment;
        this.product = product;
    }

    @Override public void onAddCart() {
        // The product and popupAction 1 are stored before the login check, so a selection popup
        // opened next knows to add to the cart.
        productFragment.currentProduct = product;
        productFragment.popupAction = 1;
        if (User.getLoginUser() != null) {
            if (product.getAttributes() != null && product.getAttributes().size() > 1) {
                productFragment.showSelectPopup();
            } else {
                // With exactly one attribute, that attribute's GUID and quantity "1" are sent
                // without asking the user. A null or empty list sends nothing, and the flow falls
                // through to tracking.
                if (product.getAttributes() != null && product.getAttributes().size() == 1) {
                    String attributeGuid = product.getAttributes().get(0).getAttributeGuid();
                    ServiceApi.getInstance().addCart(productFragment.getActivity(), productFragment.handler, ProductFragment
                            .TAG, product.getProductGuid(), "1", attributeGuid);
                }
            }
        } else {
            SZSSToast.makeText(productFragment.getActivity(), "您还没有登录，无法使用该功能", Toast.LENGTH_SHORT).show();
        }
        // The event name differs from the page button's, so analytics can tell the two entry
        // points apart. It is logged even when the user is not logged in.
        EventTracker.trackBuyButtonClick(productFragment.getActivity(), "add_cart_product_detail");
    }
}
