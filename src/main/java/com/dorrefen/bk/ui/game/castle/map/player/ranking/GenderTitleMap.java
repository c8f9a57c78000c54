/*
 * Holds one fixed map from female title keys to their male counterparts, such as "duchess" to
 * "duke" and "empress" to "emperor"; the single INSTANCE returns that same map from getTitles on
 * every call.
 */
package com.dorrefen.bk.ui.game.castle.map.player.ranking;

import java.util.Map;

import kotlin.TuplesKt;

import kotlin.collections.MapsKt;

public final class GenderTitleMap {
    public static final GenderTitleMap INSTANCE = new GenderTitleMap();
    /**
     * Keys are the female forms, so finding a female title from a male one means searching the
     * values.
     */
    private static final Map titles =
            MapsKt.mapOf(
                    TuplesKt.to("countrywoman", "peasant"),
                    TuplesKt.to("landlady", "landlord"),
                    TuplesKt.to("dame", "knight"),
                    TuplesKt.to("baroness", "baron"),
                    TuplesKt.to("countess", "count"),
                    TuplesKt.to("princess", "prince"),
                    TuplesKt.to("duchess", "duke"),
                    TuplesKt.to("grand_duchess", "grand_duke"),
                    TuplesKt.to("queen", "king"),
                    TuplesKt.to("empress", "emperor")
            );

    private GenderTitleMap() {
    }

    public final Map getTitles() {
        return titles;
    }
}
