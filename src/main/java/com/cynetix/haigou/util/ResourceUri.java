package com.cynetix.haigou.util;

import android.content.Context;
import android.net.Uri;

public class ResourceUri {

	public static Uri buildResourceUri(Context context, int id) {
		return Uri.parse("res://" + context.getPackageName() + "/" + id);
	}
}
