/*
 * Signs text with an RSA private key given as Base64 PKCS#8 bytes, using SHA1WithRSA over the
 * UTF-8 bytes, and returns the signature Base64-encoded; any failure is printed and yields null.
 */
package com.cynetix.haigou.util;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

public class RsaSigner {

	public static String signWithPrivateKey(String data, String priKey) {
		String result = null;
		try {
			PKCS8EncodedKeySpec pri = new PKCS8EncodedKeySpec(Base64Bytes.decode(priKey));
			KeyFactory fac = KeyFactory.getInstance("RSA");
			PrivateKey privateKey = fac.generatePrivate(pri);
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initSign(privateKey);
			signature.update(data.getBytes("UTF-8"));

			result = Base64Bytes.encode(signature.sign());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
}
