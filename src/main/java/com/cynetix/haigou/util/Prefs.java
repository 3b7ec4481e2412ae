/*
 * Stores app settings in the private SharedPreferences file szss_preference, caching the
 * SharedPreferences and one shared Editor in static fields created on first use. Every setter
 * commits at once, and the favourite time and push client id are Base64-encoded through Base64Util
 * on write and decoded on read. Favourite-time keys end with the logged-in user's guid, so each
 * user keeps a separate value and User.getLoginUser() must not be null. Main ad records live in
 * one comma-separated string of title:yyyy-MM-dd pairs, rewritten by recordMainAderDate and
 * searched by isMainAderNotShownToday.
 */
package com.cynetix.haigou.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.cynetix.haigou.entity.User;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Prefs {

	private static SharedPreferences prefs;
	private static SharedPreferences.Editor editor;

	public static SharedPreferences getPrefs(Context context) {
		if (prefs == null) {
			// Only the first Context passed is used; later calls reuse the cached instance.
			prefs = context.getSharedPreferences("szss_preference", Context.MODE_PRIVATE);
		}
		return prefs;
	}

	public static SharedPreferences.Editor getEditor(Context context) {
		if (editor == null) {
			editor = Prefs.getPrefs(context).edit();
		}
		return editor;
	}

	/**
	 * Save last updated favorite time, Base64-encoded
	 * 
	 * @param context
	 * @param updatedAt
	 *            Last updated favorite time
	 */
	public static void saveLastUpdatedFavoriteTime(Context context, String updatedAt) {
		if (editor == null) {
			// The return value is ignored because getEditor fills the static editor used below.
			getEditor(context);
		}
		editor.putString("lastUpdatedFavoriteTime" + User.getLoginUser().getUserGuid(), Base64Util.encodeBase64(updatedAt));
		editor.commit();
	}

	/**
	 * read last updated favorite time
	 * 
	 * @param context
	 * @return Last updated favorite time
	 */
	public static String getLastUpdatedFavoriteTime(Context context) {
		if (prefs == null) {
			getPrefs(context);
		}

		return Base64Util.decodeBase64(prefs.getString("lastUpdatedFavoriteTime" + User.getLoginUser().getUserGuid(), ""));
	}

	public static void setFirstUse(Context context, boolean isFirst) {
		if (editor == null) {
			getEditor(context);
		}
		editor.putBoolean("first_use", isFirst);
		editor.commit();
	}

	public static boolean isFirstUse(Context context) {
		if (prefs == null) {
			getPrefs(context);
		}
		// Defaults to true when nothing is saved, so a fresh install reads as first use.
		return prefs.getBoolean("first_use", true);
	}

	public static void setGuideImageShowed(Context context, boolean isShowed) {
		if (editor == null) {
			getEditor(context);
		}
		editor.putBoolean("GuidImageIsShowed", isShowed);
		editor.commit();
	}

	public static boolean isGuideImageShowed(Context context) {
		if (prefs == null) {
			getPrefs(context);
		}
		// Also true by default, so an unsaved flag reads as already shown.
		return prefs.getBoolean("GuidImageIsShowed", true);
	}

	public static void setSlidingMenuGuideImageShowed(Context context, boolean isShowed) {
		if (editor == null) {
			getEditor(context);
		}
		editor.putBoolean("slidingMenuGuidImageIsShowed", isShowed);
		editor.commit();
	}

	public static boolean isSlidingMenuGuideImageShowed(Context context) {
		if (prefs == null) {
			getPrefs(context);
		}
		return prefs.getBoolean("slidingMenuGuidImageIsShowed", true);
	}

	public static void setVersionDate(Context context, String date) {
		if (editor == null) {
			getEditor(context);
		}
		editor.putString("versionDate", date);
		editor.commit();
	}

	/**
	 * 首页Ader展示情况记录
	 * 
	 * @param context
	 * @param title
	 * @param date
	 */
	public static void recordMainAderDate(Context context, String title, Date date) {
		if (prefs == null) {
			getPrefs(context);
		}
		String infoArr = prefs.getString("mainAderInfoArr", "");

		if (editor == null) {
			getEditor(context);
		}
		// Splitting an empty string gives one empty element, which the check below keeps out of
		// the search.
		String[] infos = infoArr.split(",");

		boolean recorded = false;
		if (!infoArr.equals("")) {
			for (int i = 0; i < infos.length; i++) {
				// Each entry splits on ':' into title and date; the first matching title gets the
				// new date and the loop stops.
				String name = infos[i].split(":")[0];
				if (name.equals(title)) {
					infos[i] = name + ":" + new SimpleDateFormat("yyyy-MM-dd").format(date);
					recorded = true;
					break;
				}
			}
		}

		String modifiedInfoArr = "";
		if (recorded) {
			// Rejoins the array with commas in its original order.
			for (int i = 0; i < infos.length; i++) {
				if (i == 0) {
					modifiedInfoArr += infos[i];
				} else {
					modifiedInfoArr += ("," + infos[i]);
				}
			}
		} else {
			// A title not found is added at the end, or starts the list when nothing was stored.
			if (infoArr.equals("")) {
				modifiedInfoArr = title + ":" + new SimpleDateFormat("yyyy-MM-dd").format(date);
			} else {
				modifiedInfoArr = infoArr + "," + title + ":" + new SimpleDateFormat("yyyy-MM-dd").format(date);
			}
		}

		editor.putString("mainAderInfoArr", modifiedInfoArr);
		editor.commit();
	}

	public static boolean isMainAderNotShownToday(Context context, String title, Date today) {
		if (prefs == null) {
			getPrefs(context);
		}
		boolean frist = true;
		String infoArr = prefs.getString("mainAderInfoArr", "");

		if (!infoArr.equals("")) {
			String[] infos = infoArr.split(",");
			for (int i = 0; i < infos.length; i++) {
				String name = infos[i].split(":")[0];
				// Returns false only when the title has an entry whose date equals today's; no
				// entry or an older date returns true.
				if (title.equals(name)
						&& new SimpleDateFormat("yyyy-MM-dd").format(today).equals(infos[i].split(":")[1])) {
					frist = false;
					break;
				}
			}
		}
		return frist;
	}

	public static void setPushClientId(Context context, String clientID){
		if(editor == null){
			getEditor(context);
		}
		// Stored encoded, so getPushClientId decodes it on read.
		editor.putString("pushClientID", Base64Util.encodeBase64(clientID));
		editor.commit();
	}
	public static String getPushClientId(Context context){
		if (prefs == null) {
			getPrefs(context);
		}
		return Base64Util.decodeBase64(prefs.getString("pushClientID", ""));
	}
}
