/*
 * A callback contract for a legend tap and for getting the region entry at a column and row.
 */
package regionsmap;

public interface EventsCallbacks {
    void onLegendTap();
    RegionMapDataManager.RegionEntry getCellRange(int col, int row);
}
