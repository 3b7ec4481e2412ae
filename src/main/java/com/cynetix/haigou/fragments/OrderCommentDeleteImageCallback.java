package com.cynetix.haigou.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.cynetix.haigou.dialogs.ConfirmDeleteDialog;

/**
 * 删除图片
 */
class OrderCommentDeleteImageCallback implements ConfirmDeleteDialog.ConfirmDeleteCallback {
	final OrderCommentFragment.PhotoLongClickListener fragment;

	/**
	 * 构造函数
	 *
	 * @param fragment
	 */
	OrderCommentDeleteImageCallback(OrderCommentFragment.PhotoLongClickListener fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onConfirm(Bundle bundle) {
		// The URL and the bitmap are removed at the same index, so the two lists stay aligned.
		fragment.fragment.comments.get(fragment.fragment.currentPosition).deleteImageUrl(fragment.photoIndex);
		Bitmap bitmap = fragment.fragment.imagesPerItem.get(fragment.fragment.currentPosition).remove(fragment.photoIndex);
		// Recycled only once removed and not already recycled. The adapter refresh then redraws
		// the row without it.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		fragment.fragment.adapter.notifyDataSetChanged();
	}
}
