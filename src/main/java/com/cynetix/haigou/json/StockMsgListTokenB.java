package com.cynetix.haigou.json;

import com.google.gson.reflect.TypeToken;
import com.cynetix.haigou.entity.StockMsg;

import java.util.List;

/**
 * Gson reads List<StockMsg> from this subclass, since generic types are erased at runtime.
 */
final class StockMsgListTokenB extends TypeToken<List<StockMsg>> {
}
