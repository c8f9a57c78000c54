package regionsmap;

import android.content.Context;

import com.dorrefen.bk.model.Database;

/**
 * Holds the region map data of the current world, for the database that created it.
 */
public class RegionMapDataManager {

    private final Context context;
    private final Database database;

    public RegionMapDataManager(Context context, Database database) {
        this.context = context;
        this.database = database;
    }
}
