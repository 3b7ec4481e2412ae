/*
 * The cancel listener for ShareDialog: each tap calls dismiss on the held dialog.
 */
package com.cynetix.haigou.dialogs;

import android.view.View;

/**
 * 分享取消按钮点击事件
 */
class ShareCancelClickListener implements View.OnClickListener{
	/**
	 * Closes the share sheet. It starts no share itself.
	 */
	final ShareDialog dialog;
	
	ShareCancelClickListener(ShareDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
