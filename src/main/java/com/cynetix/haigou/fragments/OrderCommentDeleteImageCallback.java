/*
 * After the user confirms, deletes a comment photo at the long-pressed index. The photo is removed
 * from the current comment's image URLs and from the fragment's bitmap list for that item, and the
 * adapter is then refreshed.
 */
package com.cynetix.haigou.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.cynetix.haigou.dialogs.ConfirmDeleteDialog;

/**
 * 删除图片
 */
class OrderCommentDeleteImageCallback implements ConfirmDeleteDialog.ConfirmDeleteCallback {
	final OrderCommentFragment.PhotoLongClickListener longClickListener;

	/**
	 * 构造函数
	 *
	 * @param longClickListener
	 */
	OrderCommentDeleteImageCallback(OrderCommentFragment.PhotoLongClickListener longClickListener) {
		this.longClickListener = longClickListener;
	}

	@Override
	public void onConfirm(Bundle bundle) {
		longClickListener.fragment.comments.get(longClickListener.fragment.currentPosition).deleteImageUrl(longClickListener.photoIndex);
		// Both lists are indexed by photoIndex, so they must stay in the same order for the right
		// image to go.
		Bitmap bitmap = longClickListener.fragment.imagesPerItem.get(longClickListener.fragment.currentPosition).remove(longClickListener.photoIndex);
		// Recycling frees the bitmap's pixel memory; null entries and bitmaps already recycled are
		// skipped.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		longClickListener.fragment.adapter.notifyDataSetChanged();
	}
}
