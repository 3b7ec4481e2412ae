/*
 * Gson TypeToken capturing List<Discount> so JSON arrays deserialize into Discount objects.
 */
package com.cynetix.haigou.json;

import com.google.gson.reflect.TypeToken;
import com.cynetix.haigou.entity.Discount;

import java.util.List;

final class DiscountListToken extends TypeToken<List<Discount>> {
}
