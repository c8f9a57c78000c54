/*
 * Keeps the worlds known for the logged-in account in three lists: active worlds (those in the
 * server's concise list), inactive worlds in the device language, and inactive worlds in other
 * languages. It also holds the selected world and the current sort. updateWorlds rebuilds all
 * three lists from a server response and picks a selection, while activateWorld and
 * deactivateWorld move single worlds between lists. Lookups search active, then local, then
 * foreign, and the getSorted methods return sorted copies. The sort direction lives in
 * sortAscending and is pushed into the chosen Sorting constant whenever either of them changes.
 */
package com.dorrefen.bk.model;

import app.callback2.ObjectPredicate;
import app.errors.CompareUtils;
import app.support.GameSession;
import app.support.MenuIds;

import com.dorrefen.bk.model.server.BkServerWorld;
import com.dorrefen.bk.util.collections.ArrayUtils;
import com.dorrefen.common.model.BkDeviceDate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class Worlds {
    /**
     * Each constant keeps its own ascending flag, and enum constants are single shared instances,
     * so that flag is shared by every Worlds object. The comparators read the flag at comparison
     * time, not when they are created.
     */
    public enum Sorting implements Sortable {
        DATE(0, MenuIds.worlds_sort_date) {
            private boolean mIsSortingAscending = false;

            @Override
            public void setAscending(boolean isAscending) {
                mIsSortingAscending = isAscending;
            }

            private int compareByDate(BkServerWorld o1, BkServerWorld o2) {
                int compare = CompareUtils.compareDatesReversed(o2.lastLoginDate, o1.lastLoginDate);
                if(compare==0){
                    compare = CompareUtils.compareNullableStrings(o2.name,o1.name);
                }
                // Descending, which is the default, multiplies by -1 and so reverses the whole
                // order, including the name tie-break.
                return compare * (mIsSortingAscending ? 1 : -1);
            }

            @Override
            public Comparator createComparator(final Object... params) {
                return (o1, o2) -> compareByDate((BkServerWorld) o1, (BkServerWorld) o2);
            }
        },
        NAME(1, MenuIds.worlds_sort_name) {
            private boolean mIsSortingAscending = false;

            @Override
            public void setAscending(boolean isAscending) {
                mIsSortingAscending = isAscending;
            }

            private int compareByName(BkServerWorld o1, BkServerWorld o2) {
                int compare = CompareUtils.compareNullableStrings(o2.name, o1.name);
                if(compare==0){
                    compare = CompareUtils.compareDatesReversed(o2.lastLoginDate, o1.lastLoginDate);
                }
                return compare * (mIsSortingAscending ? 1 : -1);
            }

            @Override
            public Comparator createComparator(Object... params) {
                return (o1, o2) -> compareByName((BkServerWorld) o1, (BkServerWorld) o2);
            }
        },
        NEWEST(2, MenuIds.worlds_sort_newest) {
            private boolean mIsSortingAscending = false;

            @Override
            public void setAscending(boolean isAscending) {
                mIsSortingAscending = isAscending;
            }

            private int compareByNewest(BkServerWorld o1, BkServerWorld o2) {
                // Ids are parsed as integers so that 10 and 9 compare numerically rather than as
                // text; a non-numeric id throws NumberFormatException during the sort.
                int worldId1 = Integer.parseInt(o1.id);
                int worldId2 = Integer.parseInt(o2.id);
                return CompareUtils.compareInts(worldId1, worldId2) * (mIsSortingAscending ? 1
                        : -1);
            }

            @Override
            public Comparator createComparator(final Object... params) {
                return (o1, o2) -> compareByNewest((BkServerWorld) o1, (BkServerWorld) o2);
            }
        };

        public final int code;
        public final int menuResource;

        public static Sorting fromMenuResource(int menuRes) {
            for (Sorting value : values()) {
                if (value.menuResource == menuRes) {
                    return value;
                }
            }
            // An unknown menu id throws IllegalArgumentException instead of falling back to a
            // default.
            throw new IllegalArgumentException("no sorting value for given menu");
        }

        Sorting(int code, int menuResource) {
            this.code = code;
            this.menuResource = menuResource;
        }

    }

    public interface Sortable {
        /**
         * None of the three Sorting constants reads params.
         */
        Comparator createComparator(Object... params);

        void setAscending(boolean isAscending);
    }

    private static boolean matchesId(final int id, BkServerWorld world) {
        return (world != null) && (id == world.worldId.intValue());
    }

    private static boolean matchesName(final String name, BkServerWorld world) {
        return (world != null) && name.equals(world.name);
    }

    /**
     * Sort direction the user chose; Worlds pushes it into whichever Sorting constant is current.
     */
    private final AtomicBoolean sortAscending = new AtomicBoolean(false);
    /**
     * Active worlds, in the order of the server's concise list after updateWorlds.
     */
    private List worlds = new ArrayList();
    /**
     * Inactive worlds whose language equals the device's default language code.
     */
    private List localWorlds = new ArrayList();
    /**
     * Inactive worlds in any other language.
     */
    private List foreignWorlds = new ArrayList();
    private Worlds.Sorting sorting = Worlds.Sorting.DATE;
    private BkServerWorld selectedWorld;
    private final GameSession session;

    public Worlds(GameSession session) {
        this.session = session;
    }

    public void activateWorld(BkServerWorld world) {
        // Removing the world from both inactive lists keeps it from appearing in more than one
        // list.
        localWorlds.remove(world);
        foreignWorlds.remove(world);
        worlds.add(world);
    }

    public void addSelectedWorld() {
        // Unlike activateWorld, this leaves the selected world in its local or foreign list as
        // well.
        worlds.add(selectedWorld);
    }

    private BkServerWorld findWorld(ObjectPredicate matcher) {
        // The first match wins in the order active, local, foreign, so a world listed twice
        // resolves to its active entry.
        BkServerWorld result = (BkServerWorld) ArrayUtils.firstMatch(worlds, matcher);
        if (result != null) {
            return result;
        }
        result = (BkServerWorld) ArrayUtils.firstMatch(localWorlds, matcher);
        if (result != null) {
            return result;
        }
        return (BkServerWorld) ArrayUtils.firstMatch(foreignWorlds, matcher);
    }

    public void deactivateWorld(final int worldId) {
        BkServerWorld world = null;
        if (worlds != null) {
            Iterator iterator = worlds.iterator();
            while (iterator.hasNext()) {
                BkServerWorld candidate = (BkServerWorld) iterator.next();
                if ((candidate.worldId != null) && (candidate.worldId.intValue() == worldId)) {
                    world = candidate;
                    break;
                }
            }
        }
        if (world != null) {
            // Clearing the login date and moving the world by its language makes it look like a
            // never-played world.
            world.lastLoginDate = null;
            worlds.remove(world);
            final String language = Locale.getDefault().getLanguage();
            if (world.language.equals(language)) {
                localWorlds.add(world);
            } else {
                foreignWorlds.add(world);
            }
        }
        // Only a deactivated selected world triggers reselection: the first active world, else the
        // first local one, else the first foreign one. For example, deactivating selected world 12
        // in the device language, with no other active world and no local worlds before, makes 12
        // first in localWorlds, so it is selected again.
        if ((selectedWorld == null) || (worldId != selectedWorld.worldId.intValue())) {
            return;
        }
        if ((worlds != null) && (!worlds.isEmpty())) {
            setSelectedWorld((BkServerWorld) worlds.get(0));
        } else if (!localWorlds.isEmpty()) {
            setSelectedWorld((BkServerWorld) localWorlds.get(0));
        } else {
            setSelectedWorld((BkServerWorld) foreignWorlds.get(0));
        }
    }

    private int indexOfLatestLogin() {
        // Returns the index of the active world with the latest login date, or 0 for an empty
        // list. A null reference is replaced by the next world whatever its date, and ties keep
        // the earlier world. With dates null, null, D the result moves 0, 1, 2 and ends at 2.
        BkDeviceDate reference = null;
        int result = 0;
        ListIterator it = worlds.listIterator();

        while (it.hasNext()) {
            BkServerWorld world = (BkServerWorld) it.next();
            if ((reference == null)
                    || ((world.lastLoginDate != null) && reference.before(world.lastLoginDate))) {
                reference = world.lastLoginDate;
                result = worlds.indexOf(world);
            }
        }

        return result;
    }

    public boolean isSelectedWorldActive() {
        return worlds.contains(selectedWorld);
    }

    public void resetSorting() {
        sorting = Sorting.DATE;
        sortAscending.set(false);
        sorting.setAscending(sortAscending.get());
    }

    /**
     * Forgets the world lists and the selected world and restores the default sorting, so the next
     * world-list response fills them for the account now logged in.
     */
    public void reset() {
        worlds = new ArrayList();
        localWorlds = new ArrayList();
        foreignWorlds = new ArrayList();
        selectedWorld = null;
        resetSorting();
    }

    public void setSorting(Sorting sorting) {
        this.sorting = sorting;
        // The new constant has its own flag, so the current direction is copied into it; without
        // this it would sort in whatever direction it last had.
        this.sorting.setAscending(sortAscending.get());
    }

    public void selectWorld(int worldId) {
        // Stays null when no list holds a world with this id.
        selectedWorld = getWorldById(worldId);
    }

    private void setSelectedWorld(BkServerWorld selectedWorld) {
        this.selectedWorld = selectedWorld;
    }

    public void toggleSortOrder() {
        final boolean ascending = !sortAscending.get();
        sortAscending.set(ascending);
        // Only the current constant is updated here; another constant gets the new direction when
        // setSorting selects it.
        sorting.setAscending(ascending);
    }

    public void updateWorlds(BkServerWorld[] conciseWorlds, BkServerWorld[] worlds) {
        localWorlds = new ArrayList();
        this.worlds = new ArrayList();
        foreignWorlds = new ArrayList();

        // With the remote config active, the active and foreign lists stay empty and localWorlds
        // holds only the single world it builds.
        if ((session.getRemoteConfig() != null) && (session.getRemoteConfig().getSettings().active)) {
            localWorlds.add(session.getRemoteConfig().buildWorld());
        } else {
            // Each concise world is matched by id to its full record, and that record's login, ban
            // and vacation fields are overwritten from the concise one. The active order follows
            // conciseWorlds.
            for (BkServerWorld cws : conciseWorlds) {
                for (BkServerWorld ws : worlds) {
                    if (cws.worldId.intValue() == ws.worldId.intValue()) {
                        ws.lastLoginDate = cws.lastLoginDate;
                        ws.banned = cws.banned;
                        ws.vacationStartDate = cws.vacationStartDate;
                        ws.vacationEarliestEndDate = cws.vacationEarliestEndDate;
                        ws.remainingVacationHours = cws.remainingVacationHours;
                        this.worlds.add(ws);
                        break;
                    }
                }
            }

            // Every unmatched full world goes to local or foreign by its language, and the
            // contains checks keep duplicates out. For example, concise id 7 with full worlds 5
            // (en), 7 and 9 (fr) on an English device gives active [7], local [5] and foreign [9].
            for (BkServerWorld ws : worlds) {
                if (!(this.worlds.contains(ws))) {
                    String language = Locale.getDefault().getLanguage();

                    if (ws.language.equals(language)) {
                        if (!localWorlds.contains(ws)) {
                            localWorlds.add(ws);
                        }
                    } else if (!foreignWorlds.contains(ws)) {
                        foreignWorlds.add(ws);
                    }
                }
            }
        }

        // Selection prefers the active world with the latest login, then the first local world,
        // then the first element of the worlds argument.
        if (!this.worlds.isEmpty()) {
            setSelectedWorld((BkServerWorld) this.worlds.get(indexOfLatestLogin()));
        } else if (!localWorlds.isEmpty()) {
            setSelectedWorld((BkServerWorld) localWorlds.get(0));
        } else {
            setSelectedWorld(worlds[0]);
        }
    }

    public BkServerWorld getSelectedWorld() {
        return selectedWorld;
    }

    public List getSortedWorlds() {
        // Sorting a copy leaves the stored order untouched and keeps callers from changing the
        // internal list.
        ArrayList worldsCopy = new ArrayList(worlds);
        Collections.sort(worldsCopy, sorting.createComparator());
        return worldsCopy;
    }

    public List getSortedLocalWorlds() {
        ArrayList worldsCopy = new ArrayList(localWorlds);
        Collections.sort(worldsCopy, sorting.createComparator());
        return worldsCopy;
    }

    public List getSortedForeignWorlds() {
        ArrayList worldsCopy = new ArrayList(foreignWorlds);
        Collections.sort(worldsCopy, sorting.createComparator());
        return worldsCopy;
    }

    public Worlds.Sorting getSorting() {
        return sorting;
    }

    public BkServerWorld getWorldById(int worldId) {
        return findWorld(world -> Worlds.matchesId(worldId, (BkServerWorld) world));
    }

    public BkServerWorld getWorldByName(String name) {
        // Names must match exactly, including case, through String.equals.
        return findWorld(world ->  Worlds.matchesName(name, (BkServerWorld) world));
    }

    /**
     * The world list is stale when the server the account last tracked is not the current one, or
     * when no listed world carries the current server's name.
     */
    public boolean needsRefresh(String trackedServer, String currentServer) {
        // Two null servers count as the same server.
        boolean sameServer = trackedServer == null ? currentServer == null : trackedServer.equals(currentServer);
        return !sameServer || getWorldByName(currentServer) == null;
    }
}
