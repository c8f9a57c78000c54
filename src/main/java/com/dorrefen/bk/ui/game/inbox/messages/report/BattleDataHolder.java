/*
 * Holds the battle tables of a report in two SparseArrays with four fixed slots each, and moves
 * them through an Android Parcel. The public constructor fills slots 0 to 3 of each array from its
 * arguments. writeToParcel writes those slots in a fixed order: the four unit tables first, then
 * the four habitat maps. The private Parcel constructor reads them back in the same order, so the
 * two sides must stay in step or reads land on the wrong ints. hasBattleData is fixed at true,
 * whereas EmptyBattleDataHolder returns false.
 */
package com.dorrefen.bk.ui.game.inbox.messages.report;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.dorrefen.bk.model.server.BkServerReportHabitat;

import java.util.HashMap;
import java.util.Map;

public class BattleDataHolder implements IBattleDataHolder {

    /**
     * Slot 0 holds attacker counts, 1 defender counts, 2 attacker losses and 3 defender losses,
     * each mapping an int key to an int value.
     */
    private final SparseArray<SparseIntArray> unitCounts;
    /**
     * Slot 0 holds resourceMap, 1 and 2 the attacker and defender regional counts, and 3 the
     * defender regional losses, each keyed by report habitat.
     */
    private final SparseArray<Map<BkServerReportHabitat, SparseIntArray>> habitatUnits;


    public BattleDataHolder(final SparseIntArray attackerUnitCounts,
                            final SparseIntArray defenderUnitCounts,
                            final SparseIntArray attackerUnitsLost,
                            final SparseIntArray defenderUnitsLost,
                            final Map<BkServerReportHabitat, SparseIntArray> resourceMap,
                            final Map<BkServerReportHabitat, SparseIntArray> attackerRegionalCounts,
                            final Map<BkServerReportHabitat, SparseIntArray> defenderRegionalCounts,
                            final Map<BkServerReportHabitat, SparseIntArray> defenderRegionalLosses) {
        this.unitCounts = new SparseArray<>();
        this.unitCounts.put(0, attackerUnitCounts);
        this.unitCounts.put(1, defenderUnitCounts);
        this.unitCounts.put(2, attackerUnitsLost);
        this.unitCounts.put(3, defenderUnitsLost);

        this.habitatUnits = new SparseArray<>();
        this.habitatUnits.put(0, resourceMap);
        this.habitatUnits.put(1, attackerRegionalCounts);
        this.habitatUnits.put(2, defenderRegionalCounts);
        this.habitatUnits.put(3, defenderRegionalLosses);
    }

    /**
     * Reads exactly what writeToParcel wrote: four size-prefixed int tables, then four
     * size-prefixed habitat maps. A slot that was null when written comes back as an empty table
     * or map, not as null.
     */
    private BattleDataHolder(final Parcel parcel) {
        unitCounts = new SparseArray<>();
        unitCounts.put(0, readIntArray(parcel));
        unitCounts.put(1, readIntArray(parcel));
        unitCounts.put(2, readIntArray(parcel));
        unitCounts.put(3, readIntArray(parcel));

        habitatUnits = new SparseArray<>();
        habitatUnits.put(0, readHabitatUnits(parcel));
        habitatUnits.put(1, readHabitatUnits(parcel));
        habitatUnits.put(2, readHabitatUnits(parcel));
        habitatUnits.put(3, readHabitatUnits(parcel));
    }

    /**
     * Reads a size, then that many key and value int pairs, using the size as the initial
     * capacity; for example the ints 2, 5, 10, 7, 3 rebuild a table mapping 5 to 10 and 7 to 3.
     */
    private SparseIntArray readIntArray(Parcel parcel) {
        int size = parcel.readInt();
        SparseIntArray sparseIntArray = new SparseIntArray(size);
        for (int i = 0; i < size; i++) {
            sparseIntArray.put(parcel.readInt(), parcel.readInt());
        }
        return sparseIntArray;
    }

    /**
     * Each entry is a parcelable habitat key, loaded with the habitat class's own class loader,
     * followed by its int table in readIntArray's format.
     */
    private Map<BkServerReportHabitat, SparseIntArray> readHabitatUnits(Parcel parcel) {
        int firstSize = parcel.readInt();
        Map<BkServerReportHabitat, SparseIntArray> map = new HashMap<>(firstSize);
        for (int i = 0; i < firstSize; i++) {
            BkServerReportHabitat key = parcel.readParcelable(BkServerReportHabitat.class.getClassLoader());
            map.put(key, readIntArray(parcel));
        }
        return map;
    }

    /**
     * Not part of IBattleDataHolder, so callers need the concrete type to reach the unit tables.
     */
    public SparseArray<SparseIntArray> getUnitCounts() {
        return unitCounts;
    }

    @Override
    public SparseArray<Map<BkServerReportHabitat, SparseIntArray>> getHabitatUnits() {
        return habitatUnits;
    }

    @Override
    public boolean hasBattleData() {
        // Fixed at true; EmptyBattleDataHolder returns false here.
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeIntArray(unitCounts.get(0), dest);
        writeIntArray(unitCounts.get(1), dest);
        writeIntArray(unitCounts.get(2), dest);
        writeIntArray(unitCounts.get(3), dest);

        writeHabitatUnits(habitatUnits.get(0), dest, flags);
        writeHabitatUnits(habitatUnits.get(1), dest, flags);
        writeHabitatUnits(habitatUnits.get(2), dest, flags);
        writeHabitatUnits(habitatUnits.get(3), dest, flags);
    }

    private void writeIntArray(SparseIntArray array, Parcel parcel) {
        // A null table is written as size 0, so the reader, which always expects a size first,
        // stays aligned.
        if (array == null) {
            array = new SparseIntArray();
        }
        parcel.writeInt(array.size());
        for (int i = 0; i < array.size(); i++) {
            parcel.writeInt(array.keyAt(i));
            parcel.writeInt(array.valueAt(i));
        }
    }

    private void writeHabitatUnits(Map<BkServerReportHabitat, SparseIntArray> habitatUnits, Parcel dest, int flags) {
        // A null map is handled the same way and written as an empty map of size 0.
        if (habitatUnits == null) {
            habitatUnits = new HashMap<>();
        }

        dest.writeInt(habitatUnits.size());
        // Entries are written in HashMap iteration order; the reader rebuilds a HashMap, so that
        // order carries no meaning.
        for (Map.Entry<BkServerReportHabitat, SparseIntArray> habitatSparseIntArrayEntry : habitatUnits.entrySet()) {
            dest.writeParcelable(habitatSparseIntArrayEntry.getKey(), flags);
            writeIntArray(habitatSparseIntArrayEntry.getValue(), dest);
        }
    }

    /**
     * Rebuilds a holder through the private Parcel constructor.
     */
    public static final Parcelable.Creator<BattleDataHolder> CREATOR
            = new Parcelable.Creator<BattleDataHolder>() {
        public BattleDataHolder createFromParcel(Parcel in) {
            return new BattleDataHolder(in);
        }

        public BattleDataHolder[] newArray(int size) {
            return new BattleDataHolder[size];
        }
    };
}
