/*
 * Converts strings to and from Android Base64 text; DEFAULT flags add line breaks, and bytes use
 * the platform charset.
 */
package com.cynetix.haigou.util;

import android.util.Base64;

public class Base64Util {

	public static String encodeBase64(String content){
		return Base64.encodeToString(content.getBytes(), Base64.DEFAULT);
	}

	public static String decodeBase64(String content){
		return new String(Base64.decode(content, Base64.DEFAULT));
	}

}
