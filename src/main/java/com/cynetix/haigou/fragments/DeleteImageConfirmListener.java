/*
 * Runs after the user confirms removing a photo from DrawBackFragment. It drops the bitmap at the
 * chosen position and frees it, then has the fragment remove that image entry and redraw the image
 * row.
 */
package com.cynetix.haigou.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.cynetix.haigou.dialogs.ConfirmDeleteDialog;

/**
 * 删除图片确认事件
 * ClassName: DeleteImageConfirmListener
 */
class DeleteImageConfirmListener implements ConfirmDeleteDialog.ConfirmDeleteCallback {
    final DrawBackFragment.DeletePhotoListener deleteListener;

    DeleteImageConfirmListener(DrawBackFragment.DeletePhotoListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    @Override
    public void onConfirm(Bundle extras) {
        // The same position is used for the bitmap list here and for removeImage below.
        Bitmap bm = deleteListener.fragment.bitmaps.remove(deleteListener.position);
        // recycle frees the pixel memory at once, and the isRecycled check skips a bitmap that is
        // already freed.
        if (bm != null && !bm.isRecycled()) {
            bm.recycle();
        }
        deleteListener.fragment.removeImage(deleteListener.position);
        deleteListener.fragment.refreshImages();
    }

}
