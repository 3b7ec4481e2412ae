package com.cynetix.haigou.json;

import com.google.gson.reflect.TypeToken;
import com.cynetix.haigou.entity.Specialoffer;

import java.util.List;

/**
 * Gson reads List<Specialoffer> from this subclass, since generic types are erased at runtime.
 */
final class SpecialofferListTokenD extends TypeToken<List<Specialoffer>> {
}
