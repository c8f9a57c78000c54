/*
 * List section with one MainCell row per diplomacy rank. Each row is backed by an entry pairing an
 * Integer rank with the bookmarked habitats in that group. bindCell takes the image and title
 * resources from the rank via DiplomacyUtils, and shows the group's habitat count as formatted
 * text. A tap passes the rank at that position to the listener.
 */
package com.dorrefen.bk.ui.main.highlightedhabitats;

import android.content.Context;

import app.callback2.ResultCallback;
import app.section.Section;
import app.support.StringIds;

import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;
import com.dorrefen.bk.util.game.DiplomacyUtils;

import java.util.List;
import java.util.Map;

class DiplomacyBookmarksSection extends Section {


    /**
     * Stored as given; entry order fixes row positions for binding, getItem and taps.
     */
    private final List<Map.Entry<Integer, List<HighlightedHabitat>>> entries;

    DiplomacyBookmarksSection(List<Map.Entry<Integer, List<HighlightedHabitat>>> entries,
                              final ResultCallback<Integer> listener) {
        this.entries = entries;

        // The rank is resolved from entries at tap time, not when the listener is set.
        setSelectionListener(arrayPosition -> selectDiplomacy(listener, arrayPosition));
    }

    @Override
    public void bindCell(ICell cell, int position, Context context) {
        MainCell cellView = (MainCell) cell;

        Map.Entry<Integer, List<HighlightedHabitat>> diplomacy = entries.get(position);

        // Number of bookmarked habitats sharing this rank, shown on the right.
        int countInRankGroup = diplomacy.getValue().size();

        // Both image and title resources are chosen from the same rank key.
        cellView.setImageRes(DiplomacyUtils.getDiplomacyTitleRes(diplomacy.getKey()));
        cellView.setTitleRes(context, DiplomacyUtils.getDiplomacyColorRes(diplomacy.getKey()));
        String habitatText = "";
        // Without a context the count text stays empty, so the right text is cleared rather than
        // left unset.
        if (context != null) {
            habitatText = context.getString(StringIds.lu, countInRankGroup);
        }
        cellView.setRightText(habitatText);
    }

    private void selectDiplomacy(final ResultCallback<Integer> listener, int position) {
        // Hands over only the rank key; the listener does not receive the habitat list.
        Integer diplomacyRank = entries.get(position).getKey();
        listener.accept(diplomacyRank);
    }

    @Override
    public Object getItem(int arrayPosition) {
        // Returns the whole entry, rank plus habitat list.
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
        return "BookmarksGroupedByDiplomacySection";
    }
}
