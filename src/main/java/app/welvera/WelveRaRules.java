/*
 * Gathers static checks that decide whether welve-ra features apply to a player, habitat or
 * alliance. Each check reads current game state and returns a boolean.
 */
package app.welvera;

import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.alliance.OwnAlliance;
import com.dorrefen.bk.model.habitat.HabitatUnderAttackSet;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.util.collections.ArrayUtils;

public abstract class WelveRaRules {

    public static boolean isBridgeAvailable(PublicHabitat habitat, Player2 player) {
        // The under-attack set is fetched before the feature flag is checked, so the player's
        // habitats are read even when the feature is off.
        final HabitatUnderAttackSet set = player.getHabitats2().getUnderAttack();

        return GameSession2.getInstance().getDefaultValues().featureWelveRa &&
                player.getHabitats().containsHabitat(habitat) &&
                habitat.isInRegion(set);
    }

    public static boolean isHabitatClashing(OwnAlliance alliance, PublicHabitat habitat) {
        final String[] enabledHabitats = alliance.getClashWelveRaKeys();

        // Habitat ids are matched as decimal strings against the alliance keys; a null key array
        // means no habitat is clashing.
        return enabledHabitats != null && ArrayUtils.contains(enabledHabitats, String.valueOf
                (habitat.getId2()));


    }

    public static boolean isClashAvailable(Player player) {
        // Needs both alliance membership and the server feature flag.
        return player.isInAlliance() &&
                GameSession2.getInstance().getDefaultValues().featureAllianceClashes;

    }
}
