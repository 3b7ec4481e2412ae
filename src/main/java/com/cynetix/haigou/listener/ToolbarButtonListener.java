/*
 * Two no-argument callbacks, one for each toolbar button, with no return values.
 */
package com.cynetix.haigou.listener;

public interface ToolbarButtonListener {
	public void onLeftButtonClick();
	public void onRightButtonClick();
}
