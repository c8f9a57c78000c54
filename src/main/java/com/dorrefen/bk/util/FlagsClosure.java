/*
 * Fills itself, on construction, as a package-private map from two-letter upper-case country codes
 * to flag drawable resource IDs. Lookups use the plain HashMap get, so an unknown code yields null
 * rather than a fallback flag.
 */
package com.dorrefen.bk.util;

import com.dorrefen.bk.R;

import java.util.HashMap;

/**
 * A map that contains drawable ids of flags for country codes.
 */
final class FlagsClosure extends HashMap<String, Integer> {
    /**
     * HashMap keys are case-sensitive, so a lower-case code such as "de" finds no entry.
     */
    FlagsClosure() {
        put("AR", R.drawable.ar);
        put("AT", R.drawable.at);
        put("AU", R.drawable.au);
        put("BG", R.drawable.bg);
        put("BR", R.drawable.br);
        put("CH", R.drawable.ch);
        put("CZ", R.drawable.cz);
        put("CN", R.drawable.cn);
        put("DE", R.drawable.de);
        put("DK", R.drawable.dk);
        put("ES", R.drawable.es);
        put("EU", R.drawable.eu);
        put("FI", R.drawable.fi);
        put("FR", R.drawable.fr);
        put("GB", R.drawable.gb);
        put("GR", R.drawable.gr);
        put("HU", R.drawable.hu);
        put("ID", R.drawable.id);
        put("IR", R.drawable.ir);
        put("IT", R.drawable.it);
        put("JP", R.drawable.jp);
        put("KR", R.drawable.kr);
        put("MX", R.drawable.mx);
        put("NL", R.drawable.nl);
        put("NO", R.drawable.no);
        put("PL", R.drawable.pl);
        put("PT", R.drawable.pt);
        put("RO", R.drawable.ro);
        put("RU", R.drawable.ru);
        put("SA", R.drawable.sa);
        put("SE", R.drawable.se);
        put("TR", R.drawable.tr);
        // UK and GB share one drawable, so either spelling shows the same flag.
        put("UK", R.drawable.gb);
        put("US", R.drawable.us);
        put("VN", R.drawable.vn);
        put("SG", R.drawable.sg);
        put("TH", R.drawable.th);
        put("MY", R.drawable.my);
        put("ID", R.drawable.id);
        // The XB key maps to a battle icon rather than a country flag.
        put("XB", R.drawable.battle);
    }
}
