/*
 * Submits the invitation code typed into the fragment's input field after hiding the soft
 * keyboard, and sends the request result to the fragment's resultHandler under
 * InviteCodeFragment.TAG.
 */
package com.cynetix.haigou.fragments;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.cynetix.haigou.api.ServiceApi;
import com.cynetix.haigou.view.SZSSToast;

/**
 * 提交邀请码事件
 */
class InviteCodeSubmitListener implements View.OnClickListener {
	final InviteCodeFragment fragment;

	/**
	 * 构造函数
	 *
	 * @param fragment
	 */
	InviteCodeSubmitListener(InviteCodeFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		View view = fragment.getActivity().getCurrentFocus();
		// Without a focused view there is no window token to close the keyboard with, so this step
		// is skipped.
		if (view != null) {
			InputMethodManager manager = (InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}

		String invitationCode = fragment.codeInput.getText().toString().trim();
		// The text is trimmed first, so input made only of spaces counts as empty and shows a
		// toast instead of sending a request.
		if (!invitationCode.equals("")) {
			ServiceApi.getInstance().inputInvitationCode(fragment.getActivity(), fragment.resultHandler, InviteCodeFragment.TAG, invitationCode);
		} else {
			SZSSToast.makeText(fragment.getActivity(), "主人，您还没有输入邀请码", Toast.LENGTH_SHORT).show();
		}
	}
}
