/*
 * Handles a tap on the product page's add-to-cart button by writing the chosen product and the
 * cart mode into ProductFragment and then acting on the user's login state. A logged-in user sees
 * the attribute selection popup when the product has several attributes. With exactly one
 * attribute, one unit is sent straight to the cart, and the reply arrives on the fragment's
 * handler.
 */
package com.cynetix.haigou.fragments;

import android.view.View;
import android.widget.Toast;

import com.cynetix.haigou.api.ServiceApi;
import com.cynetix.haigou.entity.Product;
import com.cynetix.haigou.entity.User;
import com.cynetix.haigou.util.EventTracker;
import com.cynetix.haigou.view.SZSSToast;

class AddToCartClickListener implements View.OnClickListener {
    final ProductFragment productFragment;
    final Product product;

    AddToCartClickListener(ProductFragment productFragment, Product product) {
        this.productFragment = productFragment;
        this.product = product;
    }

    @Override public void onClick(View v) {
        // The product and popupAction 1 are stored before the login check, so the selection popup
        // knows to add to the cart.
        productFragment.currentProduct = product;
        productFragment.popupAction = 1;
        if (User.getLoginUser() != null) {
            if (product.getAttributes() != null && product.getAttributes().size() > 1) {
                productFragment.showSelectPopup();
            } else {
                // A single attribute leaves nothing to choose, so its GUID goes out with quantity
                // "1". A null or empty attribute list sends no request at all.
                if (product.getAttributes() != null && product.getAttributes().size() == 1) {
                    String attributeGuid = product.getAttributes().get(0).getAttributeGuid();
                    ServiceApi.getInstance().addCart(productFragment.getActivity(), productFragment.handler, ProductFragment
                            .TAG, product.getProductGuid(), "1", attributeGuid);
                }
            }
        } else {
            SZSSToast.makeText(productFragment.getActivity(), "您还没有登录，无法使用该功能", Toast.LENGTH_SHORT).show();
        }

        // The tap is tracked in every case, whether or not the user is logged in or anything was
        // added.
        EventTracker.trackBuyButtonClick(productFragment.getActivity(), "add_cart_product");
    }
}
