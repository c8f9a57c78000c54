/*
 * Builds the list rows for the troop groups tied to one habitat and keeps, per group key, the unit
 * counts that the troop swap panel works with. buildItems resolves the habitat from habitatId and
 * asks the troop type for its unit groups. For each group it refreshes unitCounts, then adds a
 * header plus rows that addUnitItems chooses by battle type. unitCounts outlives each build and is
 * read later by getUnitCost, hasUnits, getTotalUnitCount and callers of getUnitCounts.
 * setTroopType must run before buildItems, and habitatId should be set first since it drives both
 * the group lookup and the row choices.
 */
package com.dorrefen.bk.ui.castle.unit;

import android.util.Pair;
import android.util.SparseIntArray;

import app.support.GameSession;
import com.dorrefen.bk.R;
import com.dorrefen.bk.model.ActiveWorld;
import com.dorrefen.bk.model.BattleType;
import com.dorrefen.bk.model.server.GameResource;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.model.habitat.HabitatCollection2;
import com.dorrefen.bk.model.habitat.HabitatUnits;
import com.dorrefen.bk.model.habitat.HabitatUnitsList;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.habitat.Transit;
import com.dorrefen.bk.model.server.Unit;
import com.dorrefen.bk.ui.common.list.ItemBuilder;
import com.dorrefen.bk.ui.common.list.ListDataSource;
import com.dorrefen.bk.ui.common.list.ListItem;
import com.dorrefen.bk.ui.common.list.SectionItem;
import com.dorrefen.bk.ui.view.CellView;
import com.dorrefen.bk.ui.view.basic.BasicCellView;
import com.dorrefen.bk.util.collections.ArrayUtils;
import app.errors.DateFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HabitatUnitDataSource extends ListDataSource {
    /**
     * Keyed by HabitatUnits.getKey(); buildItems adds or replaces entries but never removes them,
     * so a group missing from a later build keeps its last counts.
     */
    final private Map<String, SparseIntArray> unitCounts = new HashMap<String, SparseIntArray>();
    /**
     * Zero until setHabitatId runs; an id not among the player's habitats makes getHabitat fall
     * back to the current habitat.
     */
    private int habitatId = 0;
    private UnitStationedDataSource.TroopType troopType;

    public void setTroopType(UnitStationedDataSource.TroopType troopType) {
        this.troopType = troopType;
    }

    public void setHabitatId(int habitatId) {
        this.habitatId = habitatId;
    }

    public void buildItems(GameSession context) {
        HabitatUnitsList unitsList = getUnitsList(context, getHabitat(context.activeWorld));
        String labelRecall = context.getString(troopType.getLabelResource());
        // items is replaced, not appended to, on every build.
        items = new ArrayList<ListItem>(unitsList.size());

        for (HabitatUnits units : unitsList) {
            // Update unit counts for troop swap panel
            if (!unitCounts.containsKey(units.getKey())) {
                unitCounts.put(units.getKey(), ArrayUtils.copy(units.getUnitCounts()));
            } else {
                // Here oldUnits is the group's current count from the model and newUnits the one
                // stored by an earlier build.
                SparseIntArray oldUnits = units.getUnitCounts();
                SparseIntArray newUnits = unitCounts.get(units.getKey());
                SparseIntArray combinedUnits = new SparseIntArray(oldUnits.size());

                // Each stored count is capped at what the group now holds, and only unit ids
                // present in the model survive: stored {7:5} with current {7:3, 9:4} becomes {7:3,
                // 9:0}, while a stored 2 against a current 3 stays 2.
                for (int i = 0; i < oldUnits.size(); i++) {
                    int unitId = oldUnits.keyAt(i);
                    int unitAmount = oldUnits.valueAt(i);
                    // Stored values are matched by unit id. A unit id missing from the stored
                    // array counts as 0, so a new unit type starts at 0.
                    combinedUnits.put(unitId, Math.min(newUnits.get(unitId, 0), unitAmount));
                }

                unitCounts.put(units.getKey(), combinedUnits);
            }

            items.add(SectionItem.header(labelRecall));
            // The current habitat, not the one resolved from habitatId, is what addUnitItems
            // compares against.
            Habitat sourceHabitat = context.activeWorld.getCurrentHabitat();
            addUnitItems(items, context, units, sourceHabitat);
        }
    }

    private Habitat getHabitat(ActiveWorld activeWorld) {
        Habitat habitat = activeWorld.player.getHabitats().findHabitat(habitatId);
        return habitat == null ? activeWorld.getCurrentHabitat() : habitat;
    }

    /**
     * Appends to the given list, while addActionButton and addHelpItems append to the items field;
     * the rows land together only because buildItems passes that field.
     */
    private void addUnitItems(List<ListItem> items, GameSession context, HabitatUnits habitatUnits, Habitat currentHabitat) {
        ActiveWorld activeWorld = context.activeWorld;
        BattleType battleType = habitatUnits.getBattleType();
        PublicHabitat battleHabitat = habitatUnits.getSourceHabitat();
        HabitatCollection2 supportedHabitats = activeWorld.player.getHabitats();
        int habitatState;

        // Defenders and the HABITAT battle type get RETURN_DEFENSE, attackers from a valid habitat
        // of the player's get RETURN_ATTACKER, and all other attackers get UNDEFINED.
        if (battleType.equals(BattleType.ATTACKER)) {
            // attackers coming from one of the player's own habitats can return
            if (battleHabitat.isValid() && supportedHabitats.contains(battleHabitat)) {
                habitatState = Transit.Type.RETURN_ATTACKER.id;
            } else {
                habitatState = Transit.Type.UNDEFINED.id;
            }
        } else {
            habitatState = Transit.Type.RETURN_DEFENSE.id;
        }

        // Layout 0 is the HABITAT battle type whatever its state, 1 is an attacker with UNDEFINED
        // state, and 2 covers returnable attackers and every other type.
        int layout = battleType.equals(BattleType.HABITAT) ? 0 : (habitatState == Transit.Type.UNDEFINED.id) ? 1 : 2;

        switch (layout) {
            case 0:
                // A group with no counts adds no rows in this layout, leaving only the header from
                // buildItems.
                if (habitatUnits.getUnitCounts() != null && habitatUnits.getUnitCounts().size() > 0) {
                    PublicHabitat targetHabitat = habitatUnits.getSourceHabitat();

                    // When the viewed habitat is the group's source, the row shows the other side,
                    // the group's habitat, instead.
                    if (habitatId == targetHabitat.getId2())
                        targetHabitat = habitatUnits.getHabitat();

                    if (targetHabitat.isValid())
                        items.add(ItemBuilder.create(CellView.class, targetHabitat).type(0).build());

                    for (int unitId : habitatUnits.getUnitIds()) {
                        items.add(ItemBuilder.create(CellView.class, Pair.create(habitatUnits, unitId)).type(1).build());
                    }
                }
                break;
            case 1:

                //the habitat that is attacking
                items.add(ItemBuilder.create(CellView.class, battleHabitat).type(0).build());

                //add all units of an attacker and a supporter
                for (int unitId : habitatUnits.getUnitIds()) {
                    items.add(ItemBuilder.create(CellView.class, Pair.create(habitatUnits, unitId)).type(1).build());
                }

                if (habitatUnits.getHabitat().getNextBattleDate() != null) {
                    items.add(SectionItem.footer(context.getString(
                            R.string.next_battle_xs,
                            DateFormatter.formatDate(context, habitatUnits.getHabitat().getNextBattleDate())
                    )));
                }

                // CALL_FOR_HELP here, against PLAN_ATTACK in layout 2; addHelpItems may add
                // nothing.
                addHelpItems(context, habitatUnits, SeekingForHelp.CALL_FOR_HELP);

                break;
            case 2:

                // addActionButton already appends the habitat row and returns the recall or
                // send-back title that the type 3 row carries.
                int title = addActionButton(context, habitatUnits, troopType);
                for (int unitId : habitatUnits.getUnitIds()) {
                    items.add(ItemBuilder.create(BasicCellView.class, Pair.create(habitatUnits, unitId)).type(2).build());
                }

                // no support or recall for the active habitat unless it is one of the player's own
                boolean showSupportAndRecall = !(currentHabitat.getId() == activeWorld.getCurrentHabitat().getId()
                        && !supportedHabitats.contains(currentHabitat));

                // only allow moving units if your in attack mode and he sends units
                // to an habitat that is not yours
                boolean attackMode = (battleType.equals(BattleType.ATTACKER) && habitatUnits.getHabitat().getId2() != currentHabitat.getId());

                // Since buildItems passes the current habitat as currentHabitat,
                // showSupportAndRecall reduces to whether the player's collection contains it;
                // when it holds, every non-attacking group and any attacker in attackMode get
                // these rows.
                if (showSupportAndRecall && (!battleType.equals(BattleType.ATTACKER) || attackMode)) {
                    // The transfer rows need the group's source among the player's habitats;
                    // without it only the type 3 row is added.
                    Habitat home = supportedHabitats.findHabitat(habitatUnits.getSourceHabitat().getId2());
                    if (home != null) {
                        UnitTransferModel model = new UnitTransferModel(habitatUnits.getKey(), home, habitatUnits.getHabitat());
                        items.add(ItemBuilder.create(CellView.class, model).type(6).build());
                        items.add(ItemBuilder.create(CellView.class, model).type(7).id(Long.MAX_VALUE).build());
                    }
                    items.add(ItemBuilder.create(CellView.class, new AnimationEndListener(habitatState, troopType, habitatUnits, title)).type(3).build());
                }
                if (habitatUnits.getHabitat().getNextBattleDate() != null) {
                    items.add(SectionItem.footer(context.getString(
                            R.string.next_battle_xs,
                            DateFormatter.formatDate(context, habitatUnits.getHabitat().getNextBattleDate())
                    )));
                }

                //check if a this habitat can be conquered
                int points = activeWorld.player.getConquestPointDictionary().get(habitatUnits.getHabitat().getId2());
                // Points are looked up by the group's habitat id and zero or less adds no conquest
                // section; the resource used is the second-to-last entry, so the resource list
                // must hold at least two.
                if (points > 0) {
                    //get the conquest point registered resource
                    GameResource resource = activeWorld.gameModel.resources.get(activeWorld.gameModel.resources.size() - 2);
                    Pair<GameResource, Integer> pairContainer = Pair.create(resource, points);
                    items.add(SectionItem.header(context.getString(context.getConquestPointsTitle())));
                    items.add(ItemBuilder.create(CellView.class, pairContainer).enabled(false).type(4).build());
                }

                if (battleType.equals(BattleType.ATTACKER)) {
                    addHelpItems(context, habitatUnits, SeekingForHelp.PLAN_ATTACK);
                }
                break;
            default:
                break;
        }
    }

    public long getUnitCost(GameSession context, UnitTransferModel model) {
        // Uses the counts stored by buildItems under the model's key, so a build must have seen
        // that group; the time follows the slowest unit among them and is 0 when no slowest unit
        // is found.
        SparseIntArray unitCounts = this.unitCounts.get(model.key);

        Unit unit = context.activeWorld.gameModel.units.getSlowestUnit(unitCounts);
        return unit != null ? unit.calculateTravelTime(context, model.source, model.target) : 0;
    }

    public boolean hasUnits(HabitatUnits unitCounts) {
        // True when the stored counts for the group's key add up to more than zero, whatever the
        // model holds now.
        return ArrayUtils.sum(this.unitCounts.get(unitCounts.getKey())) > 0;
    }

    private void addHelpItems(GameSession context, HabitatUnits units, SeekingForHelp action) {
        // Adds nothing unless help requests are enabled in the world configuration and the player
        // is in an alliance.
        if (context.activeWorld.configuration.helpRequestsEnabled && context.activeWorld.player.hasAlliance()) {
            int[] launchedHabitats = context.activeWorld.player.getAlliance().getHelpRequestHabitatIds();
            // A null id array counts as no request; a habitat already in it gets a disabled button
            // and an explanatory footer.
            boolean calledForHelp = launchedHabitats != null && ArrayUtils.contains(launchedHabitats, units.getHabitat().getId2());
            items.add(SectionItem.separator());
            items.add(ItemBuilder.create(CellView.class, new HelpRequestModel(units.getHabitat().getId2(), calledForHelp, action)).type(5).enabled(!calledForHelp).build());
            if (calledForHelp) {
                items.add(SectionItem.footer(context.getString(R.string.you_have_already_sought_help_for_this_attack)));
            }
        }
    }

    private int addActionButton(GameSession context, HabitatUnits units, UnitStationedDataSource.TroopType type) {
        // DEFENDING_TROOPS starts with the send-back title and every other type with recall.
        int title = type == UnitStationedDataSource.TroopType.DEFENDING_TROOPS ? R.string.title_button_send_back : R.string.recall_troops;
        ActiveWorld activeWorld = context.activeWorld;

        PublicHabitat sourceHabitat = units.getSourceHabitat();
        PublicHabitat targetHabitat = units.getHabitat();
        Habitat activeHabitat = activeWorld.getCurrentHabitat();
        // Shows the group's source unless the viewed habitat is the source, in which case it shows
        // the group's habitat.
        PublicHabitat habitat = habitatId != sourceHabitat.getId2() ? sourceHabitat : targetHabitat;

        // When the viewed habitat is the group's target and the active habitat has troops at the
        // source, the title switches to recall and the row shows the target.
        if (targetHabitat.getId2() == habitatId && activeHabitat.hasTroopsAt(sourceHabitat)) {
            title = R.string.recall_troops;
            habitat = targetHabitat;
        }

        if (habitat.isValid()) {
            items.add(ItemBuilder.create(CellView.class, habitat).type(0).build());
        }
        return title;
    }

    private HabitatUnitsList getUnitsList(GameSession context, Habitat habitat) {
        // The stationed branch runs when the resolved habitat has habitatId as its id; otherwise,
        // as after getHabitat falls back to the current habitat, groups are gathered across all
        // the player's habitats.
        return habitat.getId() == habitatId ? troopType.getStationedUnits(habitat, habitatId)
                : troopType.getHabitatsUnits(context.activeWorld.player.getHabitats(), habitatId);

    }

    public Map<String, SparseIntArray> getUnitCounts() {
        // Returns the live map, not a copy, so changes by a caller reach getUnitCost, hasUnits and
        // getTotalUnitCount.
        return unitCounts;
    }

    /**
     * Get total unit count
     *
     * @return total unit count
     */
    public int getTotalUnitCount() {
        // Sums every stored group, including ones absent from the latest build: {"a":{1:3, 2:4},
        // "b":{1:1}} gives 8.
        int unitCount = 0;

        for (SparseIntArray amounts : unitCounts.values()) {
            for (int i = 0; i < amounts.size(); i++) {
                unitCount += amounts.valueAt(i);
            }
        }

        return unitCount;
    }

    /**
     * The action travels inside HelpRequestModel; each constant supplies its button label.
     */
    public enum SeekingForHelp {
        PLAN_ATTACK {
            @Override
            public int getLabelResource() {
                return R.string.plan_attack;
            }
        },
        CALL_FOR_HELP {
            @Override
            public int getLabelResource() {
                return R.string.call_help;
            }
        };

        public abstract int getLabelResource();
    }
}
