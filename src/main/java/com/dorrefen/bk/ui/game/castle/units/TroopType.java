/*
 * Four kinds of troops shown for a habitat, each giving a drawable id, a description string and a
 * way to total its troops by unit code. Three kinds work from the habitat collection, the given
 * owned habitat and a habitat id, and attacking troops return no totals.
 */
package com.dorrefen.bk.ui.game.castle.units;

import android.util.SparseIntArray;

import app.support.DrawableIds;
import app.support.StringIds;

import com.dorrefen.bk.model.habitat.HabitatCollection;
import com.dorrefen.bk.model.habitat.HabitatUnitList;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.util.collections.ArrayUtils;

import java.util.Iterator;

public enum TroopType {
    ATTACKING_TROOPS {
        @Override
        public int getTitleRes() {
            // getTitleRes returns a drawable id here and in every constant.
            return DrawableIds.attackingTroopsIcon;
        }

        @Override
        public int getDescriptionRes() {
            return StringIds.attackingTroops;
        }

        @Override
        public SparseIntArray getTroops(HabitatCollection habitatList,
                                        OwnedHabitat habitat,
                                        int habitatId) {
            // Attacking troops always yield null, so callers must handle a null result.
            return null;
        }
    }, DEFENDING_TROOPS {
        @Override
        public SparseIntArray getTroops(HabitatCollection habitatList,
                                        OwnedHabitat habitat,
                                        int habitatId) {
            // All units collected for the id are narrowed to those counted as home units of that
            // same habitat.
            HabitatUnitList remoteAndHome = habitatList.collectUnits(habitatId);
            return remoteAndHome.collectHomeUnits(habitatId);
        }

        @Override
        public int getTitleRes() {
            return DrawableIds.defendingTroopsIcon;
        }

        @Override
        public int getDescriptionRes() {
            return StringIds.defendingTroops;
        }
    }, OUTBOUND_ATTACKING_TROOPS {
        @Override
        public SparseIntArray getTroops(HabitatCollection habitatList,
                                        OwnedHabitat habitat,
                                        int habitatId) {
            HabitatUnitList outbound;

            // The id counts as remote when the collection can find it. The habitat's remote unit
            // groups are then filtered with filterTypeTwo; otherwise the collection's transits for
            // the id are used. Either way only type-two units are totalled.
            boolean isRemote = habitatList.findById(habitatId) != null;
            HabitatUnitList localUnits = habitat.getRemoteUnitGroups();

            if (isRemote) {
                outbound = localUnits.filterTypeTwo(habitatId, true);
            }
            else {
                outbound = habitatList.collectTransits(habitatId);
            }
            return outbound.collectTypeTwoUnits();
        }

        @Override
        public int getTitleRes() {
            return DrawableIds.outboundAttackingTroopsIcon;
        }

        @Override
        public int getDescriptionRes() {
            return StringIds.outboundAttackingTroops;
        }
    }, OUTBOUND_DEFENDING_TROOPS {
        @Override
        public SparseIntArray getTroops(HabitatCollection habitatList,
                                        OwnedHabitat habitat,
                                        int habitatId) {
            SparseIntArray outboundDefenders;
            // When the id is the habitat's own, its remote groups' non-type-two units are
            // returned. Otherwise every habitat in the collection adds its remote groups' home
            // units for that id into one new array, which stays empty for an empty collection.
            boolean isHome = habitat.getId2() == habitatId;
            if (isHome) {
                outboundDefenders = habitat.getRemoteUnitGroups().collectNonTypeTwoUnits();
            }
            else {
                outboundDefenders = new SparseIntArray();
                Iterator iterator = habitatList.iterator();
                while (iterator.hasNext()) {
                    OwnedHabitat home = (OwnedHabitat) iterator.next();
                    SparseIntArray input = home.getRemoteUnitGroups().collectHomeUnits(habitatId);
                    ArrayUtils.accumulate(input, outboundDefenders);
                }
            }
            return outboundDefenders;
        }

        @Override
        public int getTitleRes() {
            // Outbound defenders use the same icon as defending troops.
            return DrawableIds.defendingTroopsIcon;
        }

        @Override
        public int getDescriptionRes() {
            return StringIds.outboundDefendingTroops;
        }
    };

    public abstract int getTitleRes();

    public abstract int getDescriptionRes();

    public abstract SparseIntArray getTroops(HabitatCollection habitatList,
                                             OwnedHabitat habitat,
                                             int habitatId);
}
