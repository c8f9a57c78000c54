/*
 * Maps language codes, country names and tags to flag drawable ids, flag emoji strings and native
 * language names, using four static tables that the static initializer fills when the class loads.
 * A country name first goes through countryNameToLangCode to a code, and that code then keys
 * langCodeToLanguageId or langCodeToFlagEmoji. Each id lookup falls back to defaultLanguageId when
 * a code is null or absent, the flag lookup falls back to an empty string, and the name lookup
 * falls back to a caller-supplied default. Keys are compared exactly, so apart from the "AR" remap
 * in getLanguageIdByCode, only upper-case codes such as "DE" match.
 */
package com.dorrefen.bk.util.game;

import app.support.DrawableIds;

import com.dorrefen.bk.ext.exceptions.DumbDeveloperException;
import com.dorrefen.bk.util.collections.ArrayUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Resolves country flags and language labels from various codes.
 */
public abstract class FlagResolver {

    /**
     * Returned whenever a code has no entry; it is also stored under "XB", so that code gives the
     * same id as an unknown one.
     */
    public static final int defaultLanguageId = DrawableIds.FLAG_DEFAULT;
    /**
     * Code to flag drawable id, with both language-style and country-style codes as keys; several
     * codes share one id, e.g. "DA" and "DK", "EL" and "GR", "JA" and "JP", "UK" and "GB", "EN"
     * and "US".
     */
    private static final Map langCodeToLanguageId = new HashMap<>();
    /**
     * Code to flag emoji string; the static initializer puts the same keys here as in
     * langCodeToLanguageId. Every value begins with a space character, which callers receive as
     * part of the returned string.
     */
    public static final Map langCodeToFlagEmoji = new HashMap<>();
    /**
     * Names are matched exactly, including case: "Denmark" yields "DA" and "Japan" yields "JP",
     * while "England" and "Scotland" yield the hyphenated codes.
     */
    private static final Map countryNameToLangCode = new HashMap<>();
    /**
     * Language code to that language's own name; every key is also a key of langCodeToLanguageId.
     */
    private static final Map languageNames = new HashMap<>();

    static {
        // Keys that must share a flag take the id from one local variable, e.g. cnId serves both
        // "CN" and "ZH-CN", so those keys resolve to the same drawable.
        langCodeToLanguageId.put("AR", DrawableIds.FLAG_AR);
        langCodeToLanguageId.put("AT", DrawableIds.FLAG_AT);
        langCodeToLanguageId.put("AU", DrawableIds.FLAG_AU);
        langCodeToLanguageId.put("BG", DrawableIds.FLAG_BG);
        langCodeToLanguageId.put("BR", DrawableIds.FLAG_BR);
        langCodeToLanguageId.put("CH", DrawableIds.FLAG_CH);
        langCodeToLanguageId.put("CZ", DrawableIds.FLAG_CZ);
        int cnId = DrawableIds.FLAG_CN;
        langCodeToLanguageId.put("CN", cnId);
        int daId = DrawableIds.FLAG_DK;
        langCodeToLanguageId.put("DA", daId);
        langCodeToLanguageId.put("DE", DrawableIds.FLAG_DE);
        langCodeToLanguageId.put("DK", daId);
        int elId = DrawableIds.FLAG_GR;
        langCodeToLanguageId.put("EL", elId);
        int enId = DrawableIds.FLAG_US;
        langCodeToLanguageId.put("EN", enId);
        langCodeToLanguageId.put("ES", DrawableIds.FLAG_ES);
        int faId = DrawableIds.FLAG_IR;
        langCodeToLanguageId.put("FA", faId);
        langCodeToLanguageId.put("FI", DrawableIds.FLAG_FI);
        langCodeToLanguageId.put("FR", DrawableIds.FLAG_FR);
        int gbId = DrawableIds.FLAG_GB;
        langCodeToLanguageId.put("GB", gbId);
        langCodeToLanguageId.put("GB-ENG", DrawableIds.FLAG_GB_ENG);
        langCodeToLanguageId.put("GB-SCT", DrawableIds.FLAG_GB_SCT);
        langCodeToLanguageId.put("GR", elId);
        langCodeToLanguageId.put("HU", DrawableIds.FLAG_HU);
        int idId = DrawableIds.FLAG_ID;
        langCodeToLanguageId.put("ID", idId);
        langCodeToLanguageId.put("IN", idId);
        langCodeToLanguageId.put("IR", faId);
        langCodeToLanguageId.put("IS", DrawableIds.FLAG_IS);
        langCodeToLanguageId.put("IT", DrawableIds.FLAG_IT);
        int jaId = DrawableIds.FLAG_JP;
        langCodeToLanguageId.put("JA", jaId);
        langCodeToLanguageId.put("JP", jaId);
        int koKrId = DrawableIds.FLAG_KR;
        langCodeToLanguageId.put("KO", koKrId);
        langCodeToLanguageId.put("KR", koKrId);
        langCodeToLanguageId.put("MN", DrawableIds.FLAG_MN);
        langCodeToLanguageId.put("MS", DrawableIds.FLAG_MS);
        langCodeToLanguageId.put("MX", DrawableIds.FLAG_MX);
        langCodeToLanguageId.put("NL", DrawableIds.FLAG_NL);
        langCodeToLanguageId.put("NO", DrawableIds.FLAG_NO);
        langCodeToLanguageId.put("PL", DrawableIds.FLAG_PL);
        langCodeToLanguageId.put("PT", DrawableIds.FLAG_PT);
        langCodeToLanguageId.put("RO", DrawableIds.FLAG_RO);
        langCodeToLanguageId.put("RU", DrawableIds.FLAG_RU);
        langCodeToLanguageId.put("SA", DrawableIds.FLAG_SA);
        int seId = DrawableIds.FLAG_SE;
        langCodeToLanguageId.put("SE", seId);
        langCodeToLanguageId.put("SV", seId);
        langCodeToLanguageId.put("TR", DrawableIds.FLAG_TR);
        langCodeToLanguageId.put("UA", DrawableIds.FLAG_UA);
        langCodeToLanguageId.put("UK", gbId);
        langCodeToLanguageId.put("US", enId);
        int viId = DrawableIds.FLAG_VN;
        langCodeToLanguageId.put("VI", viId);
        langCodeToLanguageId.put("VN", viId);
        langCodeToLanguageId.put("SG", DrawableIds.FLAG_SG);
        langCodeToLanguageId.put("TH", DrawableIds.FLAG_TH);
        langCodeToLanguageId.put("MY", DrawableIds.FLAG_MY);
        langCodeToLanguageId.put("EU", DrawableIds.FLAG_EU);
        langCodeToLanguageId.put("XB", defaultLanguageId);
        langCodeToLanguageId.put("ZH-CN", cnId);
        langCodeToLanguageId.put("ZH-HK", DrawableIds.FLAG_HK);





        // The strings are stored per code rather than derived from it, so a code added to
        // langCodeToLanguageId needs its own entry here for getFlagByCountryName to return a
        // non-empty string.
        langCodeToFlagEmoji.put("AR", " \uD83C\uDDE6\uD83C\uDDF7");
        langCodeToFlagEmoji.put("AT", " \uD83C\uDDE6\uD83C\uDDF9");
        langCodeToFlagEmoji.put("AU", " \uD83C\uDDE6\uD83C\uDDFA");
        langCodeToFlagEmoji.put("BG", " \uD83C\uDDE7\uD83C\uDDEC");
        langCodeToFlagEmoji.put("BR", " \uD83C\uDDE7\uD83C\uDDF7");
        langCodeToFlagEmoji.put("CH", " \uD83C\uDDE8\uD83C\uDDED");
        langCodeToFlagEmoji.put("CZ", " \uD83C\uDDE8\uD83C\uDDFF");
        langCodeToFlagEmoji.put("CN", " \uD83C\uDDE8\uD83C\uDDF3");
        langCodeToFlagEmoji.put("DA", " \uD83C\uDDE9\uD83C\uDDF0");
        langCodeToFlagEmoji.put("DE", " \uD83C\uDDE9\uD83C\uDDEA");
        langCodeToFlagEmoji.put("DK", " \uD83C\uDDE9\uD83C\uDDF0");
        langCodeToFlagEmoji.put("EL", " \uD83C\uDDEC\uD83C\uDDF7");
        langCodeToFlagEmoji.put("EN", " \uD83C\uDDFA\uD83C\uDDF8");
        langCodeToFlagEmoji.put("ES", " \uD83C\uDDEA\uD83C\uDDF8");
        langCodeToFlagEmoji.put("FA", " \uD83C\uDDEE\uD83C\uDDF7");
        langCodeToFlagEmoji.put("FI", " \uD83C\uDDEB\uD83C\uDDEE");
        langCodeToFlagEmoji.put("FR", " \uD83C\uDDEB\uD83C\uDDF7");
        langCodeToFlagEmoji.put("GB", " \uD83C\uDDEC\uD83C\uDDE7");
        langCodeToFlagEmoji.put("GB-ENG", " \uD83C\uDFF4\uDB40\uDC67\uDB40\uDC62\uDB40\uDC65\uDB40\uDC6E\uDB40\uDC67\uDB40\uDC7F");
        langCodeToFlagEmoji.put("GB-SCT", " \uD83C\uDFF4\uDB40\uDC67\uDB40\uDC62\uDB40\uDC73\uDB40\uDC63\uDB40\uDC74\uDB40\uDC7F");
        langCodeToFlagEmoji.put("GR", " \uD83C\uDDEC\uD83C\uDDF7");
        langCodeToFlagEmoji.put("HU", " \uD83C\uDDED\uD83C\uDDFA");
        langCodeToFlagEmoji.put("ID", " \uD83C\uDDEE\uD83C\uDDE9");
        langCodeToFlagEmoji.put("IN", " \uD83C\uDDEE\uD83C\uDDE9");
        langCodeToFlagEmoji.put("IR", " \uD83C\uDDEE\uD83C\uDDF7");
        langCodeToFlagEmoji.put("IS", " \uD83C\uDDEE\uD83C\uDDF8");
        langCodeToFlagEmoji.put("IT", " \uD83C\uDDEE\uD83C\uDDF9");
        langCodeToFlagEmoji.put("JA", " \uD83C\uDDEF\uD83C\uDDF5");
        langCodeToFlagEmoji.put("JP", " \uD83C\uDDEF\uD83C\uDDF5");
        langCodeToFlagEmoji.put("KO", " \uD83C\uDDF0\uD83C\uDDF7");
        langCodeToFlagEmoji.put("KR", " \uD83C\uDDF0\uD83C\uDDF7");
        langCodeToFlagEmoji.put("MN", " \uD83C\uDDF2\uD83C\uDDF3");
        langCodeToFlagEmoji.put("MS", " \uD83C\uDDF2\uD83C\uDDF8");
        langCodeToFlagEmoji.put("MX", " \uD83C\uDDF2\uD83C\uDDFD");
        langCodeToFlagEmoji.put("NL", " \uD83C\uDDF3\uD83C\uDDF1");
        langCodeToFlagEmoji.put("NO", " \uD83C\uDDF3\uD83C\uDDF4");
        langCodeToFlagEmoji.put("PL", " \uD83C\uDDF5\uD83C\uDDF1");
        langCodeToFlagEmoji.put("PT", " \uD83C\uDDF5\uD83C\uDDF9");
        langCodeToFlagEmoji.put("RO", " \uD83C\uDDF7\uD83C\uDDF4");
        langCodeToFlagEmoji.put("RU", " \uD83C\uDDF7\uD83C\uDDFA");
        langCodeToFlagEmoji.put("SA", " \uD83C\uDDF8\uD83C\uDDE6");
        langCodeToFlagEmoji.put("SE", " \uD83C\uDDF8\uD83C\uDDEA");
        langCodeToFlagEmoji.put("SV", " \uD83C\uDDF8\uD83C\uDDEA");
        langCodeToFlagEmoji.put("TR", " \uD83C\uDDF9\uD83C\uDDF7");
        langCodeToFlagEmoji.put("UA", " \uD83C\uDDFA\uD83C\uDDE6");
        langCodeToFlagEmoji.put("UK", " \uD83C\uDDEC\uD83C\uDDE7");
        langCodeToFlagEmoji.put("US", " \uD83C\uDDFA\uD83C\uDDF8");
        langCodeToFlagEmoji.put("VI", " \uD83C\uDDFB\uD83C\uDDF3");
        langCodeToFlagEmoji.put("VN", " \uD83C\uDDFB\uD83C\uDDF3");
        langCodeToFlagEmoji.put("SG", " \uD83C\uDDF8\uD83C\uDDEC");
        langCodeToFlagEmoji.put("TH", " \uD83C\uDDF9\uD83C\uDDED");
        langCodeToFlagEmoji.put("MY", " \uD83C\uDDF2\uD83C\uDDFE");
        langCodeToFlagEmoji.put("EU", " \uD83C\uDDEA\uD83C\uDDFA");
        langCodeToFlagEmoji.put("XB", " \uD83D\uDEE1\uFE0F");
        langCodeToFlagEmoji.put("ZH-CN", " \uD83C\uDDE8\uD83C\uDDF3");
        langCodeToFlagEmoji.put("ZH-HK", " \uD83C\uDDED\uD83C\uDDF0");


        // Private and read only by getLanguageIdByCountryName and getFlagByCountryName; each
        // target code is a key in both code maps, so a listed name resolves in both.
        countryNameToLangCode.put("Arabic", "SA");
        countryNameToLangCode.put("Denmark", "DA");
        countryNameToLangCode.put("England", "GB-ENG");
        countryNameToLangCode.put("France", "FR");
        countryNameToLangCode.put("Germany", "DE");
        countryNameToLangCode.put("Iceland", "IS");
        countryNameToLangCode.put("Italy", "IT");
        countryNameToLangCode.put("Mongolia", "MN");
        countryNameToLangCode.put("Poland", "PL");
        countryNameToLangCode.put("Romania", "RO");
        countryNameToLangCode.put("Russia", "RU");
        countryNameToLangCode.put("Scotland", "GB-SCT");
        countryNameToLangCode.put("Spain", "ES");
        countryNameToLangCode.put("Japan", "JP");
        countryNameToLangCode.put("Turkey", "TR");
        countryNameToLangCode.put("Ukraine", "UA");

        // Read only through getLanguageName; a code missing here, such as "CN", makes that method
        // return the caller's default.
        languageNames.put("AR", "العربية");
        languageNames.put("DA", "Dansk");
        languageNames.put("DE", "Deutsch");
        languageNames.put("EN", "English");
        languageNames.put("ES", "Español");
        languageNames.put("FR", "Française");
        languageNames.put("IT", "Italiano");
        languageNames.put("JA", "日本語");
        languageNames.put("KO", "한국어");
        languageNames.put("NL", "Nederlands");
        languageNames.put("PL", "Polskie");
        languageNames.put("PT", "Português");
        languageNames.put("RU", "Русский");
        languageNames.put("SV", "Svenska");
        languageNames.put("TR", "Türkçe");
        languageNames.put("UA", "Українська");
    }

    /**
     * Resolves language ID based on language code and optional tags.
     *
     * @param langCode The raw language code.
     * @param tags Strings checked for the "regions" marker.
     * @return The resolved language resource ID.
     */
    public static int resolveLanguageId(String langCode, String[] tags) {
        // firstMatch picks an element of tags using isRegionsKey, and the result is tested again
        // with isRegionsKey, so the regions flag is returned only when a tag exactly equal to
        // "regions" is found. There is no "AR" remap on this path, so "AR" gives FLAG_AR here but
        // FLAG_SA through getLanguageIdByCode.
        if (!isRegionsKey((String) ArrayUtils.firstMatch(tags, strArr -> isRegionsKey((String) strArr)))) {
            return lookupLanguageId(langCode);
        }
        return DrawableIds.FLAG_REGIONS;
    }

    /**
     * Gets language ID based on country name.
     *
     * @param countryName The name of the country.
     * @return The corresponding language resource ID.
     */
    public static int getLanguageIdByCountryName(String countryName) {
        String langCode = (String) countryNameToLangCode.get(countryName);
        if (langCode == null) {
            // If report returns, langCode stays null; null is not a key of langCodeToLanguageId,
            // so the method returns defaultLanguageId.
            DumbDeveloperException.report("No langCode associated to country - " + countryName);
        }
        // Example: "Denmark" gives "DA", which maps to FLAG_DK; "denmark" finds no code and ends
        // at defaultLanguageId.
        return !langCodeToLanguageId.containsKey(langCode) ? defaultLanguageId : ((Integer) langCodeToLanguageId.get(langCode)).intValue();
    }

    /**
     * Gets language ID based on language code.
     *
     * @param langCode The language code.
     * @return The corresponding language resource ID.
     */
    public static int getLanguageIdByCode(String langCode) {
        // Only "AR" is compared ignoring case and rewritten to "SA", so "ar" and "AR" both give
        // FLAG_SA; any other code must already be upper case, e.g. "de" falls through to
        // defaultLanguageId.
        if ("AR".equalsIgnoreCase(langCode)) {
            langCode = "SA";
        }

        // A null code skips the map and yields defaultLanguageId.
        if (langCode != null && langCodeToLanguageId.containsKey(langCode)) {
            return ((Integer) langCodeToLanguageId.get(langCode)).intValue();
        }
        return defaultLanguageId;
    }

    /**
     * Gets the flag emoji/icon string for a country name.
     *
     * @param countryName The name of the country.
     * @return The flag emoji string or empty string if not found.
     */
    public static String getFlagByCountryName(String countryName) {
        // An unknown name such as "Brazil" is reported; if report returns, the null code is not a
        // key of langCodeToFlagEmoji and the result is "". "Scotland" resolves through "GB-SCT" to
        // that entry's string, leading space included.
        String langCode = (String) countryNameToLangCode.get(countryName);
        if (langCode == null) {
            DumbDeveloperException.report("No langCode associated to country - " + countryName);
        }
        String flag = !langCodeToFlagEmoji.containsKey(langCode) ? "" : (String) langCodeToFlagEmoji.get(langCode);
        return flag == null ? "" : flag;
    }

    /**
     * Checks if a string key corresponds to the "regions" key.
     *
     * @param key String to check.
     * @return {@code true} if it matches "regions".
     */
    private static boolean isRegionsKey(String key) {
        // Exact, case-sensitive comparison; a null argument gives false.
        if (key != null) {
            return key.equals("regions");
        }
        return false;
    }

    /**
     * Same lookup as getLanguageIdByCode but without the "AR" remap; resolveLanguageId uses it
     * once no regions tag is found.
     */
    private static int lookupLanguageId(String langCode) {
        if (langCode != null && langCodeToLanguageId.containsKey(langCode)) {
            return ((Integer) langCodeToLanguageId.get(langCode)).intValue();
        }
        return defaultLanguageId;
    }

    /**
     * A null or unlisted code returns defaultName unchanged: ("JA", x) returns the entry stored
     * for "JA", while ("CN", x) returns x.
     */
    public static String getLanguageName(String langCode, String defaultName) {
        String name = (String) languageNames.get(langCode);
        return name != null ? name : defaultName;
    }
}
