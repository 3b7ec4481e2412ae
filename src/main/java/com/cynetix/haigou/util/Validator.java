/*
 * Whole-string regex checks: eleven digits starting 1 then 3-9, and a 6-16 character alphanumeric
 * password.
 */
package com.cynetix.haigou.util;

import java.util.regex.Pattern;

public class Validator {

	public static boolean isPhoneNumber(String str) {
		return Pattern.matches("1[3-9]\\d{9}", str);
	}

	public static boolean isValidPassword(String str) {
		return Pattern.matches("[A-Za-z0-9]{6,16}", str);
	}
}
