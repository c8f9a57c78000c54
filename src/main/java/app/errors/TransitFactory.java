/*
 * Turns the transit ids in a server response into the habitat's relevant transits. Each Transit
 * object is taken from the local database, not built from the response.
 */
package app.errors;

import com.dorrefen.bk.model.Database;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.habitat.Transit;
import com.dorrefen.bk.model.habitat.TransitList;
import com.dorrefen.bk.model.server.BkServerData;
import com.dorrefen.bk.model.server.BkServerResponse;
import com.dorrefen.bk.model.server.BkServerTransit;
import com.dorrefen.common.model.BkDeviceDate;

/**
 * Builds the list of a habitat's pending transits from a server response
 */
public abstract class TransitFactory {

    public static TransitList buildTransits(final BkServerResponse response,
                                            final Database database,
                                            final PublicHabitat habitat) {
        final BkServerData data = response.data;
        if (data != null) {
            final BkServerTransit[] serverTransitArray = data.transit;

            if (serverTransitArray != null) {
                final TransitList transits = new TransitList(serverTransitArray.length);

                // Taken once, so every transit is tested against the same instant.
                final BkDeviceDate now = BkDeviceDate.now();
                for (final BkServerTransit serverTransit : serverTransitArray) {
                    final Transit transit = database.getTransit(serverTransit.id);
                    // Skips ids the database does not know, transits for which
                    // arrivesBeforeDate(now) holds, and transits not related to the habitat.
                    if (transit != null && !transit.arrivesBeforeDate(now) && transit.isRelatedTo(habitat)) {
                        transits.add(transit);
                    }
                }
                return transits;
            }
        }
        // Null means the response carried no data or no transit array. An array that is present
        // but fully filtered gives an empty list instead.
        return null;
    }
}
