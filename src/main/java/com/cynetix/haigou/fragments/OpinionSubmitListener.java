/*
 * Submits the feedback text from the fragment's opinion field to the service, and sends the result
 * to the fragment's handler under OpinionBackFragment.TAG.
 */
package com.cynetix.haigou.fragments;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.cynetix.haigou.api.ServiceApi;
import com.cynetix.haigou.view.SZSSToast;

/**
 * 提交意见事件
 */
class OpinionSubmitListener implements View.OnClickListener {
	/**
	 * fragment
	 */
	final OpinionBackFragment fragment;

	/**
	 * 构造函数
	 *
	 * @param fragment
	 */
	OpinionSubmitListener(OpinionBackFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		// 隐藏软键盘
		if (fragment.opinionEdit.hasFocus()) {
			// Reached only when the opinion field has focus; the focused view's window token is
			// needed to hide the keyboard.
			View view = fragment.getActivity().getCurrentFocus();
			if (view != null) {
				InputMethodManager manager = (InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				manager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}

		String opinion = fragment.opinionEdit.getText().toString().trim();
		// The text is trimmed first, so whitespace-only feedback shows the reminder toast and no
		// request is made.
		if (!"".equals(opinion)) {
			ServiceApi.getInstance().submitFeedback(fragment.getActivity(), fragment.handler, OpinionBackFragment.TAG, opinion);
		} else {
			SZSSToast.makeText(fragment.getActivity(), "主人，您还没有填写您的意见呢~", Toast.LENGTH_SHORT).show();
		}
	}
}
