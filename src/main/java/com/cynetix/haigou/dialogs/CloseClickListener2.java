package com.cynetix.haigou.dialogs;

import android.view.View;

/**
 * 分享取消按钮点击事件
 */
class CloseClickListener2 implements View.OnClickListener{
	/**
	 * Closes the share sheet. It starts no share itself.
	 */
	final ShareDialog dialog;
	
	CloseClickListener2(ShareDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
