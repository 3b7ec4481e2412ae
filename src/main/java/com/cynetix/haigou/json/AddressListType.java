package com.cynetix.haigou.json;

import com.google.gson.reflect.TypeToken;
import com.cynetix.haigou.entity.UserAddress;

import java.util.List;

/**
 * Subclass token that keeps List<UserAddress> visible to Gson despite erasure.
 */
final class AddressListType extends TypeToken<List<UserAddress>>{

}
