/*
 * Copies each change on a comment row's rating bar into the score of the comment at that row's
 * position in the fragment's list; the position is fixed when the listener is created.
 */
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
	final OrderCommentFragment.CommentAdapter adapter;

	/**
	 * 构造函数
	 *
	 * @param position
	 * @param adapter
	 */
	OrderCommentRatingListener(OrderCommentFragment.CommentAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
		adapter.fragment.comments.get(position).setScore(rating);
	}
}
