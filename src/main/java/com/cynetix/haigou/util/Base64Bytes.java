/*
 * Static wrappers over android.util.Base64 for turning byte arrays into text and back.
 */
package com.cynetix.haigou.util;

import android.util.Base64;

/**
 * 字节数组与Base64字符串互转（签名、密钥用，不换行）
 */
public class Base64Bytes {

	public static String encode(byte[] data){
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public static byte[] decode(String content){
		// DEFAULT decoding tolerates line breaks, so wrapped input decodes as well as the
		// single-line form from encode.
		return Base64.decode(content, Base64.DEFAULT);
	}

}
