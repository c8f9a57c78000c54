/*
 * Records integer values per string slot and renders them all as one text key. onIndexSelected
 * stores a value under each given index of a slot. onValuesSelected feeds non-null ids through it
 * with value -1. getSelectedKey walks the whole map to build the string.
 */
package com.dorrefen.bk.ui.main.playerbuilding;

import android.util.SparseIntArray;

import java.util.HashMap;
import java.util.Map;

public class BuildingLevelStore implements PlayerBuildingCallback {
    /**
     * Maps each slot name to its index-to-value table. A slot gets an entry once onIndexSelected
     * runs for it, even with an empty keys array.
     */
    final Map<String, SparseIntArray> levels;

    public BuildingLevelStore() {
        levels = new HashMap<>();
    }

    @Override
    public void onIndexSelected(String slot, int[] keys, int value) {
        // Reuses the slot's existing table so earlier indices survive; a repeated index keeps only
        // the latest value.
        SparseIntArray next = (levels.get(slot) == null) ? new SparseIntArray() :
                levels.get(slot);
        for (int i : keys) {
            next.put(i, value);
        }
        levels.put(slot, next);
    }

    @Override
    public void onValuesSelected(String key, Integer[] set) {
        // Each id is recorded as setValue(key, id, -1) records it (the hero upgrades' start and finish).
        for (Integer id : set) {
            if (id != null) {
                onIndexSelected(key, new int[]{id}, -1);
            }
        }
    }

    private boolean isImmediateKey(String key) {
        return "start".equalsIgnoreCase(key) || "immediate".equalsIgnoreCase(key);
    }

    @Override
    public String getSelectedKey() {
        final StringBuilder sb = new StringBuilder();
        sb.append("({");
        // Slots come out in HashMap iteration order, which is not defined.
        for (Map.Entry<String, SparseIntArray> it : levels.entrySet()) {
            String key = it.getKey();
            // For "start" or "immediate" slots, matched case-insensitively, each entry prints as
            // (index,value); other slots print only their indices.
            boolean inFuture = isImmediateKey(key);
            sb.append(key).append("=(");
            SparseIntArray map = it.getValue();
            for (int i = 0; i < map.size(); i++) {
                sb.append(inFuture ? '(' : "").append(map.keyAt(i)).append(',');
                if (inFuture) sb.append(map.valueAt(i)).append("),");
            }
            // Example: slot a with indices 3 and 5 gives ({a=(3,5); }), and slot start holding 7
            // with -1 gives start=((7,-1)). Each deleteCharAt drops a trailing comma, and an empty
            // map yields ().
            sb.deleteCharAt(sb.length() - 1).append("); },");
        }
        sb.deleteCharAt(sb.length() - 1);
        return sb.append(')').toString();
    }
}
