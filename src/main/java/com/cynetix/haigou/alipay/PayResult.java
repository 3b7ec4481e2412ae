/*
 * Pulls resultStatus out of an Alipay result string by splitting it on semicolons and ignoring the
 * other fields. The status stays null for empty input, or when no part starts with resultStatus.
 */
package com.cynetix.haigou.alipay;

import android.text.TextUtils;

/**
 * 支付宝支付结果，形如 resultStatus={9000};memo={...};result={...}
 */
public class PayResult {

	private String resultStatus;

	public PayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		for (String resultParam : rawResult.split(";")) {
			if (resultParam.startsWith("resultStatus")) {
				// Takes the text between "resultStatus={" and the last closing brace. For
				// resultStatus={9000} that runs from index 14 up to the brace, giving 9000.
				resultStatus = resultParam.substring("resultStatus={".length(), resultParam.lastIndexOf("}"));
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
