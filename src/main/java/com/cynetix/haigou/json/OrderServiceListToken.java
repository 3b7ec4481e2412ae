/*
 * Gson TypeToken capturing List<OrderService> so JSON arrays deserialize into OrderService
 * objects.
 */
package com.cynetix.haigou.json;

import com.google.gson.reflect.TypeToken;
import com.cynetix.haigou.entity.OrderService;

import java.util.List;

final class OrderServiceListToken extends TypeToken<List<OrderService>> {
}
