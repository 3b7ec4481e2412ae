/*
 * Gson TypeToken capturing List<Map<String, String>> for arrays of string-valued JSON objects.
 */
package com.cynetix.haigou.json;

import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

final class StringMapListToken extends TypeToken<List<Map<String, String>>> {
}
