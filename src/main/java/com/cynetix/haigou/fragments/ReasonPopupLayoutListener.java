/*
 * Waits until DrawBackFragment's layout is measured, then builds two popups: the refund reason
 * dropdown, as wide as reasonButton, and the photo preview popup, the size of rootLayout. It then
 * connects reasonButton and the dropdown's touch handling to their listeners. Afterwards it
 * unregisters itself, so the popups are built only once.
 */
package com.cynetix.haigou.fragments;

import android.annotation.TargetApi;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;

import com.cynetix.haigou.dialogs.OrderCommentPopupWindow;

/**
 * 原因选择按钮布局完成事件监听
 * ClassName: ReasonPopupLayoutListener
 */
class ReasonPopupLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final DrawBackFragment fragment;
    final ViewTreeObserver observer;

    ReasonPopupLayoutListener(DrawBackFragment fragment, ViewTreeObserver observer) {
        this.fragment = fragment;
        this.observer = observer;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onGlobalLayout() {
        // Before the first layout pass the measured widths and heights would read as 0, hence the
        // wait for onGlobalLayout.
        fragment.reasonPopup = new PopupWindow(fragment.popupView,
                fragment.reasonButton.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        fragment.reasonPopup.setBackgroundDrawable(new ColorDrawable(0xb0000000));
        fragment.reasonPopup.setFocusable(true);
        fragment.reasonPopup.setTouchable(true);
        // Unlike the category popup, this one also sets outside-touchable.
        fragment.reasonPopup.setOutsideTouchable(true);

        fragment.reasonButton.setOnClickListener(new ReasonPopupOpenListener(this));
        fragment.reasonPopup.setTouchInterceptor(new ReasonPopupTouchListener(this));

        // This is where previewPopup, which ImagePreviewClickListener shows, gets created with the
        // root layout's measured size.
        fragment.previewPopup = new OrderCommentPopupWindow(fragment.getActivity(),
                fragment.rootLayout.getWidth(), fragment.rootLayout.getHeight());

        // Removing a listener from an observer that is no longer alive throws
        // IllegalStateException, so isAlive is checked first.
        if (observer.isAlive()) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                observer.removeGlobalOnLayoutListener(this);
            } else {
                observer.removeOnGlobalLayoutListener(this);
            }
        }
    }

}
