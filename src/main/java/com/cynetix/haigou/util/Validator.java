package com.cynetix.haigou.util;

import java.util.regex.Pattern;

public class Validator {

	public static boolean matchesFirst(String str) {
		boolean matches = Pattern.matches("", str);
		return matches;
	}

	public static boolean matchesSecond(String str) {
		boolean matches = Pattern.matches("", str);
		return matches;
	}
}
