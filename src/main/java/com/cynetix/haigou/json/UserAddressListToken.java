/*
 * Gson TypeToken capturing List<UserAddress> so JSON arrays deserialize into UserAddress objects.
 */
package com.cynetix.haigou.json;

import com.google.gson.reflect.TypeToken;
import com.cynetix.haigou.entity.UserAddress;

import java.util.List;

final class UserAddressListToken extends TypeToken<List<UserAddress>> {
}
