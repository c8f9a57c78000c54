/*
 * Builds views of the game's resource list: a key-to-icon map, and filtered lists that drop fixed
 * primary keys. Each method walks the list once and keeps every entry that its switch does not
 * exclude.
 */
package com.dorrefen.bk.util.game;

import android.util.SparseIntArray;

import app.model.collections.GameModel;
import app.model.collections.GameResourceList;
import com.dorrefen.bk.model.server.GameResource;

import java.util.ArrayList;
import java.util.List;

public abstract class ResourceUtils {

    /**
     * @return all resources as a resourceId->icon map
     */
    public static SparseIntArray toIconArray(GameResourceList resources) {
        SparseIntArray map = new SparseIntArray();
        // The list is cast to an Iterable of GameResource without a check; if two resources share
        // a primaryKey, the later one's icon overwrites the earlier.
        for (GameResource resource : (Iterable<GameResource>) resources) {
            map.put(resource.primaryKey, resource.getIconId());
        }
        return map;
    }

    /**
     * Get all resources except those with the keys 4 and 7 to 12.
     *
     * @return List of GameResource objects
     */
    public static List getTradableResources(GameModel gameModel) {
        List result = new ArrayList();
        for (GameResource resource : (Iterable<GameResource>) gameModel.resources) {
            // Keys 4 and 7 through 12 hit the empty break and are skipped; every other key, 5 and
            // 6 included, reaches default and is added.
            switch (resource.primaryKey) {
                case 4:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                    break;
                default:
                    result.add(resource);
            }
        }
        return result;
    }

    /**
     * Get all resources except those with the keys 4 to 12.
     *
     * @return List of GameResource objects
     */
    public static List getStorableResources(GameModel gameModel) {
        List result = new ArrayList();
        for (GameResource resource : (Iterable<GameResource>) gameModel.resources) {
            // Works like the tradable filter but also skips 5 and 6, so all keys from 4 through 12
            // are dropped; e.g. key 3 is kept and key 6 is not.
            switch (resource.primaryKey) {
                case 4:
                case 7:
                case 8:
                case 9:
                case 6:
                case 5:
                case 10:
                case 11:
                case 12:
                    break;
                default:
                    result.add(resource);
            }
        }
        return result;
    }
}
