/*
 * Shows the comments tab of the product popup and asks for the first comment page. The tap swaps
 * which tab button is enabled, swaps their backgrounds, hides the web detail area and shows the
 * comment area. The reply goes to the popup's ResponseHandler, which replaces the list because
 * page is 1.
 */
package com.cynetix.haigou.dialogs;

import android.content.Context;
import android.os.Build;
import android.view.View;

import com.cynetix.haigou.R;
import com.cynetix.haigou.api.ServiceApi;
import com.cynetix.haigou.entity.Product;

/**
 * Switches to the comments view and fetches the first page of comments every time it is tapped.
 */
class CommentTabClickListener implements View.OnClickListener{
    final ProductDetailPopup popup;
    final Product product;
    final Context context;
    CommentTabClickListener(ProductDetailPopup popup, Context context, Product product){
        this.popup=popup;
        this.context=context;
        this.product=product;
    }

    @Override
    public void onClick(View view) {
        // The comments button stays disabled while its tab is showing, and DetailTabClickListener
        // enables it again.
        popup.detailButton.setEnabled(true);
        popup.commentButton.setEnabled(false);
        // View.setBackground exists only from API 16 (Jelly Bean), so older devices get the same
        // drawables through setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            popup.detailButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.stoke_base_normal_bg));
            popup.commentButton.setBackgroundDrawable(context.getResources().getDrawable(R.color.base_normal));
        } else {
            popup.detailButton.setBackground(context.getResources().getDrawable(R.drawable.stoke_base_normal_bg));
            popup.commentButton.setBackground(context.getResources().getDrawable(R.color.base_normal));
        }
        popup.detailLayout.setVisibility(View.GONE);
        popup.commentContentLayout.setVisibility(View.VISIBLE);
        // Starts again at page 1, which the handler puts in place of the list.
        popup.page = 1;
        // Asks for ten comments per page, and both the page number and the size are sent as
        // strings.
        ServiceApi.getInstance().listEvaluations(context, popup.responseHandler, ProductDetailPopup.TAG,
                popup.requestCallback, product.getProductGuid(), String.valueOf(popup.page), String.valueOf(10));
    }
}
