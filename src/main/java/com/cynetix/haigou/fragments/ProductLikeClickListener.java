/*
 * Sends a like request for the current product when the like control is tapped, but only in the
 * fragment's show type 0.
 */
package com.cynetix.haigou.fragments;

import android.view.View;

import com.cynetix.haigou.api.ServiceApi;

class ProductLikeClickListener implements View.OnClickListener {
    final ProductFragment productFragment;

    ProductLikeClickListener(ProductFragment productFragment) {
        this.productFragment = productFragment;
    }

    @Override public void onClick(View v) {
        // Any show type other than 0 ignores the tap. The response goes to the fragment's handler
        // tagged with its TAG.
        switch (productFragment.showType) {
            case 0:
                ServiceApi.getInstance().requestLike(productFragment.getActivity(), productFragment.handler, ProductFragment
                        .TAG);
                break;
            default:
                break;
        }
    }
}
