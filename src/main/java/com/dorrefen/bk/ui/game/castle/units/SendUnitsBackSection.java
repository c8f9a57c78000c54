/*
 * A unit selection section for sending troops back, which differs from its base only in its action
 * title, header text and section name.
 */
package com.dorrefen.bk.ui.game.castle.units;

import app.callback2.Action;
import app.callback2.ResultCallback;
import app.callback2.FormattedText;
import app.callback2.TransitVisitor;

import android.util.SparseIntArray;

import com.dorrefen.bk.model.habitat.HabitatUnitGroup;

import app.support.StringIds;

class SendUnitsBackSection extends UnitSelectionSection {

    SendUnitsBackSection(int ownerId, HabitatUnitGroup group, SparseIntArray modifierSet,
                         IdCountPair troopSet,
                         ResultCallback resultCallback,
                         FormattedText formattedText, TransitVisitor visitor, Action attack) {
        // The source and target habitats come from the group itself, so the section always
        // describes the group's own movement; the other arguments pass to the base unchanged.
        super(ownerId, group.getSourceHabitat(),
                group.getTargetHabitat(), group, modifierSet, troopSet, resultCallback,
                formattedText, visitor, attack);
    }

    @Override
    protected int getActionTitleRes() {
        return StringIds.sendUnitsBackAction;
    }

    @Override
    public String sectionName() {
        return "SendUnitsBackSection";
    }

    @Override
    public int headerResId() {
        return StringIds.sendUnitsBackSectionTitle;
    }

}
