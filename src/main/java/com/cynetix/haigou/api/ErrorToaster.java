/*
 * Maps a numeric error code to a string resource and shows it as a long toast. getInstance creates
 * one shared instance the first time it is called and returns that same instance afterwards.
 * showError starts from a generic unknown-error message and replaces it only when the code matches
 * one of the listed cases exactly.
 */
package com.cynetix.haigou.api;

import android.content.Context;
import android.widget.Toast;

import com.cynetix.haigou.R;

public class ErrorToaster {
	private static ErrorToaster instance = null;
	public static ErrorToaster getInstance(){
		if(instance == null){
			instance = new ErrorToaster();
		}
		return instance;
	}
	
	private ErrorToaster(){
		
	}
	
	public void showError(Context ctx, int errorCode){
		// This is the fallback for any code not listed below, including zero and negative codes.
		int stringId = R.string.error_msg_unkonw_error;
		// Codes must match exactly, so for example 2303 keeps the unknown-error text.
		switch (errorCode) {
		case 804:
			stringId = R.string.error_msg_object_exist;
			break;
		case 1007:
			stringId = R.string.error_code_1007_wrong_username_or_password;
			break;
		case 1008:
			stringId = R.string.error_code_1008_wrong_third_party_info;
			break;
		case 1009:
			stringId = R.string.error_code_1009_user_already_exist;
			break;
		case 1010:
			stringId = R.string.error_code_1010_third_party_already_exist;
			break;
		case 1011:
			stringId = R.string.error_code_1011_user_not_exist;
			break;
		case 1012:
			stringId = R.string.error_code_1012_already_have_invitition_code;
			break;
		case 1013:
			stringId = R.string.error_code_1013_already_been_invited;
			break;
		case 1014:
			stringId = R.string.error_code_1014_invitation_code_three_times;
			break;
		case 1015:
			stringId = R.string.error_code_1015_can_not_input_self_invitation_code;
			break;
		case 2001:
			stringId = R.string.error_code_2001_address_not_exist;
			break;
		case 2002:
			stringId = R.string.error_code_2002_update_address_with_wrong_params;
			break;
		case 2100:
			stringId = R.string.error_code_2100_product_not_exist;
			break;
		case 2101:
			stringId = R.string.error_code_2101_product_sold_out;
			break;
		case 2200:
			stringId = R.string.error_code_2200_category_not_exist;
			break;
		case 2300:
			stringId = R.string.error_code_2300_already_in_cart;
			break;
		case 2301:
			stringId = R.string.error_code_2301_attribute_not_exist;
			break;
		case 2302:
			stringId = R.string.error_code_2302_product_not_in_cart;
			break;
		case 2400:
			stringId = R.string.error_code_2400_order_already_commit;
			break;
		}
		
		// Toast resolves the resource id against ctx, so the text follows that context's resources
		// and locale.
		Toast.makeText(ctx, stringId, Toast.LENGTH_LONG).show();
	}
}
