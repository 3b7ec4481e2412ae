/*
 * Single-method callback that lets an implementer be told to refresh.
 */
package com.cynetix.haigou.listener;

public interface RefreshListener {
	public void onRefresh();
}
