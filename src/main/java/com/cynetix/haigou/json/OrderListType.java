/*
 * Carries the List<Order> generic type for Gson when reading order pages.
 */
package com.cynetix.haigou.json;

import com.google.gson.reflect.TypeToken;
import com.cynetix.haigou.entity.Order;

import java.util.List;

final class OrderListType extends TypeToken<List<Order>>{

}
