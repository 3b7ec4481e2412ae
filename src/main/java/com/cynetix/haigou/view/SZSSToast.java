/*
 * Passes straight through to Toast.makeText and returns the toast without showing it, so callers
 * must call show().
 */
package com.cynetix.haigou.view;

import android.content.Context;
import android.widget.Toast;

/**
 * 全局提示
 */
public class SZSSToast {

	public static Toast makeText(Context context, CharSequence text, int duration) {
		return Toast.makeText(context, text, duration);
	}
}
