/*
 * Switches the arrow image next to the category button to point up, then shows the category popup
 * below selectCategoryButton. The popup already exists at this point, because
 * FilterPopupLayoutListener creates it before it installs this listener.
 */
package com.cynetix.haigou.fragments;

import android.os.Build;
import android.view.View;

import com.cynetix.haigou.R;

/**
 * 类别过滤调展开事件
 * ClassName: FilterPopupOpenListener
 */
class FilterPopupOpenListener implements View.OnClickListener {
    final FilterPopupLayoutListener popupListener;

    FilterPopupOpenListener(FilterPopupLayoutListener popupListener) {
        this.popupListener = popupListener;
    }

    @Override
    public void onClick(View v) {

        // setBackground only exists from Jelly Bean on, so older devices fall back to
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            popupListener.fragment.categoryImage.setBackgroundDrawable(popupListener.fragment.getResources()
                    .getDrawable(R.mipmap.fragment_fast_scan_arrows_top));
        } else {
            popupListener.fragment.categoryImage.setBackground(popupListener.fragment.getResources().getDrawable(
                    R.mipmap.fragment_fast_scan_arrows_top));
        }

        popupListener.fragment.categoryPopup.showAsDropDown(popupListener.fragment.selectCategoryButton);
    }

}
