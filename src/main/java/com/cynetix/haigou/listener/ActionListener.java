/*
 * Callback interface with one no-argument method, called when an action occurs.
 */
package com.cynetix.haigou.listener;

public interface ActionListener {
	public void onAction();
}
