/*
 * Produces argument Bundles and page descriptors for CastleFragment and tags each with view_type:
 * 0 for the default castle view and 1 for map views. For a habitat or an id, the map bundle comes
 * from MapFragment when the session is premium and from RegionsMapFragment otherwise, and then
 * gets view_type added.
 */
package com.dorrefen.bk.ui.game.castle;

import android.os.Bundle;

import screen.Navigation;

import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.habitat.PublicHabitat;

import regionsmap.RegionsMapFragment;

import app.map2.MapFragment;

public abstract class CastleViewArgs {
    /**
     * Built during class initialization, so createPageArgs and MapFragment.createStateArguments
     * run when the class is first used. This page always uses the MapFragment bundle for state 0,
     * whatever the session.
     */
    public static final Navigation.PageDescriptor CASTLE_PAGE = new Navigation.PageDescriptor(CastleFragment.class, CastleViewArgs.createPageArgs(0));
    public static final Navigation.PageDescriptor DEFAULT_CASTLE_PAGE = new Navigation.PageDescriptor(CastleFragment.class, CastleViewArgs.createDefaultArgs());

    public static Bundle createDefaultArgs() {

        // Capacity 1 fits the single view_type entry.
        final Bundle args = new Bundle(1);

        args.putInt("view_type", 0);

        return args;
    }

    /**
     * The id goes to the same state-argument methods that createPageArgs feeds with a page number.
     */
    public static Bundle createArgsForId(int habitatId, Session session) {

        final Bundle args =
                session.isPremium() ? MapFragment.createStateArguments(habitatId) : RegionsMapFragment.createArgumentsForState(habitatId);

        args.putInt("view_type", 1);

        return args;
    }

    public static Bundle createHabitatArgs(PublicHabitat habitat, com.dorrefen.bk.model.Session session) {

        final Bundle args =
                session.isPremium() ? MapFragment.createHabitatArguments(0, habitat) : RegionsMapFragment.createArgumentsForHabitat(0, habitat);

        args.putInt("view_type", 1);

        return args;
    }

    private static Bundle createPageArgs(int page) {

        final Bundle args = MapFragment.createStateArguments(page);

        args.putInt("view_type", 1);

        return args;
    }
}
