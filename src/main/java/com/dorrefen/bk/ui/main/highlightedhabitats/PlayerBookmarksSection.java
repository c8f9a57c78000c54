/*
 * List section with one MainCell row per player, each backed by an entry pairing a player with
 * their bookmarked habitats. bindCell shows a fixed image, the nick, and a subtitle built from the
 * points and alliance name. The right side shows the habitat count. A tap looks up the entry at
 * that position and passes its player to the listener. Rows, getItem and taps share the list order
 * given to the constructor.
 */
package com.dorrefen.bk.ui.main.highlightedhabitats;

import android.content.Context;

import app.callback2.ResultCallback;
import app.section.Section;
import app.support.DrawableIds;
import app.support.StringIds;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;

import java.util.List;
import java.util.Map;

class PlayerBookmarksSection extends Section {

    /**
     * Stored by reference as handed in; its order defines row positions.
     */
    private final List<Map.Entry<HighlightedHabitat.HighlightedHabitatPlayer, List<HighlightedHabitat>>> entries;
    private final ResourceManager gameHelper = ResourceManager.getInstance();
    /**
     * Read once at construction, so an existing section keeps the separator setting it started
     * with.
     */
    private final boolean thousandSeparators = GameSession2.getInstance().getDefaultValues().featureThousandSeparatorDetailViews;

    PlayerBookmarksSection(final List<Map.Entry<HighlightedHabitat.HighlightedHabitatPlayer, List<HighlightedHabitat>>> entries,
                           final ResultCallback<HighlightedHabitat.HighlightedHabitatPlayer> listener) {
        this.entries = entries;

        // The player is resolved from entries at tap time.
        setSelectionListener(arrayPosition -> selectPlayer(listener, arrayPosition));
    }

    @Override
    public void bindCell(ICell cell, int position, Context context) {
        MainCell cellView = (MainCell) cell;

        Map.Entry<HighlightedHabitat.HighlightedHabitatPlayer, List<HighlightedHabitat>> entry = entries.get(position);
        HighlightedHabitat.HighlightedHabitatPlayer player = entry.getKey();

        int countInRankGroup = entry.getValue().size();

        cellView.setImageRes(DrawableIds.N0);
        // getNick may fill in and store a default label when the nick is null.
        cellView.setTitle(player.getNick());

        String pointsText = "";
        int points = player.getPoints();
        // Placeholder owners carry -1 points, so their points text stays empty.
        if (points > -1) {
            pointsText = gameHelper.formatNumberWithOptions(points, thousandSeparators);
        }

        String allianceName = "";
        // Both a missing alliance and an alliance with a null name give an empty alliance text.
        if (player.getAlliance() != null && player.getAlliance().getName() != null) {
            allianceName = player.getAlliance().getName();
        }
        // Trim drops any leading or trailing whitespace the format leaves when points text or
        // alliance name is empty.
        cellView.setSubtitle(gameHelper.getFormattedStringFromContext(context, StringIds.kv, pointsText, allianceName).trim());

        // Plain count without the thousand-separator option, unlike the alliance section's right
        // text.
        cellView.setRightText(String.valueOf(countInRankGroup));
    }

    private void selectPlayer(final ResultCallback<HighlightedHabitat.HighlightedHabitatPlayer> listener, int position) {
        // Passes only the player; the habitat list stays in the entry.
        HighlightedHabitat.HighlightedHabitatPlayer player = entries.get(position).getKey();
        listener.accept(player);
    }

    @Override
    public Object getItem(int arrayPosition) {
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
        return "BookmarksGroupedByPlayerSection";
    }
}
