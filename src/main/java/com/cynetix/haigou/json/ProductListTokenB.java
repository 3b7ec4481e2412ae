package com.cynetix.haigou.json;

import com.google.gson.reflect.TypeToken;
import com.cynetix.haigou.entity.Product;

import java.util.List;

/**
 * Gson reads List<Product> from this subclass, since generic types are erased at runtime.
 */
final class ProductListTokenB extends TypeToken<List<Product>> {
}
