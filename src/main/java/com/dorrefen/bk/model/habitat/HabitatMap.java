/*
 * Wraps a SparseArray of habitats keyed by id, giving lookup by id, positional access in ascending
 * key order, copies as a list or a sorted array, and the set of ids.
 * HabitatCollection.toHabitatMap fills it from the owned habitats.
 */
package com.dorrefen.bk.model.habitat;

import android.util.SparseArray;

import com.dorrefen.bk.util.collections.ArrayUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HabitatMap {
    private final SparseArray<PublicHabitat> habitats;

    /**
     * size is only the starting capacity; the map starts empty.
     */
    public HabitatMap(int size) {
        this.habitats = new SparseArray<>(size);
    }

    public void putHabitat(int habitatId, PublicHabitat habitat) {
        habitats.put(habitatId, habitat);
    }

    public boolean containsHabitat(PublicHabitat habitat) {
        return habitats.get(habitat.getId2()) != null;
    }

    public PublicHabitat getById(int habitatId) {
        return habitats.get(habitatId);
    }

    /**
     * Position follows ascending key order, since SparseArray keeps its keys sorted; an
     * out-of-range position is not checked here, unlike getAtOrNull.
     */
    public PublicHabitat getAt(int position) {
        return habitats.valueAt(position);
    }

    public PublicHabitat getAtOrNull(int position) {
        PublicHabitat habitat = null;
        if (position >= 0 && position < size()) {
            habitat = getAt(position);
        }
        return habitat;
    }

    public int size() {
        return habitats.size();
    }

    public List<PublicHabitat> toList(){
        List<PublicHabitat> list = new ArrayList<>(habitats.size());
        for (int i = 0; i < habitats.size(); i++) {
            list.add(habitats.valueAt(i));
        }
        return list;
    }

    public PublicHabitat[] toSortedArray(Comparator<PublicHabitat> comparator) {
        PublicHabitat[] array = new PublicHabitat[habitats.size()];
        ArrayUtils.copyValues(habitats, array);
        Arrays.sort(array, comparator);
        return array;
    }

    public boolean hasPlayerHabitat() {
        for (int i = 0; i < size(); i++) {
            final PublicHabitat candidate = getAt(i);
            if (candidate instanceof OwnedHabitat && ((OwnedHabitat) candidate).hasAttackingUnits()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads each value's own getId2(), which matches its key only when putHabitat was called with
     * that id.
     */
    public Set<Integer> getIds() {
        Set<Integer> allIds = new HashSet<>();
        for (int i = 0; i < habitats.size(); i++) {
            allIds.add(habitats.valueAt(i).getId2());
        }
        return allIds;
    }
}
