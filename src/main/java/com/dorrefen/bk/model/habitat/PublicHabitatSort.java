/*
 * Chooses how the player's habitat list is ordered and remembers that choice in the default
 * preferences. getSortOption reads a code and a descending flag and returns the matching
 * SortOption constant; its createComparator builds a comparator for distance, name or points. The
 * descending flag lives on the enum constant, so it is shared by every user of that option.
 * Distance and point orders break ties by name, and the comparators hold the session weakly,
 * treating all habitats as equal once it is gone.
 */
package com.dorrefen.bk.model.habitat;

import app.support.GameSession;
import com.dorrefen.bk.ext.ResourceManager;

import java.lang.ref.WeakReference;
import java.util.Comparator;

public abstract class PublicHabitatSort {
    public static SortOption getSortOption() {
        // DISTANCE is the default when nothing is stored; a stored code other than 0, 1 or 2 makes
        // fromCode throw.
        SortOption option = SortOption.fromCode(ResourceManager.getInstance().getDefaultPreferences().getInt("currentPlayerProfileHabitatSortOption", SortOption.DISTANCE.code));
        // This changes the shared constant, so every holder of that option sees the new flag.
        option.setDescending(ResourceManager.getInstance().getDefaultPreferences().getBoolean("currentPlayerProfileHabitatSortOptionDesc", option.isDesc));
        return option;
    }

    /**
     * The descending flag is saved, and getSortOption reads it back, so after a restart
     * isDesc keeps the stored value.
     */
    public static void saveSortOption(SortOption option) {
        ResourceManager.getInstance().getDefaultPreferences().edit().putInt("currentPlayerProfileHabitatSortOption", option.code).putBoolean("currentPlayerProfileHabitatSortOptionDesc", option.isDesc).apply();
    }

    public enum SortOption {
        DISTANCE(0) {
            @Override
            public Comparator createComparator(GameSession session) {
                return new DistanceComparator(session, this.isDesc);
            }
        },
        NAME(1) {
            @Override
            public Comparator createComparator(GameSession session) {
                return new NameComparator(session, this.isDesc);
            }
        },
        POINT(2) {
            @Override
            public Comparator createComparator(GameSession session) {
                return new PointComparator(session, this.isDesc);
            }
        };

        public static SortOption fromCode(int code) {
            switch (code) {
                case 0:
                    return DISTANCE;
                case 1:
                    return NAME;
                case 2:
                    return POINT;
                default:
                    throw new IllegalArgumentException("no value have the value of: " + code);
            }
        }

        protected boolean isDesc;
        public final int code;

        SortOption(int code) {
            this.code = code;
        }

        public abstract Comparator createComparator(GameSession session);

        public boolean isDescending() {
            return this.isDesc;
        }

        public void setDescending(boolean desc) {
            this.isDesc = desc;
        }
    }

    private static final class DistanceComparator implements Comparator {
        private final boolean descending;
        private final NameComparator nameComparator;
        private final WeakReference sessionRef;

        public int compareHabitats(PublicHabitat a, PublicHabitat b) {
            GameSession session = (GameSession)this.sessionRef.get();
            if (session == null) {
                return 0;
            } else {
                int habitatADistance = a.distanceToHabitat(session.session.getHabitatList());
                // The result is b's distance compared with a's; multiplying by -1 when ascending
                // turns it into a's compared with b's, so nearer habitats come first. Distances
                // are measured to the habitat the session's getHabitatList returns.
                int habitatBDistance = Integer.valueOf(b.distanceToHabitat(session.session.getHabitatList())).compareTo(habitatADistance);
                // Equal distances fall back to the name order with the same descending flag.
                return habitatBDistance == 0 ? this.nameComparator.compareHabitats(a, b) : habitatBDistance * (this.descending ? 1 : -1);
            }
        }

        private DistanceComparator(GameSession session, boolean descending) {
            this.descending = descending;
            this.nameComparator = new NameComparator(session, descending);
            this.sessionRef = new WeakReference(session);
        }

        @Override
        public int compare(Object a, Object b) {
            return this.compareHabitats((PublicHabitat)a, (PublicHabitat)b);
        }
    }

    private static final class PointComparator implements Comparator {
        private final boolean descending;
        private final NameComparator nameComparator;

        public int compareHabitats(PublicHabitat a, PublicHabitat b) {
            // Same sign trick as the distance order: ascending yields fewer points first,
            // descending yields more points first.
            int habitatBValue = Integer.valueOf(b.getPoints()).compareTo(a.getPoints());
            // Ties go to the name comparator with the arguments passed as b, a.
            return habitatBValue == 0 ? this.nameComparator.compareHabitats(b, a) : habitatBValue * (this.descending ? 1 : -1);
        }

        private PointComparator(GameSession session, boolean descending) {
            this.descending = descending;
            this.nameComparator = new NameComparator(session, descending);
        }

        @Override
        public int compare(Object a, Object b) {
            return this.compareHabitats((PublicHabitat)a, (PublicHabitat)b);
        }
    }

    private static final class NameComparator implements Comparator {
        private final boolean descending;
        private final WeakReference sessionRef;

        public int compareHabitats(PublicHabitat a, PublicHabitat b) {
            GameSession session = (GameSession)this.sessionRef.get();
            // Display names are compared case-sensitively through String.compareTo, and the result
            // is negated when descending.
            return session == null ? 0 : a.getDisplayName().compareTo(b.getDisplayName()) * (this.descending ? -1 : 1);
        }

        private NameComparator(GameSession session, boolean descending) {
            this.descending = descending;
            this.sessionRef = new WeakReference(session);
        }

        @Override
        public int compare(Object a, Object b) {
            return this.compareHabitats((PublicHabitat)a, (PublicHabitat)b);
        }
    }
}
