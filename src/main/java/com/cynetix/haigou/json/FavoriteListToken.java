/*
 * Gson TypeToken capturing List<Favorite> so JSON arrays deserialize into Favorite objects.
 */
package com.cynetix.haigou.json;

import com.google.gson.reflect.TypeToken;
import com.cynetix.haigou.entity.Favorite;

import java.util.List;

final class FavoriteListToken extends TypeToken<List<Favorite>> {
}
