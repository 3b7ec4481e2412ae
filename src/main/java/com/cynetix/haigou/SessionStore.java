/*
 * Stores a Weibo login in the private weibo_token preferences. saveWeiboToken writes the uid,
 * access token and expiry time, replacing any earlier values saved under the same keys.
 */
package com.cynetix.haigou;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 保存第三方登录的授权信息
 */
public class SessionStore {

	private static final String PREFERENCES_NAME = "weibo_token";

	/**
	 * 保存微博 Token
	 * 
	 * @param context
	 * @param token
	 */
	public static void saveWeiboToken(Context context, Oauth2AccessToken token) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
		editor.putString("uid", token.getUid());
		editor.putString("access_token", token.getToken());
		editor.putLong("expires_in", token.getExpiresTime());
		// commit writes synchronously and returns a success flag, which is not checked here.
		editor.commit();
	}
}
