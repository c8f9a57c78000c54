package server;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The stand-in game server's part for the rankings (not the game's server): the rank categories of
 * the world's one player ({@code QueryAction/rankCategories}, RankCategoryArrayResponse) and the
 * rank query of a category's rank type ({@code QueryAction/<rankType>}, RankElementArrayResponse
 * playerRanks). The world has one player and no alliance, so every player ranking holds that
 * player at rank 1 with the world's points; an alliance ranking is empty.
 */
final class StandInRanking {

    /** The player rank types (the category's defaultRankType and rankTypes). */
    static final String POINTS = "playerPoints";
    static final String CASTLES = "playerCastles";

    private StandInRanking() {
    }

    static NSDictionary query(String query, Map<String, String> params, StandInWorld world) {
        NSDictionary player = (NSDictionary) ((NSArray) ((NSDictionary) world.session().get("Data")).get("Player"))
                .objectAtIndex(0);
        int points = ((com.dd.plist.NSNumber) player.get("points")).intValue();
        if ("rankCategories".equals(query)) {
            return categories(params.get("subjectType"), points);
        }
        List<NSObject> ranks = new ArrayList<>();
        String name = params.get("name");
        boolean matches = name == null || "Tester".toLowerCase().contains(name.toLowerCase());
        int offset = params.get("offset") != null ? Integer.parseInt(params.get("offset")) : 0;
        if (!query.startsWith("alliance") && matches && offset == 0) {
            ranks.add(row(query, points));
        }
        NSDictionary root = new NSDictionary();
        root.put(query.startsWith("alliance") ? "allianceRanks" : "playerRanks",
                new NSArray(ranks.toArray(new NSObject[0])));
        return root;
    }

    /** The categories of a player (points, castles); an alliance subject has the alliance points only. */
    private static NSDictionary categories(String subjectType, int points) {
        List<NSObject> categories = new ArrayList<>();
        if ("alliance".equals(subjectType)) {
            categories.add(category("alliance_points", "alliance", "alliancePoints", null));
        } else {
            categories.add(category("player_points", "player", POINTS, row(POINTS, points)));
            categories.add(category("player_castles", "player", CASTLES, row(CASTLES, 1)));
        }
        NSDictionary root = new NSDictionary();
        root.put("rankCategories", new NSArray(categories.toArray(new NSObject[0])));
        return root;
    }

    private static NSDictionary category(String name, String subjectType, String rankType, NSDictionary rank) {
        NSDictionary category = new NSDictionary();
        category.put("name", name);
        category.put("subjectType", subjectType);
        category.put("defaultRankType", rankType);
        category.put("rankTypes", new NSArray(new NSString(rankType)));
        if (rank != null) {
            rank.put("world", StandInWorld.WORLD_ID);
            rank.put("subjectId", StandInWorld.PLAYER_ID);
            rank.put("subjectType", subjectType);
            category.put("rank", rank);
        }
        return category;
    }

    /** The one player's row (RankElement): rank 1, no trend. */
    private static NSDictionary row(String rankType, int quantifier) {
        NSDictionary row = new NSDictionary();
        row.put("id", StandInWorld.PLAYER_ID);
        row.put("nick", "Tester");
        row.put("type", rankType);
        row.put("row", 1);
        row.put("rank", 1);
        row.put("quantifier", quantifier);
        row.put("trend", 0);
        row.put("currentPoints", quantifier);
        return row;
    }
}
