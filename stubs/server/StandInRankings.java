package server;

import com.dd.plist.NSDictionary;

/**
 * The stand-in game server's rank tables by type (not the game's server): the session's defaultValues carry
 * the player ranks ({@code playerRank}, by points), the hero ranks ({@code heroRank}, by the number of heroes a player owns) and the gemstone ranks
 * ({@code gemstoneRank}, by the gemstones in the player's stores), each {@code {rankName: {level: points}}}
 * (BkServerRanks), with their features on. The rank queries themselves are StandInRanking's.
 */
final class StandInRankings {

    private StandInRankings() {
    }

    /** The rank tables of the session's defaultValues. */
    static void addTo(NSDictionary root) {
        NSDictionary defaults = (NSDictionary) root.get("defaultValues");
        defaults.put("playerRank", ranks("PlayerRankPeasant", 0, 10, "PlayerRankSquire", 100));
        defaults.put("featureHeroRanks", true);
        defaults.put("heroRank", ranks("HeroRankSquire", 0, 2, "HeroRankKnight", 5));
        defaults.put("featureGemstoneRanks", true);
        defaults.put("gemstoneRank", ranks("GemstoneRankFinder", 0, 100, "GemstoneRankCollector", 1000));
    }

    /** Two ranks: the first with levels 1 and 2, the second with level 1. */
    private static NSDictionary ranks(String first, int level1, int level2, String second, int points) {
        NSDictionary levels = new NSDictionary();
        levels.put("1", level1);
        levels.put("2", level2);
        NSDictionary next = new NSDictionary();
        next.put("1", points);
        NSDictionary ranks = new NSDictionary();
        ranks.put(first, levels);
        ranks.put(second, next);
        return ranks;
    }
}
