/*
 * Shows one player's habitats as a list section, one MainCell per habitat. Each row gets a type
 * icon, a localized name and a subtitle. When the distance feature is on and the section was built
 * with the DISTANCE sort, the subtitle is the distance to habitatOwner; otherwise it is the point
 * total. While the player is in an alliance, a row can also get an icon built from the habitat's
 * reservations. The header menu sends the chosen sort item id to the SelectionCallback, and a row
 * tap passes the habitat at that position to the ResultCallback given at construction.
 */
package com.dorrefen.bk.ui.game.castle.map.player;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;

import app.ui.base.MenuConfig;

import app.section.SelectionCallback;
import app.section.Section;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.habitat.PublicHabitatSort;
import com.dorrefen.bk.model.habitat.ReservationEntry;
import com.dorrefen.bk.model.habitat.ReservationList;
import com.dorrefen.bk.model.server.DefaultValues;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;

import app.ui.util.BitmapUtils;
import app.support.DrawableIds;
import app.support.MenuIds;
import app.support.MenuResources;
import app.support.StringIds;

import game.text.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.callback2.ResultCallback;

final class PlayerHabitatsSection extends Section {

    /**
     * Shared singleton used for drawables, formatted numbers and localized strings.
     */
    private final ResourceManager resources = ResourceManager.getInstance();
    private final DefaultValues defaults;
    private final OwnedHabitat habitatOwner;
    /**
     * Sort captured when the section was built; it picks the subtitle and feeds getItem.
     */
    private final PublicHabitatSort.SortOption sortOption;
    /**
     * Never null or empty, because create is the only way to build the section and it refuses such
     * arrays.
     */
    private final PublicHabitat[] habitats;
    private final ReservationList reservations;
    private final Player2 player;
    /**
     * Receives the raw menu item id whenever a header sort item is clicked.
     */
    private final SelectionCallback callbacks;

    /**
     * Merged reservation icons are built once per section instance and reused for every row.
     */
    private final IconCache iconCache = new IconCache();

    /**
     * Private so that construction goes through create and its empty-array check.
     */
    private PlayerHabitatsSection(
            DefaultValues values, ReservationList reservations,
            Player2 player, OwnedHabitat habitatOwner,
            PublicHabitatSort.SortOption sortOption, SelectionCallback callbacks,
            PublicHabitat[] habitats, ResultCallback callback) {
        this.defaults = values;
        this.habitatOwner = habitatOwner;
        this.sortOption = sortOption;
        this.habitats = habitats;
        this.player = player;
        this.reservations = reservations;
        this.callbacks = callbacks;

        // The row position is used directly as an index into habitats, so rows must map one to one
        // onto the array.
        setSelectionListener(position -> notifyHabitatSelected(callback, position));
    }

    /**
     * Reads the sort option held by PublicHabitatSort, not the sortOption field. Any value other
     * than POINT, NAME or DISTANCE maps to 0.
     */
    private int getSortLabelId() {
        final PublicHabitatSort.SortOption sortDirection = PublicHabitatSort.getSortOption();

        if (sortDirection == PublicHabitatSort.SortOption.POINT) {
            return MenuIds.sort_by_points;
        }
        if (sortDirection == PublicHabitatSort.SortOption.NAME) {
            return MenuIds.sort_by_name;
        }
        if (sortDirection == PublicHabitatSort.SortOption.DISTANCE) {
            return MenuIds.sort_by_distance;
        }

        return 0;
    }

    private void applyHabitatIcon(MainCell cell, PublicHabitat item) {
        // Outside an alliance no reservation icon is shown, whatever the reservations hold.
        if (!player.isInAlliance()) {
            return;
        }

        Drawable iconResource = buildStatusIcon(item);
        // A null icon leaves the cell's right image untouched.
        if (iconResource != null) {
            cell.setRightImageDrawable(iconResource);
        }
    }

    // Picks an icon depending on whether the reservations belong to the player, allies or others
    private Drawable buildStatusIcon(PublicHabitat item) {
        // Only the habitat's entries that filterEntries returns for these reservations, with
        // argument 1, take part.
        List<ReservationEntry> reservations = item.filterEntries(this.reservations, 1);
        if (reservations.isEmpty()) return null;

        boolean ownOffer = false;
        boolean foreignOffer = false;
        boolean alliedOffer = false;
        // Each entry falls into exactly one group, checked in order: the player's own id, then the
        // ally id list, then everyone else.
        for (ReservationEntry reservation : reservations) {
            if (reservation.getPlayerBuilding().getId() == player.getId()) {
                ownOffer = true;
            } else if (player.getAllies().contains(reservation.getPlayerBuilding().getId())) {
                alliedOffer = true;
            } else {
                foreignOffer = true;
            }
        }

        // Mixed cases are checked first, so own plus foreign entries give the merged icon. Own
        // plus allied entries with no foreign one reach the ownOffer branch and show only the own
        // icon.
        if (ownOffer && foreignOffer) {
            return iconCache.getIcon(IconCache.OWN_AND_ENEMY);
        }
        if (alliedOffer && foreignOffer) {
            return iconCache.getIcon(IconCache.ALLIED_AND_ENEMY);
        }
        if (ownOffer) {
            return resources.getDrawable(DrawableIds.reservation_own);
        }
        if (alliedOffer) {
            return resources.getDrawable(DrawableIds.reservation_allied);
        }
        if (foreignOffer) {
            return resources.getDrawable(DrawableIds.reservation_other);
        }

        return null;
    }

    @Override
    public String sectionName() {
        return "PlayerHabitatsSection";
    }

    /**
     * Returns null instead of a section when habitats is null or has no entries.
     */
    public static PlayerHabitatsSection create(
            DefaultValues values, ReservationList reservations,
            Player2 player, OwnedHabitat habitatOwner,
            PublicHabitatSort.SortOption sortOption, SelectionCallback callbacks,
            PublicHabitat[] habitats, ResultCallback resultCallback) {
        if (habitats != null && habitats.length > 0) {
            return new PlayerHabitatsSection(values, reservations, player, habitatOwner, sortOption,
                    callbacks, habitats, resultCallback);
        }

        return null;
    }

    @Override
    protected MenuConfig headerCell() {
        // The header uses the habitat_sort menu. Clicks go to onMenuItemClick, and checkSortOption
        // runs on the menu to mark the active sort.
        return new MenuConfig(MenuResources.habitat_sort,
                this::onMenuItemClick,
                this::checkSortOption);
    }

    private boolean onMenuItemClick(MenuItem item) {
        callbacks.onSelected(item.getItemId());

        // Every click counts as handled, whichever item was chosen.
        return true;
    }

    private void checkSortOption(Menu menu) {
        // Marks the item that matches the sort option currently held by PublicHabitatSort.
        MenuItem checkableItem = menu.findItem(getSortLabelId());
        checkableItem.setChecked(true);
    }

    private void notifyHabitatSelected(ResultCallback callback, int position) {
        final PublicHabitat selectedHabitat = habitats[position];

        callback.onResult(selectedHabitat);
    }

    @Override
    public int itemCount2() {
        return habitats.length;
    }

    @Override
    public Class cellClass(int position) {
        return MainCell.class;
    }

    @Override
    public void bindCell(final ICell cell, int position, Context context) {
        final MainCell mainCell = (MainCell) cell;

        final boolean contentVisibility = position < itemCount2();
        mainCell.setContentVisible(contentVisibility, true);

        final PublicHabitat habitat = habitats[position];
        // Null array entries get no icon, title or subtitle set.
        if (habitat != null) {
            mainCell.setImageRes(habitat.getPublicType().res.iconRes());
            mainCell.setTitle(habitat.getLocalizedName(context));

            // The distance subtitle needs both the server flag and a section built with DISTANCE;
            // any other case shows points.
            if (defaults.featureDisplayDistanceList &&
                    sortOption == PublicHabitatSort.SortOption.DISTANCE) {
                // The owner's own habitat shows the current-habitat label instead of a distance to
                // itself.
                if (habitat.getId2() == habitatOwner.getId2()) {
                    mainCell.setSubtitle(resources.getStringFromContext(context, StringIds.current_habitat));
                } else {
                    // The distance from this habitat to habitatOwner is formatted with digit
                    // separators and then put into the distance_format string.
                    final int distance = habitat.distanceToHabitat(habitatOwner);

                    final String distanceText = resources.formatNumberWithSeparator(distance);

                    final String message = resources.getFormattedStringFromContext(context,
                            StringIds.distance_format, distanceText);
                    mainCell.setSubtitle(message);
                }
            } else {
                final String points = resources.formatNumberWithSeparator(habitat.getPoints());

                final String ptsMessage = resources.getFormattedStringFromContext(context,
                        StringIds.points_format, points);

                mainCell.setSubtitle(ptsMessage);
            }

            applyHabitatIcon(mainCell, habitat);
        }

        // The last row has no separator
        final boolean isSeparatorVisible = position < itemCount2() - 1;
        mainCell.setContentVisible(isSeparatorVisible, true);
    }

    @Override
    protected int headerResId() {
        return StringIds.player_habitats_title;
    }

    @Override
    public Object getItem(int position) {
        PublicHabitat habitat = habitats[position];
        // The item is a string built by formatPath2 from the habitat and the sort option's code,
        // not the habitat object itself.
        return StringUtils.formatPath2(habitat, sortOption.code);
    }

    /**
     * Holds only the two mixed reservation icons, each made by merging the "other" bitmap with the
     * own or allied bitmap. Single-state icons are loaded straight from resources.
     */
    private static class IconCache {
        static final int OWN_AND_ENEMY = 0;
        static final int ALLIED_AND_ENEMY = 1;

        private Map cache;

        private Drawable loadIcon(int key) {
            ResourceManager resources = ResourceManager.getInstance();
            switch (key) {
                case OWN_AND_ENEMY:
                    return resources.bitmapToDrawable(
                            BitmapUtils.loadAndMerge(DrawableIds.reservation_other, DrawableIds.reservation_own));
                case ALLIED_AND_ENEMY:
                    return resources.bitmapToDrawable(
                            BitmapUtils.loadAndMerge(DrawableIds.reservation_other, DrawableIds.reservation_allied));
            }

            // Keys other than the two constants have no icon.
            return null;
        }

        public Drawable getIcon(int key) {
            if (cache == null) {
                // The map is created on the first lookup, sized for the two possible keys.
                cache = new HashMap(2);
            }

            // The int key is boxed, so lookups match the boxed keys that put stores.
            Drawable result = (Drawable) cache.get(key);
            // A null result is stored but still counts as missing, so a key without an icon is
            // reloaded on every call.
            if (result == null) {
                result = loadIcon(key);
                cache.put(key, result);
            }

            return result;
        }
    }
}
