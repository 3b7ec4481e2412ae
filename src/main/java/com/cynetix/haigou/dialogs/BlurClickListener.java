/*
 * Click listener that dismisses the given ShareDialog; ShareDialog attaches it to its blurred
 * background view.
 */
package com.cynetix.haigou.dialogs;

import android.view.View;

/**
 * 模糊化的布局被点击触发的事件
 */
class BlurClickListener implements View.OnClickListener{
	final ShareDialog dialog;
	
	BlurClickListener(ShareDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
