/*
 * Reports user actions through the Umeng MobclickAgent analytics SDK. Each method puts its one
 * string argument into a new single-entry map under a fixed attribute key and sends it with a
 * fixed event id, so the six methods differ only in those two names and share no state.
 */
package com.cynetix.haigou.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 友盟事件统计工具类
 */
public class EventTracker {
	
	/**
	 * 类目点击事件
	 * @param context
	 * @param categoryName
	 */
	public static void trackCategoryClick(Context context,String categoryName){
		// A fresh map per call keeps events independent; HashMap accepts a null value, so a null
		// name is passed on here rather than rejected.
		HashMap<String,String>  map = new HashMap<String, String>();
		map.put("category_name", categoryName);
		MobclickAgent.onEvent(context, "category_click", map);
	}
	
	/**
	 * 特供专区点击事件
	 * @param context
	 * @param name
	 */
	public static void trackSpecialOfferClick(Context context,String name){
		HashMap<String,String>  map = new HashMap<String, String>();
		map.put("special_offer_name", name);
		MobclickAgent.onEvent(context, "special_offer_click", map);
	}
	
	/**
	 * 分享邀请码平台点击事件
	 * @param context
	 * @param platFormName
	 */
	public static void trackShareInvitecodePlatformClick(Context context,String platFormName){
		HashMap<String,String>  map = new HashMap<String, String>();
		map.put("share_invitecode_platform", platFormName);
		MobclickAgent.onEvent(context, "share_invitecode_platform_click", map);
	}
	
	/**
	 * 搜索事件，记录用户的关键字搜索量
	 * @param context
	 * @param keyWord
	 */
	public static void trackSearchEvent(Context context,String keyWord){
		HashMap<String,String>  map = new HashMap<String, String>();
		map.put("search_key_word", keyWord);
		// The keyword is sent as typed, with no trimming or case folding here.
		MobclickAgent.onEvent(context, "search_event", map);
	}
	
	/**
	 * 购买按钮点击量
	 * @param context
	 * @param buttonName
	 */
	public static void trackBuyButtonClick(Context context,String buttonName){
		HashMap<String,String>  map = new HashMap<String, String>();
		map.put("button_name", buttonName);
		MobclickAgent.onEvent(context, "buy_button_click", map);
	}
	
	
	/**
	 * 商品页面用户操作追踪
	 * @param context
	 * @param action
	 */
	public static void trackProductPageAction(Context context,String action){
		HashMap<String,String>  map = new HashMap<String, String>();
		map.put("action_name", action);
		MobclickAgent.onEvent(context, "product_page_action", map);
	}
}
