/*
 * Callback interface with one no-argument method that an operation calls back through.
 */
package com.cynetix.haigou.listener;

public interface CallbackListener {
	/**
	 * 回调
	 */
	public void onCallback();
}
