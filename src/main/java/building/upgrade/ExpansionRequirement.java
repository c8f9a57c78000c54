package building.upgrade;

import java.util.List;

import app.model.collections.ModifierList;

/**
 * A condition that gates a habitat expansion.
 */
public interface ExpansionRequirement {

    /**
     * checks if all the required resources are available
     *
     * @return true if requirement is met, otherwise false
     */
    boolean isAvailable(ModifierList modifierList, List buildingLists, boolean withSapphire);
}
