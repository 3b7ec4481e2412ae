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
	final OrderCommentFragment.CommentAdapter fragment;

	OrderCommentPhotoClickListener(OrderCommentFragment.CommentAdapter fragment, List photos, int index) {
		this.fragment = fragment;
		this.photos = photos;
		this.index = index;
	}

	@Override
	public void onClick(View v) {
		// Relies on loadingDialog having been set after the first layout. index must be within
		// photos, and each element must be a Bitmap.
		fragment.fragment.loadingDialog.setImage((Bitmap) photos.get(index));
		fragment.fragment.loadingDialog.showAtLocation(fragment.fragment.rootLayout, Gravity.BOTTOM, 0, 0);
	}
}
