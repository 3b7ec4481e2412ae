package com.cynetix.haigou.fragments;

import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;

import java.util.List;

/**
 * 图片点击监听
 */
class OrderCommentPhotoClickListener implements View.OnClickListener {
	final List photos;
	final int index;
	final OrderCommentFragment.CommentAdapter adapter;

	OrderCommentPhotoClickListener(OrderCommentFragment.CommentAdapter adapter, List photos, int index) {
		this.adapter = adapter;
		this.photos = photos;
		this.index = index;
	}

	@Override
	public void onClick(View v) {
		// Relies on previewPopup having been set after the first layout. index must be within
		// photos, and each element must be a Bitmap.
		adapter.fragment.previewPopup.setImage((Bitmap) photos.get(index));
		adapter.fragment.previewPopup.showAtLocation(adapter.fragment.rootLayout, Gravity.BOTTOM, 0, 0);
	}
}
