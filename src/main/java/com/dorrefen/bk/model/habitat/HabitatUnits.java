/*
 * Collects unit counts for one grouping of target habitat, source habitat and battle type. Each
 * ServerEntry passed to resolveLinks adds one unit id with its count, links both habitats when
 * their ids are not -1, and supplies the battle type if none is set yet. Counts are kept in a
 * SparseIntArray keyed by unit id. getUnitIds caches that array's keys, and every resolveLinks
 * call discards the cache. buildKey and getKey both produce underscore-joined text keys from the
 * habitat, the source habitat and the battle type.
 */
package com.dorrefen.bk.model.habitat;

import android.util.SparseIntArray;

import com.dorrefen.bk.model.BattleType;
import com.dorrefen.bk.model.Database;
import com.dorrefen.bk.model.content.ContentLoader;
import com.dorrefen.bk.model.content.ContentProvider;
import com.dorrefen.bk.model.server.ServerEntry;
import com.dorrefen.bk.util.collections.ArrayUtils;
import com.dorrefen.engine.parsing.ServerParsable;

import java.io.Serializable;

public class HabitatUnits implements ServerParsable, Serializable {
    /**
     * On a miss, or when no database or id is given, this loader and the source-habitat loader
     * below return a new empty PublicHabitat instead of null.
     */
    private final ContentProvider<PublicHabitat> mHabitatContentProvider = new ContentProvider<>(new ContentLoader<PublicHabitat>() {
        @Override
        public PublicHabitat load(Database database, int[] ids) {
            PublicHabitat habitat = null;
            if (database != null && ids != null && ids.length != 0) {
                habitat = database.findHabitat(ids[0]);
                if (habitat == null) {
                    habitat = new PublicHabitat();
                }
            } else {
                habitat = new PublicHabitat();
            }
            return habitat;
        }

        @Override
        public Class getContentType() {
            return PublicHabitat.class;
        }
    });
    private final ContentProvider<PublicHabitat> mSourceHabitatContentProvider = new ContentProvider<>(new ContentLoader<PublicHabitat>() {
        @Override
        public PublicHabitat load(Database database, int[] ids) {
            PublicHabitat habitat = null;
            if (database != null && ids != null && ids.length != 0) {
                habitat = database.findHabitat(ids[0]);
                if (habitat == null) {
                    habitat = new PublicHabitat();
                }
            } else {
                habitat = new PublicHabitat();
            }
            return habitat;
        }

        @Override
        public Class getContentType() {
            return PublicHabitat.class;
        }
    });
    private BattleType mBattleType;
    /**
     * Holds the result of getUnitIds; null means it must be rebuilt from the dictionary.
     */
    private int[] mSortedUnitIdArray;

    /**
     * Builds a key from the habitat id, the source habitat id and the battle type.
     */
    public static String buildKey(ServerEntry serverEntry) {
        // Example: habitatId 12, sourceHabitatId 7 and battleType 2 give "12_7_2".
        return String.valueOf(serverEntry.habitatId) + "_" + String.valueOf(serverEntry.sourceHabitatId) + "_" + serverEntry.battleType;
    }

    /**
     * Store unitID -> count
     */
    private final SparseIntArray mHabitatUnitDictionary = new SparseIntArray();

    @Override
    public void resolveLinks(Database database, ServerParsable serverEntry) {
        if (serverEntry instanceof ServerEntry) {
            // Cleared first because the put below may add a unit id that the cached array lacks.
            mSortedUnitIdArray = null;
            ServerEntry sJumpShip = (ServerEntry) serverEntry;
            // Only the first entry carrying a battle type other than -1 sets it; later entries
            // cannot change it.
            if ((mBattleType == null) && (sJumpShip.battleType != -1)) {
                mBattleType = BattleType.fromValue(sJumpShip.battleType);
            }
            if (sJumpShip.sourceHabitatId != -1) {
                mSourceHabitatContentProvider.link(database, sJumpShip.sourceHabitatId);
            }
            if (sJumpShip.habitatId != -1) {
                mHabitatContentProvider.link(database, sJumpShip.habitatId);
            }
            // SparseIntArray.put replaces the count, so a repeated unit id keeps the last count
            // rather than a sum.
            mHabitatUnitDictionary.put(sJumpShip.unitId, sJumpShip.unitCount);
        }
    }

    /**
     * Get sorted unit id array.
     */
    public int[] getUnitIds() {
        if (mSortedUnitIdArray == null) {
            // Built from the dictionary's keys on first use and reused until the next
            // resolveLinks.
            mSortedUnitIdArray = ArrayUtils.keysToArray(mHabitatUnitDictionary);
        }

        return mSortedUnitIdArray;
    }

    /**
     * @return {unit id}{count}
     */
    public SparseIntArray getUnitCounts() {
        // Returns the dictionary itself, so edits made through it change this object's counts
        // without clearing the getUnitIds cache.
        return mHabitatUnitDictionary;
    }

    /**
     * Get the total count of all units.
     */
    public int getTotalUnits() {
        int total = 0;

        // Sums over every unit type. Example: {3:10, 5:4} gives 14, and an empty dictionary gives
        // 0.
        for (int i = 0; i < mHabitatUnitDictionary.size(); i++) {
            total += mHabitatUnitDictionary.valueAt(i);
        }

        return total;
    }

    public PublicHabitat getSourceHabitat() {
        return mSourceHabitatContentProvider.get();
    }

    public PublicHabitat getHabitat() {
        return mHabitatContentProvider.get();
    }

    public BattleType getBattleType() {
        return mBattleType;
    }

    public String getKey() {
        // Uses the linked habitats' getId2 values and the battle type's ordinal, so the links and
        // the battle type must be set first.
        return getHabitat().getId2() + "_" + getSourceHabitat().getId2() + "_" + mBattleType.ordinal();
    }

    public int getUnitTypeCount() {
        return mHabitatUnitDictionary.size();
    }
}
