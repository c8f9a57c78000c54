package app.rewards;

import com.dorrefen.bk.model.server.GameResource;
import com.dorrefen.bk.model.server.HeroPiece;
import com.dorrefen.bk.model.server.Unit;

import app.model.collections.GameModel;

/**
 * Makes the reward items of events from the server's reward keys: a resource, unit or hero piece
 * identifier and an amount. {@link #rewardFactory} is the one instance the events use.
 */
public final class AllianceShopUpgradeInteractor {

    public static final AllianceShopUpgradeInteractor rewardFactory = new AllianceShopUpgradeInteractor();

    private AllianceShopUpgradeInteractor() {
    }

    /**
     * Looks the identifier up among resources, then units, then hero pieces; null when it names
     * none of them. Hero pieces are the rare rewards; items created on the client (not sent by
     * the server) are the hidden ones.
     */
    public RewardContainerItem createItem(GameModel model, String identifier, int amount, boolean itemsCreatedLocally) {
        GameResource resource = (GameResource) model.resources.findByIdentifier(identifier);
        if (resource != null) {
            return new RewardContainerItem(identifier, resource.primaryKey, amount, resource.getIconId(), 0, 0,
                    itemsCreatedLocally, false);
        }
        Unit unit = (Unit) model.units.findByIdentifier(identifier);
        if (unit != null) {
            return new RewardContainerItem(identifier, unit.primaryKey, amount, unit.getIconRes(), 0, 0,
                    itemsCreatedLocally, false);
        }
        HeroPiece piece = model.heroPieces.findByIdentifier(identifier);
        if (piece != null) {
            return new RewardContainerItem(identifier, piece.primaryKey, amount, piece.getIconId(), 0, 0,
                    itemsCreatedLocally, true);
        }
        return null;
    }
}
