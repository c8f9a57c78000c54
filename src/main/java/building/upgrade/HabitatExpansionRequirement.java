/*
 * Decides whether a habitat may take its next expansion step. The constructor picks the expansion
 * upgrade from the habitat's public type and the city and metropolis feature flags, and looks it
 * up once in the session's habitat upgrades. isAvailable then requires, in short-circuit order,
 * that the player holds the habitat, that both knowledge checks pass, and that the normal or
 * sapphire cost is affordable. A habitat that is not an OwnedHabitat fails only on ownership or
 * when knowledge is required.
 */
package building.upgrade;

import android.util.SparseIntArray;

import app.model.collections.ModifierList;

import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.server.DefaultValues;
import com.dorrefen.bk.model.server.HabitatUpgrade;
import com.dorrefen.bk.util.collections.ArrayUtils;

import java.util.List;

public class HabitatExpansionRequirement implements ExpansionRequirement {

    private final PublicHabitat model;
    private final Player2 habitat;
    private final HabitatUpgrade upgrade;


    public HabitatExpansionRequirement(Player2 habitat, PublicHabitat model, DefaultValues values) {
        super();
        this.model = model;
        this.habitat = habitat;

        // A fortress uses "CityExpansion" and a city uses "MetropolisExpansion" only when the
        // matching feature flag is set; every other case, including null values, falls back to
        // "FortressExpansion".
        String upgradeId;
        if (model.getPublicType() == PublicHabitat.Type.PublicType.FORTRESS && values != null && values.featureCity) {
            upgradeId = "CityExpansion";
        } else if (model.getPublicType() == PublicHabitat.Type.PublicType.CITY && values != null && values.featureMetropolis) {
            upgradeId = "MetropolisExpansion";
        } else {
            upgradeId = "FortressExpansion";
        }

        upgrade = (HabitatUpgrade) GameSession2.getInstance().getGameState().habitatUpgrades.findByIdentifier(upgradeId);
    }


    protected boolean hasMissingResources(ModifierList modifierList, List buildingLists, boolean checkSapphire) {
        SparseIntArray costList = null;
        SparseIntArray sapphireCostList = null;

        if (upgrade != null) {
            costList = upgrade.buildResourceDictionary;
            sapphireCostList = upgrade.buildSapphireDictionary;
        }

        // Both affordability checks run with the same modifiers and building lists; checkSapphire
        // only selects which result is returned.
        boolean hasMissingResource = model instanceof OwnedHabitat && !((OwnedHabitat) model).canAffordCosts(costList, modifierList, buildingLists);
        boolean hasMissingSapphires = model instanceof OwnedHabitat && !((OwnedHabitat) model).canAffordCosts(sapphireCostList, modifierList, buildingLists);

        return checkSapphire ? hasMissingSapphires : hasMissingResource;
    }

    protected boolean lacksRequiredKnowledge() {
        int[] requiredKnowledgeArray = null;

        if (upgrade != null) {
            requiredKnowledgeArray = upgrade.requiredKnowledgeArray;
        }

        return model instanceof OwnedHabitat && !((OwnedHabitat) model).hasRequiredBuildingKnowledge(requiredKnowledgeArray);
    }

    protected boolean meetsKnowledgeRequirement() {
        int[] requiredKnowledgeArray = null;
        if (upgrade != null) {
            requiredKnowledgeArray = upgrade.requiredKnowledgeArray;
        }

        // Passes when no knowledge is required; otherwise the habitat must be an OwnedHabitat
        // holding every listed knowledge id.
        if (requiredKnowledgeArray != null
                && (!(model instanceof OwnedHabitat)
                || !ArrayUtils.containsAll(((OwnedHabitat) model).getKnowledgeIds(), requiredKnowledgeArray))) {
            return false;
        }

        return true;
    }

    private boolean isNotOwned() {
        return !habitat.containsHabitat(model);
    }

    @Override
    public boolean isAvailable(ModifierList modifierList, List buildingListList, boolean checkSapphire) {
        return !isNotOwned() && meetsKnowledgeRequirement() && !lacksRequiredKnowledge() && !hasMissingResources(modifierList, buildingListList, checkSapphire);
    }
}
