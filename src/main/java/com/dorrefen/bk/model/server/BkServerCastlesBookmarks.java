/*
 * Turns a bookmarks response into a SparseArray of HighlightedHabitat keyed by habitat id.
 * fromPlist extracts the server data, but getBookmarks stays empty until rebuildBookmarks is
 * called with the session and the locally cached bookmark ids. The rebuild indexes the response's
 * alliances and players, links each habitat to its player and that player to an alliance, and then
 * adds the cached ids the server did not return, built from the local Database. A later put under
 * the same habitat id replaces the earlier entry.
 */
package com.dorrefen.bk.model.server;

import android.util.SparseArray;

import com.dd.plist.NSObject;
import com.dorrefen.bk.engine.net.RequestResponse;
import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.Database;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.alliance.Alliance;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.ui.main.highlightedhabitats.HighlightedHabitat;

import java.util.HashSet;
import java.util.Set;

import galvodex.Extract;
import galvodex.GalvoDex;

import extraction.ExtractionContext;
import app.support.StringIds;

public class BkServerCastlesBookmarks extends RequestResponse {

    /**
     * Null when the response had no "Data" value; rebuildBookmarks then builds entries only from
     * the cached ids.
     */
    @Extract(name = "Data")
    public BkServerData data ;
    /**
     * Filled only by rebuildBookmarks and never cleared, so a second rebuild adds to or overwrites
     * the entries of the first.
     */
    private final SparseArray<HighlightedHabitat> bookmarks = new SparseArray<>();

    /**
     * Returns the live array itself, typed as a raw SparseArray, so callers see any later rebuild.
     */
    public SparseArray getBookmarks() {
        return bookmarks;
    }

    /**
     * cachedPublicHabitatBookmarkIds must not be null; it is copied and not changed. Example: the
     * server returns habitats 5 and 7 and the cache holds 7 and 9, so 5 and 7 come from the
     * response and only 9 is looked up in the database.
     */
    public void rebuildBookmarks(Session session, Set<Integer> cachedPublicHabitatBookmarkIds) {
        // 1. Rebuild bookmarks from NS Model "data".
        Set<Integer> retrievedBookmarkIds = new HashSet<>();
        if (data != null) {
            // 1.1 Rebuild the alliances SparseArray.
            SparseArray<HighlightedHabitat.HighlightedHabitatAlliance> allianceSparseArray = new SparseArray<>();
            if (data.alliance != null) {
                for (BkServerAlliance bkServerAlliance : data.alliance) {
                    if( bkServerAlliance != null) {
                        // If an alliance id occurs twice, the last one put wins.
                        allianceSparseArray.put(bkServerAlliance.id, new HighlightedHabitat.HighlightedHabitatAlliance(bkServerAlliance.id, bkServerAlliance.name, bkServerAlliance.points));
                    }
                }
            }
            // 1.2 Rebuild the player SparseArray.
            SparseArray<HighlightedHabitat.HighlightedHabitatPlayer> playerSparseArray = new SparseArray<>();
            if (data.player != null) {
                for (BkServerPlayer bkServerPlayer : data.player) {
                    if (bkServerPlayer != null) {
                        HighlightedHabitat.HighlightedHabitatPlayer rewriteObj = new HighlightedHabitat.HighlightedHabitatPlayer(bkServerPlayer.id, bkServerPlayer.nick,
                                bkServerPlayer.points);
                        // Returns null when the player's alliance is not in this response.
                        HighlightedHabitat.HighlightedHabitatAlliance mingleAlliance = allianceSparseArray.get(bkServerPlayer.alliance);
                        // An alliance id of 0 or less leaves the player with a null alliance. A
                        // positive id that is missing from the response is looked up in the local
                        // database, and if it is not there either, a placeholder with the
                        // not-found string and 0 points is used.
                        if (mingleAlliance == null && bkServerPlayer.alliance > 0) {
                            Alliance alliance = session.getDatabase().getAlliance(bkServerPlayer.alliance);
                            mingleAlliance = new HighlightedHabitat.HighlightedHabitatAlliance(bkServerPlayer.alliance, alliance != null ? alliance.getName() : ResourceManager.getInstance().getString(StringIds.allianceNotFound), alliance != null ? alliance.getPoints() : 0);
                        }
                        rewriteObj.setAlliance(mingleAlliance);
                        playerSparseArray.put(bkServerPlayer.id, rewriteObj);
                    }
                }
            }
            // 1.3 Rebuild bookmarks from NS Model "habitat".
            if (data.habitat != null) {
                for (BkServerHabitat bkServerHabitat : data.habitat) {
                    if (bkServerHabitat != null) {
                        HighlightedHabitat rewriteObj = new HighlightedHabitat(bkServerHabitat.id, bkServerHabitat.mapX, bkServerHabitat.mapY,
                                bkServerHabitat.points, bkServerHabitat.relationship, bkServerHabitat.name,
                                PublicHabitat.Type.PublicType.fromId(bkServerHabitat.publicHabitatType));
                        // A player id that is missing from the response gives a null player on the
                        // habitat.
                        rewriteObj.setPlayer(playerSparseArray.get(bkServerHabitat.player));
                        bookmarks.put(rewriteObj.getHabitatId(), rewriteObj);
                        // Recorded so that step 2 skips habitats the server already supplied.
                        retrievedBookmarkIds.add(bkServerHabitat.id);
                    }
                }
            }
        }
        // 2. Rebuild the remaining bookmarks from the local database.
        Set<Integer> databaseRemainIds = new HashSet<>(cachedPublicHabitatBookmarkIds);
        // Only cached ids that the response did not contain remain.
        databaseRemainIds.removeAll(retrievedBookmarkIds);

        Database database = session.getDatabase();
        for (Integer bookmarkId : databaseRemainIds) {
            PublicHabitat publicHabitat = database.getPublicHabitat(bookmarkId);
            // Cached ids with no public habitat in the database produce no bookmark.
            if (publicHabitat != null) {
                HighlightedHabitat rewriteObj = new HighlightedHabitat(publicHabitat.getId2(),
                        publicHabitat.getMapX(),
                        publicHabitat.getMapY(),
                        publicHabitat.getPoints(),
                        publicHabitat.getRelationship(),
                        publicHabitat.getDisplayName(),
                        publicHabitat.getPublicType());
                // In this branch the player and alliance come from the local model, not from the
                // response.
                Player player = publicHabitat.getCurrentPlayer();
                HighlightedHabitat.HighlightedHabitatPlayer rewritePlayer = new HighlightedHabitat.HighlightedHabitatPlayer(player.getId(), player.getName(), player.getPoints());
                Alliance alliance = player.getAlliance();
                HighlightedHabitat.HighlightedHabitatAlliance rewriteAlliance = new HighlightedHabitat.HighlightedHabitatAlliance(alliance.getId(), alliance.getName(), alliance.getPoints());
                rewritePlayer.setAlliance(rewriteAlliance);
                rewriteObj.setPlayer(rewritePlayer);
                bookmarks.put(rewriteObj.getHabitatId(), rewriteObj);
            }
        }
    }

    /**
     * Extraction uses the given context, unlike BkServerAllianceReportTypeSettings.fromPlist;
     * rebuildBookmarks still has to be called before the bookmarks are filled.
     */
    public static BkServerCastlesBookmarks fromPlist(NSObject plist, ExtractionContext context) {
        BkServerCastlesBookmarks bookmarks = new BkServerCastlesBookmarks();
        GalvoDex.extractFrom(plist).with(context).into(bookmarks);
        return bookmarks;
    }
}
