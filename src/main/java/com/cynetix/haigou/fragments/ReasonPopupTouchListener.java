/*
 * Handles touches on the reason dropdown: every touch sets reasonIcon back to the down arrow, and
 * a touch outside the dropdown closes it and is consumed.
 */
package com.cynetix.haigou.fragments;

import android.view.MotionEvent;
import android.view.View;

import com.cynetix.haigou.R;

/**
 * 退款原因弹框点击监听
 * ClassName: ReasonPopupTouchListener
 */
class ReasonPopupTouchListener implements View.OnTouchListener {
    final ReasonPopupLayoutListener popupListener;

    ReasonPopupTouchListener(ReasonPopupLayoutListener popupListener) {
        this.popupListener = popupListener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        popupListener.fragment.reasonIcon.setImageDrawable(popupListener.fragment.getResources().getDrawable(
                R.drawable.fragment_draw_back_detail_arrow_selector));
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            popupListener.fragment.reasonPopup.dismiss();
            return true;
        }
        // Other touches return false so the list inside the popup still receives them.
        return false;
    }

}
