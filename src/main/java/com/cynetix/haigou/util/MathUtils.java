/*
 * Money arithmetic on doubles that goes through BigDecimal.valueOf and rounds each result to two
 * places.
 */
package com.cynetix.haigou.util;

import java.math.BigDecimal;

/**
 * 金额运算，结果四舍五入保留两位小数
 */
public class MathUtils {

	public static double add2(double v1, double v2) {
		return round2(BigDecimal.valueOf(v1).add(BigDecimal.valueOf(v2)));
	}

	public static double subtract2(double v1, double v2) {
		return round2(BigDecimal.valueOf(v1).subtract(BigDecimal.valueOf(v2)));
	}

	public static double multiply2(double v1, double v2) {
		return round2(BigDecimal.valueOf(v1).multiply(BigDecimal.valueOf(v2)));
	}

	private static double round2(BigDecimal value) {
		// HALF_UP rounds away from zero on a tie, so 0.125 becomes 0.13 and -0.125 becomes -0.13.
		// valueOf uses the double's shortest decimal form, so add2(0.1, 0.2) returns exactly 0.3.
		return value.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
}
