/*
 * Submits the order's reviews once every comment has a score, and otherwise shows a reminder
 * toast. Before sending, it writes the fragment's price, logistics and delicious rating bars onto
 * every comment. getCommentMaps then supplies the data sent, and the result goes to resultHandler.
 */
package com.cynetix.haigou.fragments;

import android.view.View;
import android.widget.Toast;

import com.cynetix.haigou.api.ServiceApi;
import com.cynetix.haigou.entity.Comment;
import com.cynetix.haigou.view.SZSSToast;

/**
 * 提交评论
 */
class OrderCommentSubmitListener implements View.OnClickListener {
	/**
	 * 订单评论fragment
	 */
	final OrderCommentFragment fragment;

	/**
	 * 构造函数
	 *
	 * @param fragment
	 */
	OrderCommentSubmitListener(OrderCommentFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		if (!fragment.isAllCommentsScored()) {
			SZSSToast.makeText(fragment.getActivity(), "主人，请给我评分哟~", Toast.LENGTH_SHORT).show();
		} else {
			String orderGuid = fragment.order.getOrderGuid();
			// The three bars are shared by the whole order, so the same three values are written
			// to each comment.
			for (Comment comment : fragment.comments) {
				comment.setPriceScore(fragment.priceRatingBar.getRating());
				comment.setLogisticsScore(fragment.logisticsRatingBar.getRating());
				comment.setDeliciousScore(fragment.deliciousRatingBar.getRating());
			}
			ServiceApi.getInstance().submitEvaluation(fragment.getActivity(), fragment.resultHandler, OrderCommentFragment.TAG, orderGuid, fragment.getCommentMaps());
		}
	}
}
