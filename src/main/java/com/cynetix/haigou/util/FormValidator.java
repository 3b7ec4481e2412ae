/*
 * Checks phone and password input, showing a short toast that explains the first failure and
 * returning whether the value passed. Empty input gets its own message before the Validator format
 * check runs.
 */
package com.cynetix.haigou.util;

import android.content.Context;
import android.widget.Toast;

import com.cynetix.haigou.R;

public class FormValidator {
	public static boolean validatePhone(String phone, Context context){
		boolean result = false;
		// phone must be non-null, since equals is called on it directly.
		if(phone.equals("")){
			Toast.makeText(context, R.string.phone_number_null_hint, Toast.LENGTH_SHORT).show();
		}else if (!Validator.isPhoneNumber(phone)) {
			Toast.makeText(context, R.string.not_phone_number_hint, Toast.LENGTH_SHORT).show();
		} else {
			result = true;
		}
		return result;
	}
	
	public static boolean validatePassword(String password, Context context){
		boolean result = false;
		if(password.equals("")){
			Toast.makeText(context, R.string.password_null_hint, Toast.LENGTH_SHORT).show();
		}else if(!Validator.isValidPassword(password)){
			Toast.makeText(context, R.string.password_regex_wrong_hint, Toast.LENGTH_SHORT).show();
		} else {
			result = true;
		}
		return result;
	}
}
