package com.cynetix.haigou.json;

import com.google.gson.reflect.TypeToken;
import com.cynetix.haigou.entity.Discount;

import java.util.List;

/**
 * Subclass token that keeps List<Discount> visible to Gson despite erasure.
 */
final class DiscountListType extends TypeToken<List<Discount>>{

}
