/*
 * Lists a given set of unit counts under a label for one troop category, and defines that
 * category's behavior for the other troop screens. buildItems reads the counts given to
 * setUnitCounts and the type given to setTroopType, so both must be set first; it maps each unit
 * id to its model unit and adds one row per unit. TroopType gives each category its labels and the
 * unit groups to list at one habitat or across the player's habitats. It also decides whether a
 * recall is offered, makes the network call that performs it and supplies the counts to show.
 * HabitatUnitDataSource draws its label and groups from it.
 */
package com.dorrefen.bk.ui.castle.unit;

import android.util.Pair;
import android.util.SparseIntArray;

import app.support.GameSession;
import com.dorrefen.bk.R;
import com.dorrefen.bk.model.ActiveWorld;
import com.dorrefen.bk.model.BattleType;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.server.Unit;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.model.habitat.HabitatCollection2;
import com.dorrefen.bk.model.habitat.HabitatUnitsList;
import com.dorrefen.bk.ui.common.list.ItemBuilder;
import com.dorrefen.bk.ui.common.list.ListDataSource;
import com.dorrefen.bk.ui.common.list.SectionItem;
import com.dorrefen.bk.ui.view.CellView;
import com.dorrefen.bk.util.collections.ArrayUtils;
import app.errors.DateFormatter;
import com.dorrefen.bk.engine.net.NetworkException;

import java.util.ArrayList;
import java.util.Set;

public class UnitStationedDataSource extends ListDataSource {
    protected SparseIntArray unitCounts;
    protected TroopType troopType;

    public void buildItems(GameSession context) {
        items = new ArrayList<>();
        int size = this.unitCounts.size();
        // An empty count array leaves items empty, with no header or separator.
        if (size > 0) {
            ActiveWorld activeWorld = context.activeWorld;
            items.add(SectionItem.header(context.getString(troopType.getLabelResource())));
            int unitCount;
            int unitId;
            for (int i = 0; i < this.unitCounts.size(); i++) {
                unitId = this.unitCounts.keyAt(i);
                unitCount = this.unitCounts.valueAt(i);
                // Each id is resolved through the game model's unit list and paired with its count
                // for a type 2 row.
                Unit unit = (Unit) context.activeWorld.gameModel.units.findById(unitId);

                items.add(ItemBuilder.create(CellView.class, Pair.create(unit, unitCount)).type(2).build());
            }
            // Only attacking troops show the current habitat's next battle date, and here it is a
            // header rather than a footer.
            if (TroopType.ATTACKING_TROOPS.equals(troopType) && activeWorld.getCurrentHabitat().getNextBattleDate() != null) {
                items.add(SectionItem.header(context.getString(
                        R.string.next_battle_xs,
                        DateFormatter.formatDate(context, activeWorld.getCurrentHabitat().getNextBattleDate())
                )));
            }
            items.add(SectionItem.separator());
        }
    }
    public void setUnitCounts(SparseIntArray unitCounts) {
        this.unitCounts = unitCounts;
    }

    public void setTroopType(TroopType troopType) {
        this.troopType = troopType;
    }

    public enum TroopType {
        ATTACKING_TROOPS {
            @Override
            public int getLabelResource() {
                return R.string.offending_troops;
            }

            @Override
            public int getRecallLabelResource() {
                return R.string.recall_troops;
            }

            // Foreign units at the habitat filtered as attacking with the flag true;
            // getHabitatsUnits below uses the same filter with false across every habitat and
            // unions the results.
            @Override
            public HabitatUnitsList getStationedUnits(Habitat habitat, int allianceId) {
                return habitat.getForeignUnits().filterAttacking(allianceId, true);
            }

            @Override
            public HabitatUnitsList getHabitatsUnits(HabitatCollection2 habitats, int playerId) {
                HabitatUnitsList unionList = new HabitatUnitsList();

                for (Habitat h : habitats.getHabitatArray())
                    unionList.addAll(h.getForeignUnits().filterAttacking(playerId, false));

                return unionList;
            }

            // Attacking troops never offer a recall: canRecall is false, recall does nothing and
            // getUnitCounts returns null.
            @Override
            public boolean canRecall(boolean hasUnits, int playerId, HabitatCollection2 habitats, Habitat activeHabitat) {
                return false;
            }

            @Override
            public void recall(ActiveWorld activeWorld, int playerId, int alliedHabitat, Set<Integer> units) {
            }

            @Override
            public SparseIntArray getUnitCounts(HabitatCollection2 habitats, Habitat activeHabitat, int playerId) {
                return null;
            }
        },
        DEFENDING_TROOPS {
            @Override
            public int getLabelResource() {
                return R.string.defending_troops;
            }

            @Override
            public int getRecallLabelResource() {
                return R.string.title_button_send_back;
            }

            @Override
            public HabitatUnitsList getStationedUnits(Habitat habitat, int allianceId) {
                return habitat.getForeignUnits().filterDefending(allianceId, true);
            }

            @Override
            public HabitatUnitsList getHabitatsUnits(HabitatCollection2 habitats, int playerId) {
                // Defenders have no cross-habitat groups, so the list is empty.
                return new HabitatUnitsList(0);
            }

            @Override
            public boolean canRecall(boolean hasUnits, int playerId, HabitatCollection2 habitats, Habitat activeHabitat) {
                HabitatUnitsList units = habitats.getDefendingUnits(playerId);

                // Recall needs units, at least one defending group, and not a lone group of the
                // HABITAT battle type; two groups pass even if one is HABITAT.
                return hasUnits && units.size() > 0 && !(units.size() == 1 && units.get(0).getBattleType().equals(BattleType.HABITAT));
            }

            @Override
            public void recall(ActiveWorld activeWorld, int playerId, int alliedHabitat, Set<Integer> units) throws NetworkException {
                activeWorld.sendBackUnits(alliedHabitat, units);
            }

            @Override
            public SparseIntArray getUnitCounts(HabitatCollection2 habitats, Habitat activeHabitat, int playerId) {
                return habitats.getDefendingUnits(playerId).getUnitCountsFor(playerId);
            }
        },
        OUTBOUND_ATTACKING_TROOPS {
            @Override
            public int getLabelResource() {
                return R.string.outbound_attacking_troops;
            }

            @Override
            public int getRecallLabelResource() {
                return R.string.recall_troops;
            }

            @Override
            public HabitatUnitsList getStationedUnits(Habitat habitat, int allianceId) {
                return habitat.getOutboundUnits().filterAttacking(allianceId, true);
            }

            @Override
            public HabitatUnitsList getHabitatsUnits(HabitatCollection2 habitats, int playerId) {
                return habitats.getOutboundAttackingUnits(playerId);

            }

            @Override
            public boolean canRecall(boolean hasUnits, int playerId, HabitatCollection2 habitats, Habitat activeHabitat) {
                HabitatUnitsList habitatsUnits = activeHabitat.getOutboundUnits();
                HabitatUnitsList outboundAttacking = habitats.getOutboundAttackingUnits(playerId);

                // By Java precedence this is (hasUnits and attacking outbound units at the active
                // habitat) or any outbound attackers across the player's habitats, so the second
                // test alone enables recall even when hasUnits is false.
                return hasUnits && habitatsUnits.filterAttacking(playerId, true).size() > 0 || outboundAttacking.size() > 0;
            }

            @Override
            public void recall(ActiveWorld activeWorld, int playerId, int alliedHabitat, Set<Integer> units) throws NetworkException {
                HabitatCollection2 habitats = activeWorld.player.getHabitats();
                // An alliedHabitat outside the player's collection goes through recallUnits; one
                // of the player's own goes through recallAttackers with playerId instead.
                if (!habitats.hasHabitat(alliedHabitat)) {
                    activeWorld.recallUnits(alliedHabitat, units);
                } else {
                    activeWorld.recallAttackers(playerId, units);
                }
            }

            @Override
            public SparseIntArray getUnitCounts(HabitatCollection2 habitats, Habitat activeHabitat, int playerId) {
                // isOwn holds when findHabitat finds playerId in the collection; then counts come
                // from the active habitat's outbound attackers, else from outbound attackers
                // across all habitats.
                boolean isOwn = habitats.findHabitat(playerId) != null;
                HabitatUnitsList units = activeHabitat.getOutboundUnits();
                HabitatUnitsList list = isOwn ? units.filterAttacking(playerId, true) : habitats.getOutboundAttackingUnits(playerId);

                return list.getUnitCounts();
            }
        },
        OUTBOUND_DEFENDING_TROOPS {
            @Override
            public int getLabelResource() {
                return R.string.outbound_defending_troops;
            }

            @Override
            public int getRecallLabelResource() {
                return R.string.recall_troops;
            }


            @Override
            public HabitatUnitsList getStationedUnits(Habitat habitat, int allianceId) {
                return habitat.getOutboundUnits().filterDefending(allianceId, true);
            }

            @Override
            public HabitatUnitsList getHabitatsUnits(HabitatCollection2 habitats, int playerId) {
                return habitats.getOutboundDefendingUnits(playerId);
            }

            @Override
            public boolean canRecall(boolean hasUnits, int playerId, HabitatCollection2 habitats, Habitat activeHabitat) {
                HabitatUnitsList outboundList = habitats.getOutboundDefendingUnits(playerId);
                HabitatUnitsList units = activeHabitat.getOutboundUnits();

                // Precedence makes this (outbound defenders anywhere) or (hasUnits and outbound
                // defenders at the active habitat), so the first test alone enables recall.
                return outboundList.size() > 0 || hasUnits && units.filterDefending(playerId, true).size() > 0;
            }

            @Override
            public void recall(ActiveWorld activeWorld, int playerId, int alliedHabitat, Set<Integer> units) throws NetworkException {
                // Equal ids take recallAllDefenders; any other alliedHabitat takes recallUnits.
                if (alliedHabitat == playerId) {
                    activeWorld.recallAllDefenders(alliedHabitat, units);
                } else {
                    activeWorld.recallUnits(alliedHabitat, units);
                }
            }

            @Override
            public SparseIntArray getUnitCounts(HabitatCollection2 habitats, Habitat activeHabitat, int playerId) {
                SparseIntArray unitCount;

                // When the active habitat's id matches playerId its own outbound defending counts
                // are used; otherwise each habitat's outbound counts for playerId are folded into
                // a fresh array through ArrayUtils.accumulate.
                if (activeHabitat.getId() == playerId) {
                    unitCount = activeHabitat.getOutboundUnits().getDefendingUnitCounts();
                } else {
                    unitCount = new SparseIntArray();

                    for (Habitat h : habitats) {
                        ArrayUtils.accumulate(h.getOutboundUnits().getUnitCountsFor(playerId), unitCount);
                    }
                }

                return unitCount;
            }
        };

        /**
         * Returns OUTBOUND_DEFENDING_TROOPS if the habitat is not one of the player's own, else DEFENDING_TROOPS.
         *
         * @return one of the TroopType instances.
         */
        public static TroopType resolve(Player player1, int player2) {
            // player2 is searched for with findHabitat in player1's habitat collection.
            return player1.getHabitats().findHabitat(player2) == null ?
                    OUTBOUND_DEFENDING_TROOPS : DEFENDING_TROOPS;
        }

        /**
         * Groups stationed at or sent out from the given habitat, depending on the constant;
         * HabitatUnitDataSource uses it when the viewed habitat resolves to its own id.
         */
        public abstract HabitatUnitsList getStationedUnits(Habitat habitat, int allianceId);

        /**
         * Groups gathered across the player's habitats; HabitatUnitDataSource uses it when the
         * viewed id is not the resolved habitat's.
         */
        public abstract HabitatUnitsList getHabitatsUnits(HabitatCollection2 habitats, int playerId);

        /**
         * Performs the recall over the network and may throw NetworkException; ATTACKING_TROOPS
         * overrides it with an empty body.
         */
        public abstract void recall(ActiveWorld activeWorld, int playerId, int alliedHabitat, Set<Integer> units) throws NetworkException;

        /**
         * hasUnits is a caller-supplied flag that each constant combines differently with its own
         * checks.
         */
        public abstract boolean canRecall(boolean hasUnits, int playerId, HabitatCollection2 habitats, Habitat activeHabitat);


        abstract public int getLabelResource();
        abstract public int getRecallLabelResource();

        /**
         * May return null, as ATTACKING_TROOPS does.
         */
        public abstract SparseIntArray getUnitCounts(HabitatCollection2 habitats, Habitat activeHabitat, int playerId);
    }
}
