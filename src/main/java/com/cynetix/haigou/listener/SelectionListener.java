/*
 * Single-method callback that reports a selection as an int position.
 */
package com.cynetix.haigou.listener;

public interface SelectionListener {
	/**
	 * 选中后的回调
	 */
	public void onSelected(int position);
}
