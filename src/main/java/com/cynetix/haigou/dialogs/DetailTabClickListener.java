/*
 * Shows the web detail tab of the product popup and reverses what CommentTabClickListener does.
 * The details button is disabled, the comments button enabled, their backgrounds swapped, and the
 * comment area hidden. No request is made, so the comment list keeps the pages it has already
 * loaded.
 */
package com.cynetix.haigou.dialogs;

import android.content.Context;
import android.os.Build;
import android.view.View;

import com.cynetix.haigou.R;

class DetailTabClickListener implements View.OnClickListener{
    final ProductDetailPopup popup;
    final Context context;

    DetailTabClickListener(ProductDetailPopup popup,Context context){
        this.popup=popup;
        this.context=context;
    }
    @Override
    public void onClick(View view) {
        popup.detailButton.setEnabled(false);
        popup.commentButton.setEnabled(true);
        // Uses the same API 16 split as the comments tab, with the outlined and filled backgrounds
        // on the opposite buttons.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            popup.commentButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.stoke_base_normal_bg));
            popup.detailButton.setBackgroundDrawable(context.getResources().getDrawable(R.color.base_normal));
        } else {
            popup.commentButton.setBackground(context.getResources().getDrawable(R.drawable.stoke_base_normal_bg));
            popup.detailButton.setBackground(context.getResources().getDrawable(R.color.base_normal));
        }
        popup.detailLayout.setVisibility(View.VISIBLE);
        popup.commentContentLayout.setVisibility(View.GONE);
    }
}
