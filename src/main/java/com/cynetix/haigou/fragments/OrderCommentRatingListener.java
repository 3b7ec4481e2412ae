package com.cynetix.haigou.fragments;

import android.widget.RatingBar;

import com.cynetix.haigou.entity.Comment;

/**
 * 评论
 */
class OrderCommentRatingListener implements RatingBar.OnRatingBarChangeListener {
	/**
	 * 脚标
	 */
	final int position;
	/**
	 * 父适配器
	 */
	final OrderCommentFragment.CommentAdapter fragment;

	/**
	 * 构造函数
	 *
	 * @param position
	 * @param fragment
	 */
	OrderCommentRatingListener(OrderCommentFragment.CommentAdapter fragment, int position) {
		this.fragment = fragment;
		this.position = position;
	}

	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
		// Every change, whether from the user or from code, is stored on the comment at this row's
		// position. That position must be in range.
		fragment.fragment.comments.get(position).setScore(rating);
	}
}
