/*
 * Builds the rows of a list section that describes one building: its upgrade action, its missions,
 * the knowledge it researches, its requirements, its costs, the knowledge it needs, extra values
 * and a finish time. The two factories set up the section. The constructor gathers the source
 * data, and buildItems turns that data into an ordered list of row objects. The Section callbacks
 * (bindCell, cellClass, getItem, isItemSelectable and selection) look up a row by its position and
 * pass the work to it. Several rows find their place by counting the rows before them, so the
 * order set in buildItems is shared state that those rows depend on.
 */
package com.dorrefen.bk.ui.game.castle.building.allupgrades;

import android.content.Context;
import android.util.Pair;

import app.callback2.Action;
import app.callback2.ResultCallback;
import app.model.collections.MissionList;
import app.model.collections.ModifierList;
import app.model.collections.SortedObjectList;
import app.section.Section;
import app.support.DrawableIds;
import app.support.StringIds;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.AbstractUpgradableBuildingModelObject;
import com.dorrefen.bk.model.BuildingUpgradeModel;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.HabitatBuilding;
import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.habitat.AbstractUpgradeableModelObject;
import com.dorrefen.bk.model.habitat.MissionListBase;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.server.AllianceBuilding;
import com.dorrefen.bk.model.server.Benefit;
import com.dorrefen.bk.model.server.Building;
import com.dorrefen.bk.model.server.DefaultValues;
import com.dorrefen.bk.model.server.Knowledge;
import com.dorrefen.bk.model.server.Mission;
import com.dorrefen.bk.model.server.Modifier;
import com.dorrefen.bk.model.server.RegionBuilding;
import com.dorrefen.bk.ui.viewholder.cells.BaseCell;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;
import com.dorrefen.bk.util.collections.ArrayUtils;
import com.dorrefen.bk.view.BkValuesView;
import com.dorrefen.common.model.BkDeviceDate;

import game.text.StringUtils;

import kotlin.Triple;

import ui.cells.InfoCell;
import ui.cells.ResourceCell;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class RequirementsSection extends Section {
    /**
     * Holds the building's dependencies followed by its upgrades. The whole list is shown in a
     * single info row, which reads this same list through getRequirements.
     */
    private final List requirements;
    /**
     * The rows in display order. Every position the Section framework passes in is an index into
     * this list.
     */
    private final List items;
    private final ResourceManager resolver;
    private final DefaultValues defaultValues;
    /**
     * The game state's modifiers. KnowledgeItem uses them to pick the best modifier to describe a
     * knowledge.
     */
    private final ModifierList knowledgeLookup;
    /**
     * Empty when no habitat is given, so sections built with create never get mission rows.
     */
    private final MissionList missionList;
    private final OwnedHabitat habitat;
    private final HabitatBuilding buildingInfo;
    private final MissionListBase habitatInfo;
    private final BuildingUpgradeModel planet;
    private final List knowledgeList;
    private final Player2 allianceInfo;
    /**
     * Knowledge that the habitat requires for this building. It is empty without a habitat and
     * only turns into rows at building level 2 or 3.
     */
    private final SortedObjectList enabledKnowledge;
    /**
     * Knowledge from the game state whose primary key is listed in the building's
     * knowledgeFactoryArray, kept in sorted order.
     */
    private final SortedObjectList knowledgeRequirements;
    /**
     * Called with a knowledge id when a knowledge row or a required-knowledge row is selected. It
     * is null for sections built with create.
     */
    private final ResultCallback onEnable;
    /**
     * Called with a mission id when a mission row is selected. It is null for sections built with
     * create.
     */
    private final ResultCallback onDisable;
    /**
     * Receives the building object when the request-upgrade button is pressed. That button only
     * gets an action while this is non-null.
     */
    private final ResultCallback onUpgrade;
    /**
     * Receives the upgrade model when the free-finish, start-upgrade or speed-up button is
     * pressed.
     */
    private final ResultCallback onCancel;

    /**
     * Private, so instances only come from create or createForHabitat. Those factories have
     * already checked that buildingInfo and its building object are non-null.
     */
    private RequirementsSection(Player2 allianceInfo, OwnedHabitat habitat, HabitatBuilding buildingInfo, MissionListBase habitatInfo, BuildingUpgradeModel planet, List knowledgeList, ResultCallback onEnable, ResultCallback onDisable, ResultCallback onUpgrade, ResultCallback onCancel) {
        this.requirements = (List)(new ArrayList());
        this.items = (List)(new LinkedList());
        this.resolver = ResourceManager.getInstance();
        this.defaultValues = GameSession2.getInstance().getDefaultValues();
        this.habitat = habitat;
        this.buildingInfo = buildingInfo;
        this.habitatInfo = habitatInfo;
        this.planet = planet;
        this.knowledgeList = knowledgeList;
        this.allianceInfo = allianceInfo;
        this.onUpgrade = onUpgrade;
        this.onCancel = onCancel;
        this.knowledgeLookup = (GameSession2.getInstance().getGameState()).modifiers;
        Building building = buildingInfo.getBuilding();
        // A null habitat gives an empty list, so buildItems adds no mission rows.
        this.missionList = habitat != null ? habitat.getBuildingMissions(building) : new MissionList(0);
        this.enabledKnowledge = habitat != null ? habitat.getRequiredKnowledge(building) : new SortedObjectList(0);
        this.requirements.clear();
        // A null dependency or upgrade list is skipped, so requirements may stay empty, and then
        // no requirement row is added.
        List dependencies = buildingInfo.getDependencies();
        if (dependencies != null) {
            this.requirements.addAll(dependencies);
        }

        List upgrades = buildingInfo.getUpgrades();
        if (upgrades != null) {
            this.requirements.addAll(upgrades);
        }

        this.knowledgeRequirements = new SortedObjectList();
        // knowledge researched in this building
        for (Knowledge knowledge : (Iterable<Knowledge>) GameSession2.getInstance().getGameState().knowledge) {
            // When the building is null nothing matches, and the section shows no
            // researched-knowledge rows.
            if (building != null && ArrayUtils.contains(building.knowledgeFactoryArray, knowledge.primaryKey)) {
                this.knowledgeRequirements.insertSorted(knowledge);
            }
        }

        this.onEnable = onEnable;
        this.onDisable = onDisable;
        // Must run after every field is assigned, because the rows are built from those fields and
        // read them through the section.
        this.buildItems();
        // Selecting a row passes its position to that row's onSelected. Mission and knowledge rows
        // use this to fire their callbacks.
        this.setSelectionListener(position -> this.refreshItem(position));
    }

    /**
     * Appends rows in a fixed order. Example: 2 missions, 1 researched knowledge, non-empty
     * requirements, level 2, no required knowledge, no value list and a planet give: 0 upgrade,
     * 1–2 missions, 3 knowledge, 4 requirement list, 5 cost header, 6 costs, 7 finish time.
     * MissionItem and KnowledgeItem compute divider flags from these positions, so reordering rows
     * changes their layout.
     */
    private void buildItems() {
        this.items.add(new BuildingUpgradeItem(this));
        Iterator iterator;
        if (!this.missionList.isEmpty()) {
            iterator = ((Iterable)this.missionList).iterator();

            while(iterator.hasNext()) {
                Mission mission = (Mission)iterator.next();
                RequirementsSection.MissionItem missionItem = new RequirementsSection.MissionItem(mission, this);
                this.items.add(missionItem);
            }
        }

        if (!this.knowledgeRequirements.isEmpty()) {
            iterator = ((Iterable)this.knowledgeRequirements).iterator();

            while(iterator.hasNext()) {
                Knowledge knowledge = (Knowledge)iterator.next();
                RequirementsSection.KnowledgeItem knowledgeItem = new RequirementsSection.KnowledgeItem(knowledge, this);
                this.items.add(knowledgeItem);
            }
        }

        if (!this.requirements.isEmpty()) {
            this.items.add(new RequirementsSection.RequirementListItem(this));
        }

        // The cost header, the cost values and the required-knowledge rows appear only when the
        // level is 2 or 3.
        int level = this.buildingInfo.getLevel();
        if (3 == level || 2 == level) {
            this.items.add(new RequirementsSection.HeaderItem());
            this.items.add(new RequirementsSection.ValuesItem(this.buildingInfo));
        }

        if (!this.enabledKnowledge.isEmpty() && (3 == level || 2 == level)) {
            iterator = ((Iterable)this.enabledKnowledge).iterator();

            while(iterator.hasNext()) {
                Knowledge knowledge = (Knowledge)iterator.next();
                RequirementsSection.KnowledgeRequirementItem requirementItem = new RequirementsSection.KnowledgeRequirementItem(this.habitat, knowledge, this.onEnable);
                this.items.add(requirementItem);
            }
        }

        // Only create passes a value list. createForHabitat passes null, so its sections never get
        // this row.
        if (this.knowledgeList != null && !this.knowledgeList.isEmpty()) {
            this.items.add(new RequirementsSection.ValuesListItem(this.knowledgeList));
        }

        // Without an upgrade model there is no finish time row, and the upgrade buttons that
        // depend on the model are not offered.
        if (this.planet != null) {
            this.items.add(new RequirementsSection.FinishTimeItem(this.buildingInfo, this.planet));
        }

    }

    @Override
    public void bindCell(ICell cell, int position, Context context) {
        ((BaseCell)cell).setContentVisible(position < this.itemCount2() - 1, true);
        RequirementsSection.SectionItem item = (RequirementsSection.SectionItem)this.items.get(position);
        item.bindCell(cell, context, position);
        // the finish time row is selected as soon as it is shown
        if (item.getViewType() == 9) {
            this.selectItem(position);
        }

    }

    /**
     * These static accessors let the nested row classes read the section's private state through
     * the section reference they hold.
     */
    static HabitatBuilding getBuildingInfo(RequirementsSection section) {
        return section.buildingInfo;
    }

    static BuildingUpgradeModel getPlanet(RequirementsSection section) {
        return section.planet;
    }

    static MissionListBase getHabitatInfo(RequirementsSection section) {
        return section.habitatInfo;
    }

    static DefaultValues getDefaultValues(RequirementsSection section) {
        return section.defaultValues;
    }

    static ResultCallback getOnEnable(RequirementsSection section) {
        return section.onEnable;
    }

    static SortedObjectList getKnowledgeRequirements(RequirementsSection section) {
        return section.knowledgeRequirements;
    }

    static ResultCallback getOnDisable(RequirementsSection section) {
        return section.onDisable;
    }

    static MissionList getMissionList(RequirementsSection section) {
        return section.missionList;
    }

    static ModifierList getKnowledgeLookup(RequirementsSection section) {
        return section.knowledgeLookup;
    }

    static Player2 getAllianceInfo(RequirementsSection section) {
        return section.allianceInfo;
    }

    static ResourceManager getResolver(RequirementsSection section) {
        return section.resolver;
    }

    static ResultCallback getOnCancel(RequirementsSection section) {
        return section.onCancel;
    }

    static ResultCallback getOnUpgrade(RequirementsSection section) {
        return section.onUpgrade;
    }

    static List getRequirements(RequirementsSection section) {
        return section.requirements;
    }

    /**
     * Returns null when buildingInfo or its building object is missing, so callers must handle
     * null. Without a habitat this section has no mission rows, no required-knowledge rows and no
     * enable or disable callbacks.
     */
    public static RequirementsSection create(Player2 info, HabitatBuilding buildingInfo, MissionListBase habitatInfo, BuildingUpgradeModel planet, List knowledgeList, ResultCallback onUpgrade, ResultCallback onCancel) {
        return buildingInfo != null && buildingInfo.getBuildingObject() != null ? new RequirementsSection(info, (OwnedHabitat)null, buildingInfo, habitatInfo, planet, knowledgeList, (ResultCallback)null, (ResultCallback)null, onUpgrade, onCancel) : null;
    }

    /**
     * Like create, this returns null for a missing building. It passes no value list, so a
     * ValuesListItem is never added.
     */
    public static RequirementsSection createForHabitat(Player2 info, OwnedHabitat habitat, HabitatBuilding buildingInfo, MissionListBase habitatInfo, BuildingUpgradeModel planet, ResultCallback onEnable, ResultCallback onDisable, ResultCallback onUpgrade, ResultCallback onCancel) {
        return buildingInfo != null && buildingInfo.getBuildingObject() != null ? new RequirementsSection(info, habitat, buildingInfo, habitatInfo, planet, (List)null, onEnable, onDisable, onUpgrade, onCancel) : null;
    }

    /**
     * Passes the selection to the row at this position. Only rows that override onSelected react
     * to it.
     */
    private void refreshItem(int position) {
        RequirementsSection.SectionItem item = (RequirementsSection.SectionItem)this.items.get(position);
        item.onSelected();
    }

    @Override
    public Object getItem(int position) {
        // The row decides what to return. Several rows return Section.NO_HEADER rather than a data
        // object.
        RequirementsSection.SectionItem item = (RequirementsSection.SectionItem)this.items.get(position);
        return item.getItem();
    }

    @Override
    public int itemCount2() {
        return this.items.size();
    }

    @Override
    public Class cellClass(int position) {
        // MainCell unless the row overrides getCellClass. ResourceCell is used for the value and
        // cost rows, and InfoCell for the requirement list.
        RequirementsSection.SectionItem item = (RequirementsSection.SectionItem)this.items.get(position);
        return item.getCellClass();
    }

    @Override
    public String sectionName() {
        return "RequirementsSection";
    }

    @Override
    protected boolean isItemSelectable(int position) {
        // Only mission, knowledge and required-knowledge rows return true.
        RequirementsSection.SectionItem item = (RequirementsSection.SectionItem)this.items.get(position);
        return item.isSelectable();
    }

    /**
     * Base for every row. The viewType number tells the row kinds apart, and bindCell checks it
     * for 9, the finish time row. By default a row uses a MainCell, cannot be selected and ignores
     * selection.
     */
    private abstract static class SectionItem {
        private final int viewType;

        SectionItem(int viewType) {
            this.viewType = viewType;
        }

        protected Class getCellClass() {
            return MainCell.class;
        }

        public abstract Object getItem();

        public int getViewType() {
            return this.viewType;
        }

        protected boolean isSelectable() {
            return false;
        }

        protected abstract void bindCell(ICell cell, Context context, int position);

        public void onSelected() {
        }
    }

    /**
     * Shows when the building upgrade will complete, as a subtitle with no content area.
     */
    static class FinishTimeItem extends RequirementsSection.SectionItem {
        private final ResourceManager resolverField;
        private final HabitatBuilding buildingInfoField;
        private final BuildingUpgradeModel finishDate;
        public Object getItem() {
            return Section.NO_HEADER;
        }
        protected void bindCell(ICell cell, Context context, int position) {
            MainCell mainCell = (MainCell)cell;
            // Without a context nothing is written, but the content is still hidden below.
            if (context != null) {
                BuildingUpgradeModel upgrade = this.finishDate;
                if (upgrade != null) {
                    BkDeviceDate finishTime = upgrade.getCompleteDate();
                    // A missing or invalid complete date shows the no-finish-date text instead of
                    // a formatted time.
                    if (finishTime != null && finishTime.isValid()) {
                        // The format gets the building's order and the complete date formatted for
                        // the device.
                        mainCell.setSubtitleMulti(this.resolverField.getFormattedStringFromContext(context, StringIds.finishDateFormat, this.buildingInfoField.getOrder(), finishTime.formatDateTime(context)));
                    } else {
                        mainCell.setSubtitleRes(context, StringIds.noFinishDate);
                    }
                }
            }

            mainCell.setContentVisible(false, false);
        }

        FinishTimeItem(HabitatBuilding buildingInfoField, BuildingUpgradeModel finishDate) {
            super(9);
            this.resolverField = ResourceManager.getInstance();
            this.buildingInfoField = buildingInfoField;
            this.finishDate = finishDate;
        }

    }

    /**
     * Shows the value items passed to create, each inflated into the resource cell.
     */
    static class ValuesListItem extends RequirementsSection.SectionItem {
        private final List values;
        public Object getItem() {
            return this.values;
        }
        protected void bindCell(ICell cell, Context context, int position) {
            ResourceCell resourceCell = (ResourceCell)cell;
            // Every element must be a BkValuesView.ValueItem, because each one is cast before it
            // is inflated.
            if (context != null && this.values != null) {
                Iterator iterator = this.values.iterator();
                while(iterator.hasNext()) {
                    BkValuesView.ValueItem builder = (BkValuesView.ValueItem)iterator.next();
                    resourceCell.addValue(builder.inflateView(context));
                }
            }
        }
        protected Class getCellClass() {
            return ResourceCell.class;
        }
        ValuesListItem(List values) {
            super(8);
            this.values = values;
        }
    }

    /**
     * Row for one knowledge the habitat requires for the building. It is marked invalid while the
     * habitat does not satisfy it.
     */
    static class KnowledgeRequirementItem extends RequirementsSection.SectionItem {
        private final OwnedHabitat habitat;
        private final Knowledge knowledge;
        private final ResultCallback onSelectKnowledge;
        public Object getItem() {
            // With a habitat, the knowledge identifier is formatted together with whether the
            // habitat satisfies it, so the item changes once that state changes.
            return this.habitat != null ? StringUtils.formatPath2(this.knowledge.identifier, Boolean.valueOf(this.knowledge.isSatisfiedBy(this.habitat))) : Section.NO_HEADER;
        }
        protected boolean isSelectable() {
            return true;
        }
        protected void bindCell(ICell cell, Context context, int position) {
            // Without a habitat the cell is left as the section's default bind set it.
            if (context != null && this.habitat != null) {
                MainCell mainCell = (MainCell)cell;
                mainCell.setImageRes(this.knowledge.getIconRes());
                // A null text type leaves the title in its normal style. INVALID is used only when
                // isSatisfiedBy returns false.
                mainCell.setTitle(ResourceManager.getInstance().getFormattedStringFromContext(context, StringIds.requiredKnowledgeFormat, this.knowledge.getName(context)), this.knowledge.isSatisfiedBy(this.habitat) ? (ICell.TextType)null : ICell.TextType.INVALID);
            }
        }
        public void onSelected() {
            if (this.onSelectKnowledge != null) {
                // Passes the knowledge id to the callback. In the section this is onEnable.
                this.onSelectKnowledge.onResult(this.knowledge.getId());
            }
        }
        KnowledgeRequirementItem(OwnedHabitat habitat, Knowledge knowledge, ResultCallback onSelectKnowledge) {
            super(5);
            this.habitat = habitat;
            this.knowledge = knowledge;
            this.onSelectKnowledge = onSelectKnowledge;
        }

    }

    /**
     * Row listing each cost of the building, plus its identifier as one more value.
     */
    static class ValuesItem extends RequirementsSection.SectionItem {
        private final HabitatBuilding building;
        public Object getItem() {
            return this.building;
        }
        protected void bindCell(ICell cell, Context context, int position) {
            // Each cost entry maps a resource id to a Triple of display value, label id (a hero piece's
            // name for the hero upgrades) and satisfied flag, read in that order below.
            if (context != null && this.building.getCostMap() != null) {
                ResourceCell resourceCell = (ResourceCell)cell;
                Iterator iterator = this.building.getCostMap().entrySet().iterator();
                while(iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry)iterator.next();
                    int resourceId = (Integer)entry.getKey();
                    Triple cost = (Triple)entry.getValue();
                    // The third value of the Triple decides the highlight. The second becomes a
                    // tooltip resource when it is an Integer (otherwise 0) or tooltip text when it
                    // is a CharSequence (otherwise null).
                    resourceCell.addValue((new BkValuesView.ValueItem()).setIcon2(resourceId).setText2((CharSequence)cost.getFirst()).setHighlighted((Boolean)cost.getThird()).setTooltipRes(cost.getSecond() instanceof Integer ? (Integer) cost.getSecond() : 0).setTooltip(cost.getSecond() instanceof CharSequence ? (CharSequence) cost.getSecond() : null).inflateView(context));
                }
                // A null identifier adds no extra value, so the row then shows only the costs.
                if (this.building.getIdentifier() != null) {
                    resourceCell.addValue((new BkValuesView.ValueItem()).setIcon2(DrawableIds.iconIdentifier).setText2(this.building.getIdentifier()).setTooltipRes(StringIds.label_duration).inflateView(context));
                }
            }
        }
        protected Class getCellClass() {
            return ResourceCell.class;
        }
        ValuesItem(HabitatBuilding building) {
            super(4);
            this.building = building;
        }

    }

    /**
     * Heading row placed above the costs. It shows a subtitle with its content hidden.
     */
    static class HeaderItem extends RequirementsSection.SectionItem {
        public Object getItem() {
            return StringIds.costsHeader;
        }
        protected void bindCell(ICell cell, Context context, int position) {
            MainCell mainCell = (MainCell)cell;
            mainCell.setSubtitleRes2(context, StringIds.costsHeader);
            mainCell.setContentVisible(false, false);
        }
        HeaderItem() {
            super(3);
        }

    }

    /**
     * Single row that shows the whole requirements list in an InfoCell.
     */
    static class RequirementListItem extends RequirementsSection.SectionItem {
        private final RequirementsSection section;
        public Object getItem() {
            return RequirementsSection.getRequirements(this.section);
        }
        protected void bindCell(ICell cell, Context context, int position) {
            InfoCell infoCell = (InfoCell)cell;
            InfoCell.InfoCellBuilder builder = (new InfoCell.InfoCellBuilder(0, null)).setValues(RequirementsSection.getRequirements(this.section));
            // Example: with 6 rows, the row at position 5 gets no divider. A building at level 0
            // gets no divider at any position.
            boolean showDivider = position != this.section.itemCount2() - 1 && RequirementsSection.getBuildingInfo(this.section).getLevel() != 0;
            // The second visibility flag is true only when the section has no upgrade model.
            boolean noPlanet = RequirementsSection.getPlanet(this.section) == null;
            infoCell.setContentVisible(showDivider, noPlanet);
            infoCell.bind(builder);
        }
        protected Class getCellClass() {
            return InfoCell.class;
        }
        RequirementListItem(RequirementsSection section) {
            super(2);
            this.section = section;
        }

    }

    /**
     * Row for one building mission. Selecting it passes the mission id to onDisable.
     */
    static class MissionItem extends RequirementsSection.SectionItem {
        private final RequirementsSection section;
        private final Mission mission;
        public Object getItem() {
            return this.mission;
        }
        protected boolean isSelectable() {
            return true;
        }
        protected void bindCell(ICell cell, Context context, int position) {
            MainCell mainCell = (MainCell)cell;
            mainCell.setTitle(this.mission.getName(context));
            mainCell.setImageRes(this.mission.getGroupId());
            // Missions start at position 1 after the upgrade row, so the last mission sits at the
            // mission count. With 3 missions that is position 3, and its second flag is false only
            // when an upgrade model exists.
            mainCell.setContentVisible(position < this.section.itemCount2() - 1, position != RequirementsSection.getMissionList(this.section).size() || RequirementsSection.getPlanet(this.section) == null);
        }
        public void onSelected() {
            // Null for sections built with create, so selecting a mission row there does nothing.
            if (RequirementsSection.getOnDisable(this.section) != null) {
                RequirementsSection.getOnDisable(this.section).onResult(this.mission.getId());
            }
        }
        MissionItem(Mission mission, RequirementsSection section) {
            super(7);
            this.section = section;
            this.mission = mission;
        }

    }

    /**
     * Row for one knowledge researched in this building. Its subtitle describes the effect of the
     * knowledge.
     */
    static class KnowledgeItem extends RequirementsSection.SectionItem {
        private final Knowledge knowledge;
        private final RequirementsSection section;
        public Object getItem() {
            return this.knowledge;
        }
        protected boolean isSelectable() {
            return true;
        }
        protected void bindCell(ICell cell, Context context, int position) {
            if (context != null) {
                MainCell mainCell = (MainCell)cell;
                mainCell.setImageRes(this.knowledge.getIconRes());
                mainCell.setTitle(this.knowledge.getName(context));
                // The best modifier from the game-state modifiers comes first. Without one, the
                // description of the first thing the knowledge enables is used, and when neither
                // exists no subtitle is set.
                Modifier modifier = this.knowledge.getBestModifier(RequirementsSection.getKnowledgeLookup(this.section));
                if (modifier != null) {
                    mainCell.setSubtitle(RequirementsSection.getResolver(this.section).getFormattedStringFromContext(context, StringIds.knowledgeEffectFormat, modifier.getDisplayName(context)));
                } else {
                    Pair enables = this.knowledge.getFirstEnabled();
                    if (enables != null) {
                        String description = ((Knowledge.Enables)enables.first).describe(context, (AbstractUpgradeableModelObject)enables.second);
                        mainCell.setSubtitle(RequirementsSection.getResolver(this.section).getFormattedStringFromContext(context, StringIds.knowledgeEffectFormat, description));
                    }
                }

                boolean showDivider = position < this.section.itemCount2() - 1;
                // Knowledge rows follow the upgrade row and the mission rows, so the last knowledge
                // row sits at the mission count plus the knowledge count.
                boolean notLast = position != RequirementsSection.getMissionList(this.section).size() + RequirementsSection.getKnowledgeRequirements(this.section).size() || RequirementsSection.getPlanet(this.section) == null;
                mainCell.setContentVisible(showDivider, notLast);
            }

        }
        public void onSelected() {
            if (RequirementsSection.getOnEnable(this.section) != null) {
                RequirementsSection.getOnEnable(this.section).onResult(this.knowledge.getId());
            }
        }
        KnowledgeItem(Knowledge knowledge, RequirementsSection section) {
            super(6);
            this.knowledge = knowledge;
            this.section = section;
        }

    }

    /**
     * First row of every section. It shows the building subtitle and at most one upgrade button,
     * chosen from the state of the upgrade model.
     */
    static class BuildingUpgradeItem extends RequirementsSection.SectionItem {
        private final RequirementsSection section;
        public Object getItem() {
            return Section.NO_HEADER;
        }
        protected void bindCell(ICell cell, Context context, int position) {
            MainCell mainCell = (MainCell)cell;
            if (context != null) {
                // The string resource id comes from getImageResId and is formatted with the
                // building's order.
                mainCell.setSubtitle(RequirementsSection.getResolver(this.section).getFormattedStringFromContext(context, RequirementsSection.getBuildingInfo(this.section).getImageResId(), RequirementsSection.getBuildingInfo(this.section).getOrder()));
            }

            mainCell.setContentVisible(false, false);
            int level = RequirementsSection.getBuildingInfo(this.section).getLevel();
            String title;

            // Level 0 shows an inactive icon and no button.
            if (level == 0) {
                mainCell.setRightImage(DrawableIds.iconInactive);
            } else {
                AbstractUpgradableBuildingModelObject building = RequirementsSection.getBuildingInfo(this.section).getBuildingObject();
                MissionListBase habitat = RequirementsSection.getHabitatInfo(this.section);
                BuildingUpgradeModel finishDate = RequirementsSection.getPlanet(this.section);

                // Names the row so that the lambdas below can call its private notify methods.
                BuildingUpgradeItem item = this;

                Action upgradeClicked = () -> item.notifyUpgrade(finishDate);
                // Region, alliance and benefit buildings need a player who is in an alliance;
                // all other buildings pass without that check.
                boolean upgradesAllowed = !(building instanceof RegionBuilding) && !(building instanceof AllianceBuilding) && !(building instanceof Benefit) || RequirementsSection.getAllianceInfo(this.section) != null && RequirementsSection.getAllianceInfo(this.section).isInAlliance();
                // A missing habitat, player or building object, or a failed alliance check, leaves
                // the row without any button.
                if (habitat != null && RequirementsSection.getAllianceInfo(this.section) != null && building != null && upgradesAllowed) {
                    boolean blocked = finishDate != null && finishDate.isUpgradeBlocked(habitat);

                    // Buttons are tried in this order: free finish (feature flag on and
                    // canUpgradeWith true), start upgrade, speed up, a blocked button without an
                    // action, and finally the request branch. The first three all use
                    // upgradeClicked.
                    if (RequirementsSection.getDefaultValues(this.section).featureFreeFinish && finishDate != null && finishDate.canUpgradeWith(habitat, RequirementsSection.getDefaultValues(this.section), RequirementsSection.getAllianceInfo(this.section))) {
                        title = RequirementsSection.getResolver(this.section).getStringFromContext(context, StringIds.freeFinish);
                        // A default-values flag picks which of the two free-finish icons is used.
                        mainCell.addImageButtonLeft(RequirementsSection.getDefaultValues(this.section).featureFreeFinishButtonAlternative ? DrawableIds.iconFreeFinishAlternative : DrawableIds.iconFreeFinish, title, upgradeClicked);
                    } else if (finishDate != null && finishDate.canStartUpgrade(habitat, blocked)) {
                        title = RequirementsSection.getResolver(this.section).getStringFromContext(context, StringIds.startUpgrade);
                        mainCell.addImageButtonLeft(DrawableIds.iconUpgrade, title, upgradeClicked);
                    } else if (finishDate != null && finishDate.isAccelerated()) {
                        title = RequirementsSection.getResolver(this.section).getStringFromContext(context, StringIds.speedUp);
                        mainCell.addImageButtonLeft(DrawableIds.iconSpeedUp, title, upgradeClicked);
                    } else if (blocked) {
                        title = RequirementsSection.getResolver(this.section).getStringFromContext(context, StringIds.upgradeUnavailable);
                        // A null action shows the button but does nothing when pressed.
                        mainCell.addImageButtonLeft(DrawableIds.iconUpgrade, title, (Action)null);
                    } else {
                        Map costMap = RequirementsSection.getBuildingInfo(this.section).getCostMap();
                        // an upgrade can only be requested when every cost is covered
                        boolean costsMet = false;
                        // Only level 2 can meet the costs. Example: two costs with satisfied flags
                        // true and false make any return true, so costsMet stays false. Level 3
                        // never sets costsMet.
                        if (level == 2 && costMap != null && !kotlin.collections.CollectionsKt.any(costMap.values(), triple -> isUnfulfilled((Triple)triple))) {
                            costsMet = true;
                        }

                        boolean canRequest = costsMet && RequirementsSection.getOnUpgrade(this.section) != null;
                        // The title changes to match the action: request upgrade when costs are
                        // met and a callback exists, otherwise upgrade unavailable with no action.
                        title = RequirementsSection.getResolver(this.section).getStringFromContext(context, canRequest ? StringIds.requestUpgrade : StringIds.upgradeUnavailable);
                        mainCell.addImageButtonLeft(DrawableIds.iconUpgradeRequest, title, (costsMet && RequirementsSection.getOnUpgrade(this.section) != null) ? (Action)(() -> item.notifyFinish(building)) : (Action)null);
                    }
                }
            }
        }
        /**
         * True when the third Triple value, the satisfied flag, is false.
         */
        private static Boolean isUnfulfilled(Triple values) {
            return !(Boolean)values.getThird();
        }
        /**
         * Called only from the request button, which exists only when onUpgrade is non-null, so no
         * null check is needed here.
         */
        private void notifyFinish(AbstractUpgradableBuildingModelObject planet) {
            RequirementsSection.getOnUpgrade(this.section).onResult(planet);
        }
        /**
         * Passes the upgrade model to onCancel, and does nothing when that callback is null.
         */
        private void notifyUpgrade(BuildingUpgradeModel planet) {
            if (RequirementsSection.getOnCancel(this.section) != null) {
                RequirementsSection.getOnCancel(this.section).onResult(planet);
            }
        }
        BuildingUpgradeItem(RequirementsSection section) {
            super(1);
            this.section = section;
        }
    }
}
