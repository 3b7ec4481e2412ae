/*
 * Keeps the quantity typed in the product selection popup within bounds each time the text
 * changes. It derives a purchase limit from the selected attribute and that attribute's stock
 * entry, then clamps the entry to at least 1 and at most the limit. Finally it lets
 * ProductFragment update the plus and minus buttons. It only acts when the item at the fragment's
 * current position is a Product.
 */
package com.cynetix.haigou.fragments;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;

import com.cynetix.haigou.entity.Product;
import com.cynetix.haigou.entity.ProductAttribute;
import com.cynetix.haigou.util.CommonUtils;

class QuantityTextWatcher implements TextWatcher {
    final ProductFragment productFragment;

    QuantityTextWatcher(ProductFragment productFragment) {
        this.productFragment = productFragment;
    }

    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override public void afterTextChanged(Editable s) {
        // A limit of 0 means no upper cap, since the clamp below applies only when the limit is
        // positive.
        int productLimit = 0;
        if (productFragment.displayItems.get(productFragment.currentPosition) instanceof Product) {
            Product product = (Product) productFragment.displayItems.get(productFragment.currentPosition);
            if (product.getAttributes() != null && product.getAttributes().size() > 0) {
                // The taste group's selected position indexes both the attribute list and
                // stockMsgs, so their orders must match and the position must lie within the
                // attribute list.
                int selectedPos = productFragment.popupTasteGroup.getSelectedPos();
                ProductAttribute attribute = product.getAttributes().get(selectedPos);
                productLimit = attribute.getLimitNum();
            }

            // The purchase limit is capped by the stock of the selected attribute
            int stockStatus = 2;
            if (productFragment.popupTasteGroup.getVisibility() != View.GONE && productFragment.stockMsgs != null &&
                    productFragment.stockMsgs.size() > productFragment.popupTasteGroup.getSelectedPos()) {
                int selectedPos = productFragment.popupTasteGroup.getSelectedPos();
                stockStatus = productFragment.stockMsgs.get(selectedPos).getStockStatus();
                int productNum = productFragment.stockMsgs.get(selectedPos).getProductNum();
                // Example: an attribute limit of 5 with 3 in stock lowers the limit to 3, and a
                // limit of 2 with 3 in stock stays at 2.
                if (productLimit > productNum) {
                    productLimit = productNum;
                } else {
                    // With no attribute limit, stock status 1 makes the stock count the cap. For
                    // any other status the limit stays 0, meaning uncapped.
                    if (productLimit == 0 && stockStatus == 1) {
                        productLimit = productNum;
                    }
                }
            }

            // Keep the entered quantity between 1 and the limit, without leading zeros
            int editNum = 1;
            if (s != null && !s.toString().equals("")) {
                // More digits than an int holds give the largest int, which the checks below
                // then treat like any other value.
                editNum = CommonUtils.parseQuantity(productFragment.popupNumEdit, s);
                // Zero or a negative result is rewritten as "1", with the cursor moved to the end.
                if (editNum <= 0) {
                    productFragment.popupNumEdit.setText(String.valueOf(1));
                    Editable etext = productFragment.popupNumEdit.getText();
                    Selection.setSelection(etext, etext.length());
                    editNum = 1;
                } else if (productLimit > 0 && editNum > productLimit) {
                    productFragment.popupNumEdit.setText(String.valueOf(productLimit));
                    Editable etext = productFragment.popupNumEdit.getText();
                    Selection.setSelection(etext, etext.length());
                    editNum = productLimit;
                }

                // Example: typing "05" with no limit rewrites the field to the parsed number, so
                // it no longer starts with zero.
                if (s.toString().startsWith("0")) {
                    productFragment.popupNumEdit.setText(String.valueOf(editNum));
                    Editable etext = productFragment.popupNumEdit.getText();
                    Selection.setSelection(etext, etext.length());
                }
            } else {
                // Clearing the field puts "1" back, so it never stays empty.
                if (s.toString().equals("")) {
                    productFragment.popupNumEdit.setText(String.valueOf(1));
                    Editable etext = productFragment.popupNumEdit.getText();
                    Selection.setSelection(etext, etext.length());
                    editNum = 1;
                }
            }

            // The buttons receive the final quantity, the limit (0 if uncapped) and the stock
            // status, which defaults to 2 when no stock entry applies.
            productFragment.updateQuantityButtons(editNum, productLimit, stockStatus);
        }
    }
}
