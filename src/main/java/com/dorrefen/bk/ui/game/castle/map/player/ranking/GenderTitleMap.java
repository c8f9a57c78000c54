package com.dorrefen.bk.ui.game.castle.map.player.ranking;

import java.util.Map;

import tuples.Pair2;

import kotlin.collections.MapsKt;

/**
 * Stateless singleton that maps each female rank title key to its male counterpart.
 */
public final class GenderTitleMap {
    public static final GenderTitleMap INSTANCE = new GenderTitleMap();
    /**
     * Keys are female titles and values are male titles. Each entry is one rank tier, ordered from
     * lowest to highest.
     */
    private static final Map titles =
            MapsKt.mapOf(
                    Pair2.of("countrywoman", "peasant"),
                    Pair2.of("landlady", "landlord"),
                    Pair2.of("dame", "knight"),
                    Pair2.of("baroness", "baron"),
                    Pair2.of("countess", "count"),
                    Pair2.of("princess", "prince"),
                    Pair2.of("duchess", "duke"),
                    Pair2.of("grand_duchess", "grand_duke"),
                    Pair2.of("queen", "king"),
                    Pair2.of("empress", "emperor")
            );

    private GenderTitleMap() {
    }

    public final Map getTitles() {
        return titles;
    }
}
