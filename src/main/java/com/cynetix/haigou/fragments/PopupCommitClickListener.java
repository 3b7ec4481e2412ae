/*
 * Handles the confirm button of ProductFragment's quantity and flavor popup. It reads the quantity
 * text and the chosen attribute, then closes the popup. For a logged-in user, the fragment's
 * popupAction decides between sending addCart through the fragment's handler and building a
 * one-item cart, then moving on to the address or order page. The addCart reply is handled in
 * ProductFragment.ProductHandler, which reads currentProduct and the popup's fields again, so
 * those must still hold this tap's values when the reply comes.
 */
package com.cynetix.haigou.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.cynetix.haigou.R;
import com.cynetix.haigou.activitis.MainActivity;
import com.cynetix.haigou.api.ServiceApi;
import com.cynetix.haigou.entity.Cart;
import com.cynetix.haigou.entity.Product;
import com.cynetix.haigou.entity.ProductAttribute;
import com.cynetix.haigou.entity.User;
import com.cynetix.haigou.entity.UserAddress;
import com.cynetix.haigou.view.SZSSToast;

import java.util.ArrayList;

/**
 * Confirms the quantity popup and then either adds to the cart or starts a direct purchase,
 * depending on which button opened the popup.
 */
class PopupCommitClickListener implements View.OnClickListener {
    /**
     * Supplies the popup's views, popupAction, handler, addressDao and productDialog; the listener
     * keeps no state of its own.
     */
    final ProductFragment productFragment;
    /**
     * The product the popup was opened for; showSelectPopup creates this listener with
     * currentProduct.
     */
    final Product product;

    PopupCommitClickListener(ProductFragment productFragment, Product product) {
        this.productFragment = productFragment;
        this.product = product;
    }

    @Override public void onClick(View v) {
        // An empty quantity box falls back to 1, and the cursor is moved to the end of the text.
        if (productFragment.popupNumEdit.getText().toString().trim().equals("")) {
            productFragment.popupNumEdit.setText("1");
            productFragment.popupNumEdit.setSelection(productFragment.popupNumEdit.getText().length());
        }
        // Read after the empty-text fallback, so productNum is never empty here; for example "  3
        // " becomes "3".
        String productNum = productFragment.popupNumEdit.getText().toString().trim();
        ProductAttribute attribute = null;
        // An attribute is read only while the taste group is visible and the product has
        // attributes; otherwise it stays null.
        if (productFragment.popupTasteGroup.getVisibility() == View.VISIBLE && product.getAttributes() != null &&
                product.getAttributes().size() > 0) {
            // The group's selected position indexes straight into the attribute list, because
            // showSelectPopup added item i for attribute i.
            int selectedPos = productFragment.popupTasteGroup.getSelectedPos();
            attribute = product.getAttributes().get(selectedPos);
        }
        // The popup closes before the login check, so it also closes for users who are not logged
        // in.
        productFragment.popupWindow.dismiss();
        // Only a logged-in user gets past here; a guest sees a toast and nothing is sent.
        if (User.getLoginUser() != null) {
            // popupAction is set by the add-to-cart (1) and buy-now (2) listeners; any other value
            // makes the confirm tap do nothing.
            switch (productFragment.popupAction) {
                case 1:
                    // A product without a chosen attribute is sent with an empty attribute guid.
                    String attributeGuid = "";
                    if (attribute != null) {
                        attributeGuid = attribute.getAttributeGuid();
                    }
                    // Nothing changes locally at this point; the cart list, the animation and the
                    // badge are updated when ProductHandler receives the reply.
                    ServiceApi.getInstance().addCart(productFragment.getActivity(), productFragment.handler, ProductFragment
                            .TAG, product.getProductGuid(), productNum, attributeGuid);
                    break;
                case 2:
                    // An open detail dialog is closed before navigating, so it does not stay above
                    // the next page.
                    if (productFragment.productDialog != null && productFragment.productDialog.isShowing()) {
                        productFragment.productDialog.dismiss();
                    }
                    Bundle bundle = new Bundle();
                    // A direct purchase skips the cart: a one-item list is built locally and
                    // passed on in the bundle as "cartList".
                    Cart cart = new Cart(Integer.parseInt(productNum), product, attribute);
                    // For example, quantity "2" with the attribute at position 1 makes a Cart of
                    // amount 2 for that attribute; with no attributes, the attribute is null.
                    ArrayList<Cart> cartList = new ArrayList<>();
                    cartList.add(cart);
                    bundle.putParcelableArrayList("cartList", cartList);
                    // No saved address yet: create one first, otherwise pick one or go straight to the order
                    if (productFragment.addressDao.getCount() == 0) {
                        Fragment fragment = new EditAddressFragment();
                        bundle.putInt("addressState", 2);
                        fragment.setArguments(bundle);
                        productFragment.getActivity().getSupportFragmentManager().beginTransaction()
                                .replace(R.id.fragment_content, fragment)
                                .addToBackStack(MainActivity.currentFragmentTag).commit();
                    } else {
                        // Addresses exist but none is the default, so the user must choose one
                        // before confirming.
                        UserAddress address = productFragment.addressDao.getDefault();
                        if (address == null) {
                            // selectAddressState 2 here, where OpenAddressClickListener uses 1.
                            Fragment fragment = new SelectAddressFragment();
                            bundle.putInt("selectAddressState", 2);
                            fragment.setArguments(bundle);
                            productFragment.getActivity().getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.fragment_content, fragment)
                                    .addToBackStack(MainActivity.currentFragmentTag).commit();
                        } else {
                            Fragment fragment = new ConfirmOrderFragment();
                            // With a default address, the order page gets the address and the cart
                            // list together, and no address page is shown.
                            bundle.putParcelable("address", address);
                            fragment.setArguments(bundle);
                            productFragment.getActivity().getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.fragment_content, fragment)
                                    .addToBackStack(MainActivity.currentFragmentTag).commit();
                        }
                    }
                    break;
                default:
                    break;
            }
        } else {
            SZSSToast.makeText(productFragment.getActivity(), "对不起，您还没有登录，无法使用购物车功能", Toast.LENGTH_SHORT).show();
        }
    }
}
