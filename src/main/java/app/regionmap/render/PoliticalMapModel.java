/*
 * Contract for a cached-canvas map model that holds habitats, finds the habitat at an x/y
 * position, and exposes visibility flags and a region grid.
 */
package app.regionmap.render;

import app.habitat.map.HabitatInfo;
import canvascache.CachedCanvas;

public interface PoliticalMapModel extends CachedCanvas {

    void refreshData();

    void setHabitats(HabitatInfo[] habitatInfos);

    HabitatInfo getHabitatAt(int x, int y);

    Boolean[] getVisibilityFlags();

    int[][] getRegionGrid(boolean isUserOnlyAlliance);
}
