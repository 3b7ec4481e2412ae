/*
 * Builds FastScanFragment's category filter popup once layout has run, because the popup takes its
 * width from selectCategoryButton. It then sets the button to open the popup and sends the popup's
 * touches to FilterPopupTouchListener. Finally it unregisters itself, so all of this happens on
 * the first layout pass only.
 */
package com.cynetix.haigou.fragments;

import android.annotation.TargetApi;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;

/**
 * 类别过滤弹窗布局完成事件监听
 * ClassName: FilterPopupLayoutListener
 */
class FilterPopupLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final FastScanFragment fragment;
    final ViewTreeObserver observer;

    FilterPopupLayoutListener(FastScanFragment fragment, ViewTreeObserver observer) {
        this.fragment = fragment;
        this.observer = observer;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onGlobalLayout() {
        // Before layout, getWidth returns 0, which is why the popup is built inside
        // onGlobalLayout.
        fragment.categoryPopup = new PopupWindow(fragment.categoryPopupView,
                fragment.selectCategoryButton.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        fragment.categoryPopup.setBackgroundDrawable(new ColorDrawable(0xb0000000));
        fragment.categoryPopup.setFocusable(true);
        fragment.categoryPopup.setTouchable(true);

        fragment.selectCategoryButton.setOnClickListener(new FilterPopupOpenListener(this));
        fragment.categoryPopup.setTouchInterceptor(new FilterPopupTouchListener(this));

        // Before Jelly Bean the same removal call went by the name removeGlobalOnLayoutListener.
        // Without this removal the popup and its listeners would be rebuilt on every layout pass.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            observer.removeGlobalOnLayoutListener(this);
        } else {
            observer.removeOnGlobalLayoutListener(this);
        }
    }

}
