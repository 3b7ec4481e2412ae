package com.cynetix.haigou.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.cynetix.haigou.dialogs.ConfirmDeleteDialog;

/**
 * 删除图片确认事件
 * ClassName: DeleteImageConfirmListener
 */
class DeleteImageConfirmListener implements ConfirmDeleteDialog.ConfirmDeleteCallback {
    final DrawBackFragment.DeletePhotoListener holder;

    DeleteImageConfirmListener(DrawBackFragment.DeletePhotoListener holder) {
        this.holder = holder;
    }

    @Override
    public void onConfirm(Bundle extras) {
        // bitmaps and removeImage use the same position, so both must stay index-aligned.
        // Recycling is skipped for an already recycled bitmap.
        Bitmap bm = holder.fragment.bitmaps.remove(holder.position);
        if (bm != null && !bm.isRecycled()) {
            bm.recycle();
        }
        holder.fragment.removeImage(holder.position);
        holder.fragment.refreshImages();
    }

}
