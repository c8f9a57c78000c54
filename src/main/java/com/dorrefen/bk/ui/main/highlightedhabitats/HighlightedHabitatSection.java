/*
 * Renders highlighted habitats as selectable MainCell rows under a fixed header title, leaving
 * list, selection and click handling to SelectableListSection. bindItem casts each item to
 * HighlightedHabitat and hands it to bindHabitatCell, which fills the icon, name, a subtitle, an
 * optional relation icon and the selection state. The sectionType given at construction decides
 * which label goes into the subtitle and whether the relation icon is shown.
 */
package com.dorrefen.bk.ui.main.highlightedhabitats;

import android.content.Context;

import app.sections.base.SelectableListSection;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;

import java.util.List;
import java.util.Set;

import app.callback2.ResultCallback;
import app.support.StringIds;

class HighlightedHabitatSection extends SelectableListSection {

    private final ResourceManager resourceManager;
    private final int sectionType;
    private final String title;
    /**
     * Used only for its getRelationIcon lookup, which runs only for sections of type 1 or 2.
     */
    private final Player2 habitatFormatter;

    HighlightedHabitatSection(int sectionType, String title, List habitatList, Set selectedHabitatIds, ResultCallback itemClickListener, ResultCallback selectionListener, Player2 habitatFormatter) {
        super(habitatList, selectedHabitatIds, itemClickListener, selectionListener);
        this.resourceManager = ResourceManager.getInstance();
        this.sectionType = sectionType;
        this.title = title;
        this.habitatFormatter = habitatFormatter;
    }

    @Override
    protected String headerText() {
        return title;
    }

    @Override
    public Class cellClass(int viewType) {
        return MainCell.class;
    }

    protected void bindHabitatCell(ICell cellHolder, HighlightedHabitat habitat, boolean isSelected, Context context, boolean allowed) {
        MainCell cell = (MainCell) cellHolder;

        String distanceString = "";
        String additionalString = null;
        cell.setImageRes(habitat.getPublicType().res.iconRes());
        cell.setTitle(habitat.getName());
        HighlightedHabitat.HighlightedHabitatPlayer player = habitat.getPlayer();
        // A distance of -1 or lower leaves the distance text empty; any other value is formatted
        // with separators and inserted into the StringIds.Bv string.
        if (habitat.getDistance() > -1) {
            distanceString = resourceManager.getFormattedStringFromContext(context, StringIds.Bv, resourceManager.formatNumberWithSeparator(habitat.getDistance()));
        }
        // Type 1 shows the alliance name, types 0 and 2 show the owner's nick, or the public
        // type's name when the habitat has no player, and any other type adds no label.
        if (sectionType == 1) {
            HighlightedHabitat.HighlightedHabitatAlliance allianceHabitat = habitat.getAlliance();
            if (allianceHabitat != null && allianceHabitat.getName() != null) {
                additionalString = allianceHabitat.getName();
            }
        } else if (sectionType == 0 || sectionType == 2) {
            if (player == null) {
                additionalString = resourceManager.getStringFromContext(context, habitat.getPublicType().res.nameRes());
            } else {
                additionalString = player.getNick();
            }
        }
        // The label is joined with " - ", so distance text D and nick N give "D - N"; with no
        // label the subtitle is just the distance text.
        cell.setSubtitle(distanceString + (additionalString != null ? " - " + additionalString : ""));

        if (sectionType == 2 || sectionType == 1) {
            // A missing alliance or player is passed to the relation lookup as id -1.
            cell.setRightImage(habitatFormatter.getRelationIcon(habitat.getAlliance() != null ? habitat.getAlliance().getId() : -1, player != null ? player.getId() : -1));
        }
        cell.setSelected(isSelected);
    }

    @Override
    public String sectionName() {
        return "HighlightedHabitatsSection";
    }

    @Override
    protected void bindItem(ICell cell, Object item, boolean isSelected, Context context, boolean allowed) {
        bindHabitatCell(cell, (HighlightedHabitat) item, isSelected, context, allowed);
    }
}
