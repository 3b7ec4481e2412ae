/*
 * Shows the photo at a fixed index of DrawBackFragment's bitmap list in previewPopup, anchored to
 * the bottom of the fragment's view.
 */
package com.cynetix.haigou.fragments;

import android.view.Gravity;
import android.view.View;

/**
 * 点击预览售后申请照片
 * ClassName: ImagePreviewClickListener
 */
class ImagePreviewClickListener implements View.OnClickListener {
    final DrawBackFragment fragment;
    /**
     * The index into fragment.bitmaps is fixed when the listener is created.
     */
    final int position;

    ImagePreviewClickListener(DrawBackFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        fragment.previewPopup.setImage(fragment.bitmaps.get(position));
        fragment.previewPopup.showAtLocation(fragment.getView(), Gravity.BOTTOM, 0, 0);
    }

}
