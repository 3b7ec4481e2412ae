/*
 * Runnable that shares its bundle to QQ through the SDK client held by MainActivity, reporting to
 * the dialog's qqUiListener; it does nothing when that client is null.
 */
package com.cynetix.haigou.dialogs;

import android.os.Bundle;

import com.cynetix.haigou.activitis.MainActivity;

class ShareToQqRunnable implements Runnable {
	final ShareDialog dialog;
	final Bundle extras;
	

	ShareToQqRunnable(ShareDialog dialog, Bundle extras) {
		this.dialog = dialog;
		this.extras = extras;
	}

	@Override
	public void run() {
		if (MainActivity.getInstance().tencent != null) {
			MainActivity.getInstance().tencent.shareToQQ(MainActivity.getInstance(), extras, dialog.qqUiListener);

		}
	}
}
