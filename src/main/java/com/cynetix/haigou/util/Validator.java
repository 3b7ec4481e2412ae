package com.cynetix.haigou.util;

import java.util.regex.Pattern;

public class Validator {

	public static boolean isPhoneNumber(String str) {
		boolean matches = Pattern.matches("1[3-9]\\d{9}", str);
		return matches;
	}

	public static boolean isValidPassword(String str) {
		boolean matches = Pattern.matches("[A-Za-z0-9]{6,16}", str);
		return matches;
	}
}
