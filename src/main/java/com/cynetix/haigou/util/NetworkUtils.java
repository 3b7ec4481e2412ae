/*
 * Reports through ConnectivityManager whether the device has an active, connected network.
 */
package com.cynetix.haigou.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

	/**
	 * 判断网络是否可用
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// With no active network the info is null and the result is false; an active network that
		// is not yet connected also gives false.
		return info != null && info.isConnected();
	}
}
