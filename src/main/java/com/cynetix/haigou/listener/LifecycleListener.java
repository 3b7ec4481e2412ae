package com.cynetix.haigou.listener;

public interface LifecycleListener {
	public void onStart2();
	public void onStop2();
}
