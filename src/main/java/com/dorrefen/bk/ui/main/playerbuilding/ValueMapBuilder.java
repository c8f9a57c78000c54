/*
 * Fluent wrapper that forwards values to a PlayerBuildingCallback and returns the callback's text
 * form. Each setter returns this so calls can chain, and describe reads the result.
 */
package com.dorrefen.bk.ui.main.playerbuilding;

public class ValueMapBuilder {
    private final PlayerBuildingCallback store;

    public ValueMapBuilder() {
        store = new BuildingLevelStore();
    }

    /**
     * Lets callers supply their own store; the no-argument constructor uses a BuildingLevelStore.
     */
    public ValueMapBuilder(PlayerBuildingCallback layout) {
        store = layout;
    }

    public ValueMapBuilder setValues(String key, int[] keys, int value) {
        store.onIndexSelected(key, keys, value);
        return this;
    }

    public ValueMapBuilder setValue(String key, int id, int value) {
        // Example: with the default store, setValue("a", 4, 2).describe() yields ({a=(4); }).
        return setValues(key, new int[]{id}, value);
    }

    public ValueMapBuilder setFlags(String key, Integer[] set) {
        store.onValuesSelected(key, set);
        return this;
    }

    public String describe() {
        return store.getSelectedKey();
    }
}
