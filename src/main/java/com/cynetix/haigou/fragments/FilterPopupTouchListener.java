/*
 * Handles touches on the category popup: every touch resets the arrow image to point down, and a
 * touch outside the popup closes it.
 */
package com.cynetix.haigou.fragments;

import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

import com.cynetix.haigou.R;

/**
 * 类别过滤弹框点监听
 * ClassName: FilterPopupTouchListener
 */
class FilterPopupTouchListener implements View.OnTouchListener {
    final FilterPopupLayoutListener popupListener;

    FilterPopupTouchListener(FilterPopupLayoutListener popupListener) {
        this.popupListener = popupListener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The arrow is reset for every touch, including touches inside the popup, not only when
        // the popup closes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            popupListener.fragment.categoryImage.setBackgroundDrawable(popupListener.fragment.getResources()
                    .getDrawable(R.mipmap.fragment_fast_scan_arrows_buttom));
        } else {
            popupListener.fragment.categoryImage.setBackground(popupListener.fragment.getResources().getDrawable(
                    R.mipmap.fragment_fast_scan_arrows_buttom));
        }
        // After dismissing, the outside touch is consumed by returning true. Returning false lets
        // other touches reach the popup's content.
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            popupListener.fragment.categoryPopup.dismiss();
            return true;
        }
        return false;
    }

}
