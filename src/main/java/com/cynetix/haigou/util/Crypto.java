/*
 * Offers an MD5 hex digest and RSA public-key encryption. digestHex returns the 32-character
 * lowercase hex of the 16-byte digest, or null if hashing throws; rsaEncrypt builds a public key
 * from Base64Bytes-decoded bytes, encrypts the platform-charset bytes with RSA/ECB/PKCS1Padding
 * and Base64Bytes-encodes the result, returning an empty string on failure.
 */
package com.cynetix.haigou.util;

import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class Crypto {

	public static final String digestHex(byte[] data) {
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

		String result = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(data);
			// 获得摘要
			byte[] digest = md.digest();
			// 把摘要转换成十六进制的字符串形式
			int j = digest.length;
			char str[] = new char[j * 2];
			int k = 0;
			for (int i = 0; i < j; i++) {
				byte byte0 = digest[i];
				// Masking with 0xf after the shift stops a negative byte's sign bits from indexing
				// past 15; e.g. 0xA3 gives 'a' then '3'.
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}
			result = new String(str);
		} catch (Exception e) {
			;
		}

		return result;
	}

	public static String rsaEncrypt(String data) {
		X509EncodedKeySpec pubKey = new X509EncodedKeySpec(Base64Bytes.decode(""));
		String result = "";
		try {
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			PublicKey publicKey = keyFactory.generatePublic(pubKey);
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);
			byte[] encoded = cipher.doFinal(data.getBytes());
			result = Base64Bytes.encode(encoded);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
