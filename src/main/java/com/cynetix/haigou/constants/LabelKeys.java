/*
 * Holds fixed string keys grouped as menu, country and constellation lists. Any lookup by position
 * depends on the order of entries, so inserting or reordering shifts every later index.
 */
package com.cynetix.haigou.constants;

public class LabelKeys {
    /**
     * Nine entries, while the country and constellation arrays each hold twelve.
     */
    public static final String[] menuKeys = {
            "", "recommend", "country", "constellation", "waitmoney", "trvel", "hidemenu", "girlessential", "handergift"
    };
    public static final String[] countryKeys = {
            "countryKorea", "countryJapan", "countrySpain", "countryCanada",
            "countryThailand", "countryIndonesia", "countryMalaysia", "countryAmerica",
            "countryEngland", "countryChina", "countryItaly", "countryGermany"
    };
    public static final String[] constellationKeys = {
            "constellationAries",
            "constellationTaurus",
            "constellationGemini",
            "constellationCancer",
            "constellationLeo",
            "constellationVirgo",
            "constellationLibra",
            "constellationScorpio",
            "constellationSagittarius",
            "constellationCapricorn",
            "constellationAquarius",
            "constellationPisces",
    };
}
