/*
 * Lists the knowledges a unit requires that the habitat does not yet know, one row each, and
 * clicking a row passes that knowledge to the listener. The factory returns null when the unit has
 * no requirements, when all of them are known, or when none of the missing ids resolves in the
 * game state's knowledge collection.
 */
package app.unit;

import android.content.Context;
import android.view.View;

import app.callback2.ResultCallback;
import app.section.Section;
import app.support.StringIds;

import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.server.Knowledge;
import com.dorrefen.bk.model.server.Unit;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;
import com.dorrefen.bk.util.collections.ArrayUtils;

import game.text.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents the list of the units requirements displayed on the knowledge overview of
 * the units.
 */
public final class UnitRequirementsSection extends Section {

    private final OwnedHabitat habitat;
    private final List knowledges;
    private final ResultCallback clickListener;

    public static UnitRequirementsSection createForUnit(OwnedHabitat habitat, Unit unit, ResultCallback clickListener) {
        int[] knownIds = habitat.getKnowledgeIds();
        // Example: required ids {4, 7} with known {4} skips this early return, and only 7 is
        // looked up below.
        if (unit.requiredKnowledgeArray == null || unit.requiredKnowledgeArray.length == 0 || ArrayUtils.containsAll(knownIds, unit.requiredKnowledgeArray))
            return null;

        List list = new ArrayList<>();

        for (int id : unit.requiredKnowledgeArray) {
            final boolean contains = ArrayUtils.contains(knownIds, id);
            if (!contains) {
                // Ids that are missing from the game state's knowledge collection are skipped
                // instead of added.
                Knowledge knowledge = (Knowledge) GameSession2.getInstance().getGameState().knowledge.findById(id);
                if (knowledge != null) {
                    list.add(knowledge);
                }
            }
        }

        if (list.isEmpty()) {
            return null;
        }

        return new UnitRequirementsSection(habitat, list, clickListener);
    }

    private UnitRequirementsSection(OwnedHabitat habitat, List knowledges, ResultCallback clickListener) {
        this.habitat = habitat;
        this.knowledges = knowledges;
        this.clickListener = clickListener;
    }

    @Override
    public void bindCell(ICell cell, int position, Context context) {
        MainCell mainCell = (MainCell) cell;

        final int cellCount = itemCount2();
        // Only the last row passes false, for example position 2 of 3.
        final boolean contentVisible = (position < cellCount - 1);
        mainCell.setContentVisible(contentVisible, true);

        Knowledge knowledge = (Knowledge) knowledges.get(position);

        // Set Knowledge icon
        mainCell.setImageRes(knowledge.getCategoryId());

        // Set Knowledge name
        final ICell.TextType textType = knowledge.isKnownBy(habitat) ? null : ICell.TextType.INVALID;
        mainCell.setTitle(knowledge.getName(context), textType);

        // Set on click listener
        mainCell.setOnClickListener(view -> onKnowledgeClicked(knowledge, view));
    }

    @Override
    public Object getItem(int position) {
        Knowledge knowledge = (Knowledge) knowledges.get(position);

        final String path = knowledge.getIdentifier();
        final boolean inherit = knowledge.isKnownBy(habitat);
        // The item is the knowledge identifier formatted together with whether the habitat knows
        // it.
        return StringUtils.formatPath2(path, inherit);
    }

    private void onKnowledgeClicked(Knowledge knowledge, View view) {
        // The Knowledge itself is passed on, and UnitDetailFragment casts it back to open its
        // detail screen.
        clickListener.accept(knowledge);
    }

    @Override
    protected int headerResId() {
        return StringIds.requirements;
    }

    @Override
    public int itemCount2() {
        return this.knowledges.size();
    }

    @Override
    public Class cellClass(int position) {
        return MainCell.class;
    }

    @Override
    public String sectionName() {
        return "UnitRequirementsSection";
    }
}
