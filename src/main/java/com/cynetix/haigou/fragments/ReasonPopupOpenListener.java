/*
 * Opens the refund reason dropdown under reasonButton and turns reasonIcon to the up arrow. While
 * fragment.reasons is still null, it only shows a toast asking the user to pick a refund type
 * first.
 */
package com.cynetix.haigou.fragments;

import android.view.View;
import android.widget.Toast;

import com.cynetix.haigou.R;
import com.cynetix.haigou.view.SZSSToast;

/**
 * 退款原因选择弹窗展开事件
 * ClassName: ReasonPopupOpenListener
 */
class ReasonPopupOpenListener implements View.OnClickListener {
    final ReasonPopupLayoutListener popupListener;

    ReasonPopupOpenListener(ReasonPopupLayoutListener popupListener) {
        this.popupListener = popupListener;
    }

    @Override
    public void onClick(View v) {
        if (popupListener.fragment.reasons == null) {
            SZSSToast.makeText(popupListener.fragment.getActivity(), "请先选择退款类型~", Toast.LENGTH_SHORT).show();
        } else {
            // The adapter is refreshed before the dropdown is shown, so the list matches the
            // current contents of reasons.
            popupListener.fragment.reasonAdapter.notifyDataSetChanged();
            popupListener.fragment.reasonPopup.showAsDropDown(popupListener.fragment.reasonButton);
            popupListener.fragment.reasonIcon.setImageDrawable(popupListener.fragment.getResources().getDrawable(
                    R.drawable.fragment_draw_back_detail_arrow_up_selector));
        }

    }

}
