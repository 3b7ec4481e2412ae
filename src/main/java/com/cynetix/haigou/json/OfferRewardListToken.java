/*
 * Gson TypeToken capturing List<OfferReward> so JSON arrays deserialize into OfferReward objects.
 */
package com.cynetix.haigou.json;

import com.google.gson.reflect.TypeToken;
import com.cynetix.haigou.entity.OfferReward;

import java.util.List;

final class OfferRewardListToken extends TypeToken<List<OfferReward>> {
}
