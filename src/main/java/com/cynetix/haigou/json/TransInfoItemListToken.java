/*
 * Gson TypeToken capturing List<TransInfoItem> so JSON arrays deserialize into TransInfoItem
 * objects.
 */
package com.cynetix.haigou.json;

import com.google.gson.reflect.TypeToken;
import com.cynetix.haigou.entity.TransInfoItem;

import java.util.List;

final class TransInfoItemListToken
        extends TypeToken<List<TransInfoItem>> {
}
