/*
 * Gson TypeToken capturing List<Cart> so JSON arrays deserialize into typed Cart objects.
 */
package com.cynetix.haigou.json;

import com.google.gson.reflect.TypeToken;
import com.cynetix.haigou.entity.Cart;

import java.util.List;

final class CartListToken extends TypeToken<List<Cart>> {
}
