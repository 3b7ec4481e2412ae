package com.cynetix.haigou.json;

import com.google.gson.reflect.TypeToken;
import com.cynetix.haigou.entity.StockMsg;

import java.util.List;

/**
 * Subclass token that keeps List<StockMsg> visible to Gson despite erasure.
 */
final class  StockMsgListType extends TypeToken<List<StockMsg>> {

}
