/*
 * List section with one MainCell row per alliance, each row backed by a map entry that pairs an
 * alliance with its bookmarked habitats. bindCell fills a row from the entry at that position:
 * relation image, alliance name, points when known, and the habitat count. A tap looks up the
 * entry at the tapped position and passes its alliance to the listener. The list is stored as
 * handed in, so rows, getItem and taps all follow the same order.
 */
package com.dorrefen.bk.ui.main.highlightedhabitats;

import android.content.Context;

import app.callback2.ResultCallback;
import app.section.Section;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;

import java.util.List;
import java.util.Map;

class AllianceBookmarksSection extends Section {
    /**
     * Stored by reference as given; its order fixes the row positions used by bindCell, getItem
     * and the tap handler.
     */
    private final List<Map.Entry<HighlightedHabitat.HighlightedHabitatAlliance, List<HighlightedHabitat>>> entries;
    private final ResourceManager gameHelper = ResourceManager.getInstance();
    private final Player2 worlds;
    /**
     * Read once when the section is built; later changes to the session default do not reach an
     * existing section.
     */
    private final boolean thousandSeparators = GameSession2.getInstance().getDefaultValues().featureThousandSeparatorDetailViews;

    AllianceBookmarksSection(final Player2 worlds,
                             final List<Map.Entry<HighlightedHabitat.HighlightedHabitatAlliance, List<HighlightedHabitat>>> entries,
                             final ResultCallback<HighlightedHabitat.HighlightedHabitatAlliance> listener) {
        this.entries = entries;
        this.worlds = worlds;

        // Only the listener is captured; the alliance is looked up from entries when the tap
        // happens.
        setSelectionListener(arrayPosition -> selectAlliance(listener, arrayPosition));
    }

    @Override
    public void bindCell(ICell cell, int position, Context context) {
        MainCell cellView = (MainCell) cell;

        final Map.Entry<HighlightedHabitat.HighlightedHabitatAlliance, List<HighlightedHabitat>> entry = entries.get(position);
        HighlightedHabitat.HighlightedHabitatAlliance alliance = entry.getKey();
        int count = entry.getValue().size();

        cellView.setImageRes(worlds.getRelationNameResId(alliance.getId(), -1));
        // A null alliance name becomes an empty title instead of being passed on.
        String name = alliance.getName() != null ? alliance.getName() : "";
        cellView.setTitle(name);

        // show alliance points only if a value is available
        String points = "";
        // Negative points, such as the -1 of the null alliance placeholder, skip the subtitle
        // call, so no points text is written.
        if (alliance.getPoints() > -1) {
            points = gameHelper.formatNumberWithOptions(alliance.getPoints(), thousandSeparators);
            cellView.setSubtitle(points);
        }

        // Right text is the size of the habitat list grouped under this alliance, formatted with
        // the same separator setting as the points.
        cellView.setRightText(gameHelper.formatNumberWithOptions(count, thousandSeparators));
    }

    private void selectAlliance(final ResultCallback<HighlightedHabitat.HighlightedHabitatAlliance> listener, int position) {
        HighlightedHabitat.HighlightedHabitatAlliance alliance = entries.get(position).getKey();
        listener.accept(alliance);
    }

    @Override
    public Object getItem(int arrayPosition) {
        // Returns the whole map entry, alliance plus habitat list, not just the alliance.
        return entries.get(arrayPosition);
    }

    @Override
    public int itemCount2() {
        return entries.size();
    }

    @Override
    public Class cellClass(int position) {
        return MainCell.class;
    }

    @Override
    public String sectionName() {
        // Fixed identifier for this section kind, distinct from the diplomacy and player bookmark
        // sections.
        return "BookmarksGroupedByAllianceSection";
    }
}
