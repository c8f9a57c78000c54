/*
 * Holds static habitat rules: which public habitat types a player owns, whether architect,
 * upgrade-architect and reservation actions are allowed, and how far a habitat's resources can be
 * turned into a target resource by spending units. Most checks read feature flags and thresholds
 * from the session's global DefaultValues. The production planner sorts the habitat's other
 * resources by amount. It then spends a chosen resource for each produced unit until free
 * capacity, the unit budget or the resources run out. Two public wrappers reduce its result to
 * counts or pair it with the habitat id.
 */
package com.dorrefen.bk.util.game;

import android.util.SparseIntArray;

import androidx.core.util.Pair;

import app.model.collections.ModifierList;
import app.errors.RequestData;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.habitat.HabitatBuff;
import com.dorrefen.bk.model.habitat.HabitatCollection;
import com.dorrefen.bk.model.habitat.HabitatResourceMap;
import com.dorrefen.bk.model.habitat.HabitatUnitGroup;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.habitat.PublicHabitat.Type.PublicType;
import com.dorrefen.bk.model.habitat.Resource;
import com.dorrefen.bk.model.server.DefaultValues;
import com.dorrefen.bk.model.server.GameResource;
import com.dorrefen.bk.model.server.Modifier;
import com.dorrefen.bk.model.server.Unit;
import com.dorrefen.common.model.BkDeviceDate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public abstract class HabitatUtils {

    /**
     * A null collection or null list gives all-false flags; otherwise a flag is set for each type
     * found among the owned habitats.
     */
    public static HabitatTypeFlags getHabitatTypeFlags(HabitatCollection actualHabitats) {
        boolean fortress = false;
        boolean castle = false;
        boolean city = false;
        boolean metropolis = false;

        if (actualHabitats != null && actualHabitats.getList() != null) {
            // The loop runs over a copy of the list, not the list itself.
            List<OwnedHabitat> publicHabitats = new ArrayList<>(actualHabitats.getList().size());
            publicHabitats.addAll(actualHabitats.getList());
            for (PublicHabitat publicHabitat : publicHabitats) {
                if (publicHabitat.getPublicType() == PublicType.FORTRESS) {
                    fortress = true;
                } else if (publicHabitat.getPublicType() == PublicType.CASTLE) {
                    castle = true;
                } else if (publicHabitat.getPublicType() == PublicType.CITY) {
                    city = true;
                } else if (publicHabitat.getPublicType() == PublicType.METROPOLIS) {
                    metropolis = true;
                }
                // Stops scanning once all four types have been seen, since no further habitat can
                // change the result.
                if (fortress && castle && city && metropolis) {
                    break;
                }
            }
        }

        return new HabitatTypeFlags(castle, fortress, city, metropolis);
    }

    /**
     * True only when all of these hold: the type allows architects, and the habitat is one of the
     * player's own. The player's getHabitats() must hold at least architectRequiredHabitats
     * entries, and the points must be below the type's architect action point value. The hire date
     * must be set and still after the device's current time.
     */
    public static boolean canArchitectBuild(PublicHabitat actualHabitat, Player2 actualPlayer) {
        DefaultValues defaultValues = GameSession2.getInstance().getDefaultValues();
        OwnedHabitat ownHabitat = actualPlayer.getHabitats2().findById(actualHabitat.getId2());
        return actualHabitat.getPublicType().res.allowsArchitect() && ownHabitat != null
                && actualPlayer.getHabitats().size() >= defaultValues.architectRequiredHabitats
                && actualHabitat.getPoints() < defaultValues
                .getArchitectActionPointValue(actualHabitat.getPublicType())
                && ownHabitat.getHireArchitectDate() != null
                && ownHabitat.getHireArchitectDate().after(BkDeviceDate.now());
    }

    /**
     * Like canArchitectBuild, but gated by featureUpgradeArchitect and using the upgrade point
     * value and upgrade hire date; there is no minimum habitat count.
     */
    public static boolean canArchitectUpgrade(PublicHabitat actualHabitat, Player2 actualPlayer) {
        boolean isTypeAllowed = actualHabitat.getPublicType().res.allowsArchitect();
        DefaultValues defaultValues = GameSession2.getInstance().getDefaultValues();
        OwnedHabitat ownHabitat = actualPlayer.getHabitats2().findById(actualHabitat.getId2());
        boolean enabled = defaultValues.featureUpgradeArchitect;
        return isTypeAllowed && enabled && ownHabitat != null
                && actualHabitat.getPoints() < defaultValues
                .getUpgradeArchitectActionPointValue(actualHabitat.getPublicType())
                && ownHabitat.getHireUpgradeArchitectDate() != null
                && ownHabitat.getHireUpgradeArchitectDate().after(BkDeviceDate.now());
    }

    /**
     * Only fortress and city ids are matched; any other id, metropolis included, yields CASTLE.
     */
    public static PublicType publicTypeById(int type) {
        PublicType publicType;
        if (type == PublicType.FORTRESS.id) {
            publicType = PublicType.FORTRESS;
        } else if (type == PublicType.CITY.id) {
            publicType = PublicType.CITY;
        } else {
            publicType = PublicType.CASTLE;
        }
        return publicType;
    }

    /**
     * Counts how often the conquest point rates (the price of the given resource in the global-silver
     * trade) fit into each of the other resources of the habitat, summed over all of them.
     *
     * @param habitat
     *            the habitat to be used.
     * @param resource
     *            the resource to be produced.
     * @return the summed count.
     */
    public static int getResourceCapacity(final OwnedHabitat habitat, GameResource resource) {
        // The conquest point rates (global silver: the mass market's trade pays at them); without them, the result is 0.
        SparseIntArray production = habitat.getBuildings().findConquestPointsRates();

        if (production == null) {
            return 0;
        }

        HabitatResourceMap habitatResources = habitat.getResources();

        // A habitat with no resources yields 0.
        if (habitatResources.size() == 0) {
            return 0;
        }

        int number = 0;

        // now simulate the construction
        for (Resource resWork : (Collection<Resource>) habitatResources.getRequiredResources()) {
            // The target resource itself is never counted.
            if (resWork.getType() == resource.primaryKey)
                continue;

            // A resource with no cost entry reads 0 here and is skipped, since the loop below
            // would never end with value staying at 0.
            int cost = production.get(resWork.getType());
            if (cost <= 0)
                continue;
            // Counts how many whole multiples of cost fit into the amount, which is amount / cost
            // rounded down. With amount 250 and cost 100, value reaches 100 and 200 (both counted)
            // and then 300 (stop), adding 2. An amount exactly equal to a multiple still counts
            // it, because the break needs value to exceed the amount.
            int value = 0;
            while (true) {
                value = value + cost;
                if (value > resWork.getAmount())
                    break;
                number++;
            }
        }

        return number;
    }

    /**
     * Plans how many units of the given resource the habitat can produce by spending the given
     * unit and the habitat's other resources, cheapest resources first.
     *
     * @return the number of produced resource units, the unit id with the amount of units spent
     * and the amounts of the other resources spent.
     */
    private static RequestData planUnitProduction(final GameResource resource, final OwnedHabitat habitat, final Unit unit, ModifierList modifiers,
                                                  SparseIntArray constraints, int unitsToAdd) {

        // Each early return hands back RequestData.create(): no local unit groups, a null first
        // group, no resources, or no market rates for the target.
        if (habitat.getLocalUnitGroups().isEmpty()) {
            return RequestData.create();
        }

        // Units are drawn from the first local unit group only.
        HabitatUnitGroup group = habitat.getLocalUnitGroups().getFirst();
        if (group == null) {
            return RequestData.create();
        }

        HabitatResourceMap habitatResources = habitat.getResources();

        if (habitatResources.size() == 0) {
            return RequestData.create();
        }

        // fullRes is the target resource in this habitat. It is taken out of the working list so
        // it is never spent to produce itself, and its free capacity later caps the output.
        Resource fullRes = habitatResources.getResource(resource.primaryKey);

        final List<Resource> resWork = new ArrayList<>(habitatResources.getRequiredResources());

        if (fullRes != null) {
            for (int i = 0; i < resWork.size(); i++) {
                if (resWork.get(i).getType() == fullRes.getType()) {
                    // Only the first match is removed before the loop stops, so index shifting
                    // after remove does not matter.
                    resWork.remove(i);
                    break;
                }
            }
        }


        Resource[] specResources = new Resource[resWork.size()];
        for (int i = 0; i < resWork.size(); i++) {
            specResources[i] = resWork.get(i);
        }

        // Ascending by amount, ties by type id, so index 0 holds the resource with the least
        // stock.
        Arrays.sort(specResources, (left, right) -> compareResources(left, right));

        final int[] built = new int[specResources.length];
        Arrays.fill(built, 0);

        // After modifier scaling, each type's rate is the amount of that resource spent per
        // produced unit of the target, as the main loop below subtracts it.
        SparseIntArray production = habitat.getBuildings().getMarketRates(resource.primaryKey);
        if (production == null) {
            return RequestData.create();
        }

        SparseIntArray requiredAmounts = resource.scaleByModifiers(modifiers, production);

        int[] requiredArray = new int[specResources.length];
        int[] availableArray = new int[specResources.length];

        boolean limitCreationToConstraints = GameSession2.getInstance().getDefaultValues().featureResourceLimit;

        for (int i = 0; i < specResources.length; i++) {
            Resource iterResource = specResources[i];
            // A type missing from the scaled rates reads 0 here.
            requiredArray[i] = requiredAmounts.get(iterResource.getType());

            // have resources, but with limit
            int fullResourceLimit = constraints.get(iterResource.getType(), -1);
            if (limitCreationToConstraints && fullResourceLimit != -1) {
                availableArray[i] = Math.min(fullResourceLimit, iterResource.getAmount());
            } else {
                availableArray[i] = iterResource.getAmount();
            }
        }

        // With an empty resource list lastIndex is -1, and the loops below are skipped.
        int lastIndex = specResources.length - 1;

        // start at the first resource that can be paid, moving on while the next one costs the same,
        // has more left and can be paid as well
        int position = 0;
        // A resource that cannot pay one unit is always passed over. If no earlier stop applies,
        // position ends at lastIndex without an affordability check, which the main loop then
        // does.
        while (position < lastIndex) {
            int lowerAvailableCount = availableArray[position];
            int lowerRequiredCount = requiredArray[position];

            if (lowerAvailableCount >= lowerRequiredCount) {
                int higherRequiredCount = requiredArray[position + 1];
                if (lowerRequiredCount != higherRequiredCount) {
                    break;
                }
                int higherAvailableCount = availableArray[position + 1];
                if (higherAvailableCount <= lowerAvailableCount || higherAvailableCount < higherRequiredCount) {
                    break;
                }
            }
            position++;
        }

        //try to create as many as possible
        int availableUnits = group.getUnitAmounts().get(unit.primaryKey);

        //very well, reduce to constraints
        if (limitCreationToConstraints) {
            // The cap applies only with the feature on; unitsToAdd of 0 or less means no cap.
            if (unitsToAdd > 0) {
                //did specify more
                availableUnits = Math.min(unitsToAdd, availableUnits);
            }
        }

        // The budget is in resource amount: cost per unit times units, so 10 per unit and 7 units
        // give 70.
        int costPerUnit = unit.calculateStoreAmount(habitat, modifiers);

        int costsToFulfill = costPerUnit * availableUnits;
        // Free room for the target resource; 0 when the habitat lacks it, so the loop then
        // produces nothing.
        int remainingSlots = fullRes == null ? 0 : fullRes.getCapacity() - fullRes.getAmount();
        int remainingCost = costsToFulfill;
        int queued = 0;
        // Each pass produces one unit of the target, paying requiredArray[position] from the
        // chosen resource and from the budget. It stops when capacity is full, when the budget
        // can't cover the price, or when the chosen resource runs short.
        while (queued < remainingSlots && lastIndex >= 0) {
            int currentRequired = requiredArray[position];
            if (remainingCost - currentRequired < 0 || availableArray[position] < currentRequired) {
                break;
            }

            queued++;
            built[position] += currentRequired;
            availableArray[position] = availableArray[position] - requiredArray[position];
            remainingCost = remainingCost - requiredArray[position];

            // pick the next resource to spend
            for (position = 0; position < lastIndex; position++) {
                int lowerAvailableCount = availableArray[position];

                if (lowerAvailableCount >= requiredArray[position]) {
                    int higherAvailableCount = availableArray[position + 1];

                    if (higherAvailableCount <= lowerAvailableCount || higherAvailableCount < requiredArray[position + 1]) {
                        break;
                    }
                }
            }
        }

        // Units actually used, rounded up. A budget of 70 with 45 remaining means 25 was spent,
        // and 25 / 10 = 2 plus 1 for the remainder gives 3 units.
        int createAmount = (costsToFulfill - remainingCost) / costPerUnit + ((costsToFulfill - remainingCost) % costPerUnit != 0 ? 1 : 0);


        RequestData req = new RequestData();

        // count is the number of target units produced, pair holds the unit id with the units
        // used, and countsByKey the amount spent of each resource.
        req.count = queued;
        req.pair = android.util.Pair.create(unit.primaryKey, createAmount);


        SparseIntArray dicts = new SparseIntArray();
        for (int i = 0; i < built.length; i++) {
            // Resources that were never spent are left out of the map.
            if (built[i] > 0) {
                dicts.put(specResources[i].getType(), built[i]);
            }
        }

        req.countsByKey = dicts;

        return req;
    }


    /**
     * Forwards its arguments in order, so the ModifierList serves as modifiers and the
     * SparseIntArray as per-resource limits. Returns {units of target produced, units spent}, with
     * 0 spent when the pair holds no value.
     */
    public static int[] planUnitProductionSummary(final GameResource resource, final OwnedHabitat habitat, final Unit unit, final ModifierList constraints, final SparseIntArray buildings, final int unitsToAdd) {
        RequestData req = planUnitProduction(resource, habitat, unit, constraints, buildings, unitsToAdd);

        Object labelValue = req.pair.second;
        int actualQueued = labelValue != null ? (Integer) labelValue : 0;

        int resourceCost = req.count;

        return new int[]{resourceCost, actualQueued};
    }

    /**
     * Returns the full plan paired with the habitat's id.
     */
    public static Pair planUnitProductionFor(final GameResource resource, final OwnedHabitat habitat, final Unit unit, final ModifierList modifiers, final SparseIntArray buildings, final int unitsToAdd) {
        RequestData req = planUnitProduction(resource, habitat, unit, modifiers, buildings, unitsToAdd);
        return new Pair<>(habitat.getId2(), req);
    }

    /**
     * Creates copies of the modifiers of the habitat's buffs that are not expired.
     *
     * @param habitat the habitat to be used.
     * @return the list of modifiers.
     */
    public static List<Modifier> copyModifiers(OwnedHabitat habitat) {
        // A null habitat or one without buffs gives an empty list.
        List<Modifier> modifiers = new ArrayList();
        List<HabitatBuff> habitatBuffs = null;
        if (habitat != null) {
            habitatBuffs = habitat.getBuffs();
        }
        if (habitatBuffs != null && !habitatBuffs.isEmpty()) {
            for (HabitatBuff habitatBuff : habitatBuffs) {
                if (!habitatBuff.isExpired()) {
                    Modifier modifier = new Modifier();
                    modifier.identifier = habitatBuff.getBuff().identifier;
                    modifier.percentage = habitatBuff.getBuff().percentage;
                    modifier.resource = habitatBuff.getBuff().resource;
                    modifier.type = habitatBuff.getBuff().type;
                    // The array is assigned by reference, not duplicated, so the buff and the new
                    // modifier share its contents.
                    modifier.targetArray = habitatBuff.getBuff().targetArray;
                    modifiers.add(modifier);
                }
            }
        }
        return modifiers;
    }


    /**
     * Orders by amount ascending, then by type id; equal amount and type give 0.
     */
    private static int compareResources(Resource leftResource, Resource rightResource) {
        int amountResult = leftResource.getAmount() - rightResource.getAmount();

        if (amountResult == 0) {
            return leftResource.getType() - rightResource.getType();
        }

        return amountResult;
    }


    public static boolean canReserveHabitat(PublicHabitat publicHabitat, Player2 player2) {
        DefaultValues defaultValues = GameSession2.getInstance().getDefaultValues();
        // True only when the reservation feature is on, the habitat is not the player's own, the
        // player is in an alliance, and getEntriesOfTypes(1, 0) returns at least one entry.
        return defaultValues.featureHabitatReservation && !player2.containsHabitat(publicHabitat)
                && player2.isInAlliance() && !publicHabitat.getEntriesOfTypes(1, 0).isEmpty();
    }

    /**
     * Immutable record of which public habitat types occur among a player's habitats.
     */
    public static class HabitatTypeFlags {
        public final boolean castle;
        public final boolean fortress;
        public final boolean city;
        public final boolean metropolis;

        public HabitatTypeFlags(boolean castle, boolean fortress, boolean city, boolean metropolis) {
            this.castle = castle;
            this.fortress = fortress;
            this.city = city;
            this.metropolis = metropolis;
        }

        /**
         * null, and any type whose flag is not set, give false.
         */
        public boolean isTypeFlagged(PublicType type) {
            if (type == null) {
               return false;
            }
            switch (type) {
                case CASTLE:
                    return castle;
                case FORTRESS:
                    return fortress;
                case CITY:
                    return city;
                case METROPOLIS:
                    return metropolis;
            }
            return false;
        }

        /**
         * Picks one type in the priority castle, fortress, city. When none of those three is set
         * it returns METROPOLIS, even if the metropolis flag is false.
         */
        public PublicType getType() {
            return castle ? PublicType.CASTLE :
                    fortress ? PublicType.FORTRESS :
                            city ? PublicType.CITY : PublicType.METROPOLIS;
        }


    }
}
