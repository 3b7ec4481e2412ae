/*
 * Paired callbacks that let an implementer react when something shows or hides.
 */
package com.cynetix.haigou.listener;

public interface VisibilityListener {
	void onShow();
	void onHide();
}
