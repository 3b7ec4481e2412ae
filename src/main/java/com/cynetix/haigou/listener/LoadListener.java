/*
 * Callback interface with one no-argument method, called to signal a load.
 */
package com.cynetix.haigou.listener;

public interface LoadListener {
	public void onLoad();
}
