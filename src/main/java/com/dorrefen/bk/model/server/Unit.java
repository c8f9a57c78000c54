/*
 * Models one unit type from server data and computes its modified values for the game. toNsObject
 * writes the extracted fields back under the keys the extractor reads. Each modifier calculation
 * starts a factor at BigDecimal.ONE and folds matching modifiers into it with
 * Modifier.applyModifier, using the operator from GameSession2's default values. It then
 * multiplies the base value by the factor and rounds half-even; transit time and reachability
 * build on the modified seconds per field. Static helpers group units by combat type in
 * combatTypeComparator's order, and resource getters call loadResources whenever isLoaded is
 * false.
 */
package com.dorrefen.bk.model.server;

import android.text.TextUtils;
import android.util.SparseIntArray;

import androidx.annotation.NonNull;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.CategorizedUnits;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.habitat.AbstractUpgradeableModelObject;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.habitat.Transit;
import com.dorrefen.bk.util.collections.ArrayUtils;
import com.dorrefen.common.IDeviceProfile;
import com.dorrefen.common.model.BkDeviceDate;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import artifacts.BaseBuilder;
import app.model.collections.GameModel;
import app.model.collections.ModifierList;
import app.model.collections.SortedUpgradeableList;
import app.model.collections.UnitList;
import time.DurationFormatter;
import app.errors.FeatureFlags;
import app.errors.PlistConverter;
import app.log.Logger;
import app.support.StringIds;
import game.text.StringUtils;

import galvodex.Extract;

public class Unit extends AbstractUpgradeableModelObject {

    /**
     * Gemstone rates keyed by int; written back through PlistConverter.toDictionary, unlike the
     * other fields, which use NSObject.wrap.
     */
    @Extract
    public SparseIntArray gemstoneRateDictionary;
  /**
   * Builder whose constructor is private, so instances come only from create().
   */
  public static final class UnitBuilder extends BaseBuilder {
    private UnitBuilder() {
      super(1);
    }

    public static UnitBuilder create() {
      return new UnitBuilder();
    }
  }

  /* Server keys */
  public static final String COMBAT_TYPE_CATEGORY_OFFENSE = "Offense";
  /**
   * Combat type strings as the server sends them; the comparator, the switch helpers below and the
   * combat type map all match them exactly.
   */
  public static final String COMBAT_TYPE_CATEGORY_DEFENSE = "Defense";
  private static final String COMBAT_TYPE_CATEGORY_TRANSPORT = "Transport";

  /**
   * Orders combat types Defense (1), Offense (2), Transport (3), then any other string (4). Every
   * unrecognized type ranks 4, so two different unrecognized types compare as equal and share one
   * key in a TreeMap built with this comparator; a null type throws from the switch.
   */
  private static final Comparator<String> combatTypeComparator = new Comparator<String>() {
    private int combatTypeRank(String combatType) {
      switch (combatType) {
        case COMBAT_TYPE_CATEGORY_OFFENSE:
          return 2;
        case COMBAT_TYPE_CATEGORY_DEFENSE:
          return 1;
        case COMBAT_TYPE_CATEGORY_TRANSPORT:
          return 3;
        default:
          return 4;
      }
    }

    @Override
    public int compare(String o1, String o2) {
      int rank1 = combatTypeRank(o1);
      int rank2 = combatTypeRank(o2);
      return Integer.valueOf(rank1).compareTo(rank2);
    }
  };

  /**
   * Resource ids start at -1, meaning not loaded yet; isLoaded requires all four to differ from
   * -1, so the first getter call triggers loadResources. After loading, 0 means the resource does
   * not exist.
   */
  private int whiteIconRes = -1;

  private int iconRes = -1;

  private int recruitRes = -1;

  private int portraitIconRes = -1;

  /**
   * Initialized to empty arrays, and the extractor keeps the current value for missing keys, so
   * these arrays stay non-null when the server omits them.
   */
  @Extract
  @NonNull
  public int[] habitatTypeArray = new int[0];

  @Extract
  @NonNull
  public int[] storeResourceArray = new int[0];

  @Extract
  public String corps;

  @Extract
  @NonNull
  public BattleValues battleValueDictionary = new BattleValues();

  @Extract
  public int storeAmount = 0;

  @Extract
  public int secondsPerField;

  @Extract
  @NonNull
  public int[] requiredKnowledgeArray = new int[0];

  @Extract
  @NonNull
  public int[] specialAbilityArray = new int[0];

  @Extract
  public String combatType;

  @Override
  public NSObject toNsObject() {
    // Each extracted field is written under the same key that Unit$$ModelExtractor reads.
    NSDictionary insert = (NSDictionary) super.toNsObject();
    insert.put("habitatTypeArray", NSObject.wrap(habitatTypeArray));
    insert.put("storeResourceArray", NSObject.wrap(storeResourceArray));
    insert.put("corps", NSObject.wrap(corps));
    insert.put("battleValueDictionary", battleValueDictionary.toPlist());
    insert.put("storeAmount", NSObject.wrap(storeAmount));
    insert.put("secondsPerField", NSObject.wrap(secondsPerField));
    insert.put("requiredKnowledgeArray", NSObject.wrap(requiredKnowledgeArray));
    insert.put("specialAbilityArray", NSObject.wrap(specialAbilityArray));
    insert.put("combatType", NSObject.wrap(combatType));
    insert.put("gemstoneRateDictionary", PlistConverter.toDictionary(this.gemstoneRateDictionary));
    return insert;
  }

  /**
   * Builds one factor from the habitat's modifiers and then the player's, both filtered by
   * applyDefaultModifiers, and scales storeAmount by it. Example: storeAmount 10 with a resulting
   * factor of 1.25 gives 12.5, which HALF_EVEN rounds to 12; a factor of 1.35 gives 13.5, rounded
   * to 14.
   */
  public int calculateStoreAmount(OwnedHabitat ownedHabitat, ModifierList playerModifiers) {
    ModifierList habitatModifiers = ownedHabitat.getModifiers();
    BigDecimal modifiedValue = applyDefaultModifiers(habitatModifiers, BigDecimal.ONE);
    modifiedValue = applyDefaultModifiers(playerModifiers, modifiedValue);
    return BigDecimal.valueOf(storeAmount).multiply(modifiedValue).setScale(0, RoundingMode.HALF_EVEN).intValue();
  }

  private BigDecimal applyDefaultModifiers(ModifierList habitatModifiers, BigDecimal value) {
    DefaultValues defaultValues = GameSession2.getInstance().getDefaultValues();
    String battleModifierOperator = defaultValues.battleSystemValues.modifierOperator;
    BigDecimal modifiedValue = value;
    // Only modifiers of type 2 whose targetArray contains "Unit" change the value; all others are
    // skipped.
    for (Modifier modifier : habitatModifiers) {
      if (modifier.getType() == 2 && ArrayUtils.contains(modifier.targetArray, "Unit")) {
        modifiedValue = Modifier.applyModifier(battleModifierOperator,
                                               modifiedValue,
                                               modifier.percentage);
      }
    }
    return modifiedValue;
  }

  /**
   * A modifier applies when its type equals any of the three given codes and its corps is empty or
   * equal to this unit's corps; matching modifiers are folded into the value in list order.
   */
  private BigDecimal applyCombatModifiers(ModifierList habitatModifiers, BigDecimal value, int unitCombatType, int unitCombatCategoryCastleType, int unitCombatCategoryBuildingType) {
    DefaultValues defaultValues = GameSession2.getInstance().getDefaultValues();
    String battleModifierOperator = defaultValues.battleSystemValues.modifierOperator;
    BigDecimal modifiedValue = value;
    for (Modifier modifier : habitatModifiers) {
      boolean fitsCombatType = modifier.getType() == unitCombatType
          || modifier.getType() == unitCombatCategoryCastleType
          || modifier.getType() == unitCombatCategoryBuildingType;
      String modifierCorps = modifier.corps;
      // TextUtils.isEmpty is true for null and for an empty string, so a modifier without a corps
      // applies to every corps.
      boolean fitsCorps = TextUtils.isEmpty(modifierCorps) || modifierCorps.equals(corps);
      if (fitsCombatType && fitsCorps) {
        modifiedValue = Modifier.applyModifier(battleModifierOperator,
                                               modifiedValue,
                                               modifier.percentage);
      }
    }
    return modifiedValue;
  }

  /**
   * Adapts the basic values of the unit modifiers. The structure will stay the same.
   *
   * @return returns the modified values.
   */
  public BattleValues getBattleValues(ModifierList ownModifiers, ModifierList enemyModifiers) {
    // The field is saved as the base before a local of the same name shadows it; the result is a
    // new BattleValues, and the field is not changed.
    BattleValues baseBattleValues = battleValueDictionary;
    BattleValues battleValueDictionary = new BattleValues();

    // Only the unit's own modifiers are narrowed to those targeting "Unit"; the enemy modifiers
    // reach applyCombatModifiers unfiltered.
    ModifierList filteredModifiers = ownModifiers.filterModifiers(Unit::isUnitTargeted);

    for (Map.Entry<String, Map<String, Integer>> entry : baseBattleValues.entrySet()) {
      String type = entry.getKey();
      Map<String, Integer> modifiedValues = new HashMap<>();
      BigDecimal modifier;
      int unitCombatType = 0;
      int unitCombatCastleCombatType = 0;
      int unitCombatBuildingCombatType = 0;
      for (Map.Entry<String, Integer> battleValueEntry : entry.getValue().entrySet()) {
        String battleValueKey = battleValueEntry.getKey();

        // Offense values match modifiers by corpsModifierType and the codes 1000 and 4; defense
        // values match by corpsIconType and 1001 and 5.
        if ("offense".equals(battleValueKey)) {
          unitCombatType = Modifier.corpsModifierType(type);
          unitCombatCastleCombatType = 1000;
          unitCombatBuildingCombatType = 4;
        } else if ("defense".equals(battleValueKey)) {
          unitCombatType = Modifier.corpsIconType(type);
          unitCombatCastleCombatType = 1001;
          unitCombatBuildingCombatType = 5;
        } else {
          // An unknown key ends the whole calculation at once: the partly built result is
          // returned, so this type and any later types are missing from it.
          Logger.tag("Unit").log("Unknown battleValueKey %s", battleValueKey);
          return battleValueDictionary;
        }

        // The factor restarts at one for each key, so offense and defense modifiers never
        // compound. Example: base offense 40 with a combined factor of 1.1 gives 44.0, stored as
        // 44.
        modifier = BigDecimal.ONE;
        modifier = applyCombatModifiers(filteredModifiers, modifier, unitCombatType, unitCombatCastleCombatType, unitCombatBuildingCombatType);
        modifier = applyCombatModifiers(enemyModifiers, modifier, unitCombatType, unitCombatCastleCombatType, unitCombatBuildingCombatType);
        modifiedValues.put(battleValueKey,
                           BigDecimal.valueOf(battleValueEntry.getValue())
                                     .multiply(modifier)
                                     .setScale(0, RoundingMode.HALF_EVEN)
                                     .intValue());
      }

      battleValueDictionary.putMap(type, modifiedValues);
    }
    return battleValueDictionary;
  }

  /**
   * Creates a combat type categories map with sorted arrays.
   *
   * @param unitCatalog      the unit catalog
   * @param requestedUnitIds the ids of the requested unit types
   * @return a map with combat types and a sorted list of units
   */
  public static NavigableMap createCombatTypeMap(GameModel unitCatalog, int[] requestedUnitIds) {
    // A TreeMap ordered by combatTypeComparator, so iteration yields Defense, Offense, Transport,
    // then other types.
    NavigableMap combatTypeCategories = new TreeMap<String, SortedUpgradeableList>(combatTypeComparator);
    return fillCombatTypeMap(combatTypeCategories, unitCatalog, requestedUnitIds);
  }

  public static NavigableMap fillCombatTypeMap(NavigableMap combatTypeMap, GameModel unitCatalog, final int[] requestedUnitIds) {
    // Works on a sorted copy so the caller's array is not reordered; ids are visited in ascending
    // order, and ids missing from the catalog or units without a combat type are skipped.
    int[] sortedRequestedUnitIds = Arrays.copyOf(requestedUnitIds, requestedUnitIds.length);
    ArrayUtils.sort(sortedRequestedUnitIds, Integer::compare);
    for (int unitType : sortedRequestedUnitIds) {
      Unit unit = (Unit) unitCatalog.units.findById(unitType);
      if (unit != null && unit.combatType != null) {
        UnitList units = (UnitList) combatTypeMap.get(unit.combatType);
        // Each unit goes into the list for its combat type with insertSorted; a unit already in
        // the list is not added again, so a duplicate id adds it once.
        if (units == null) {
          units = new UnitList();
          units.insertSorted(unit);
          combatTypeMap.put(unit.combatType, units);
        } else if (!units.containsObject(unit)) {
          units.insertSorted(unit);
        }
      }
    }
    return combatTypeMap;
  }

  public static CategorizedUnits categorizeUnits(GameModel unitCatalog,
                                                 Player player,
                                                 OwnedHabitat targetHabitat,
                                                 Transit transit,
                                                 SparseIntArray units,
                                                 ModifierList modifierList) {
    // The SparseIntArray maps unit type ids to counts; each known unit with a combat type is added
    // with its count and a reachability flag.
    CategorizedUnits map = new CategorizedUnits();
    for (int i = 0; i < units.size(); i++) {
      int unitType = units.keyAt(i);
      Unit unit = (Unit) unitCatalog.units.findById(unitType);
      if (unit != null && unit.combatType != null) {
        // The flag is false whenever transit, player or target habitat is null; otherwise it is
        // true only when isUnreachable is false. player is only checked for null.
        boolean enoughDeliveryTime = transit != null && player != null && targetHabitat != null &&
            !unit.isUnreachable(targetHabitat, transit, modifierList);
        map.addUnit(unit, units.valueAt(i), enoughDeliveryTime);
      }
    }

    // Categories are copied into a fresh result and sorted with combatTypeComparator, giving the
    // Defense, Offense, Transport order.
    CategorizedUnits result = new CategorizedUnits();
    result.addAllCategories(map);
    result.sortCategories(combatTypeComparator);

    return result;
  }

  /**
   * Returns the combat type name by id.
   */
  public static String getCombatTypeName(int combatTypeId) {
    // Maps -166, -165 and -167 to the Offense, Defense and Transport strings, the reverse of
    // getCombatTypeCode; any other id gives an empty string.
    String resource = "";
    switch (combatTypeId) {
      case -166:
        resource = COMBAT_TYPE_CATEGORY_OFFENSE;
        break;
      case -165:
        resource = COMBAT_TYPE_CATEGORY_DEFENSE;
        break;
      case -167:
        resource = COMBAT_TYPE_CATEGORY_TRANSPORT;
        break;
    }
    return resource;
  }

  /**
   * Returns 0 for any combat type other than the three known strings; a null argument throws from
   * the switch.
   */
  public static int getCombatTypeResId(String combatType) {
    int resource = 0;
    switch (combatType) {
      case (COMBAT_TYPE_CATEGORY_OFFENSE):
        resource = StringIds.COMBAT_TYPE_OFFENSE;
        break;
      case (COMBAT_TYPE_CATEGORY_DEFENSE):
        resource = StringIds.COMBAT_TYPE_DEFENSE;
        break;
      case (COMBAT_TYPE_CATEGORY_TRANSPORT):
        resource = StringIds.COMBAT_TYPE_TRANSPORT;
        break;
    }
    return resource;
  }

  /**
   * The reverse of getCombatTypeName; unknown strings give 0, and null throws from the switch.
   */
  public static int getCombatTypeCode(String combatTypeString) {
    int combatTypeCode = 0;
    switch (combatTypeString) {
      case COMBAT_TYPE_CATEGORY_OFFENSE:
        combatTypeCode = -166;
        break;
      case COMBAT_TYPE_CATEGORY_DEFENSE:
        combatTypeCode = -165;
        break;
      case COMBAT_TYPE_CATEGORY_TRANSPORT:
        combatTypeCode = -167;
        break;
    }
    return combatTypeCode;
  }

  /** Applies the given modifiers to the unit's seconds per field. */
  private BigDecimal calculateSecondsPerField(ModifierList modifiers) {
    // Every given modifier is applied here without filtering; its caller in this class filters the
    // list first.
    DefaultValues defaultValues = GameSession2.getInstance().getDefaultValues();
    String modifierOperator = defaultValues.battleSystemValues.modifierOperator;
    BigDecimal percentage = BigDecimal.ONE;
    for (Modifier modifier : modifiers) {
      percentage = Modifier.applyModifier(modifierOperator, percentage, modifier.percentage);
    }
    // secondsPerField gets scale 4 before multiplying, so the result is not rounded to a whole
    // number; for example, 600.0000 times a factor of 0.9 is 540.00000.
    return BigDecimal.valueOf(secondsPerField)
                     .setScale(4, RoundingMode.HALF_EVEN)
                     .multiply(percentage);
  }

  /**
   * Calculates the seconds per field with the unit modifiers that match the given transit aliases.
   */
  public BigDecimal calculateModifiedSecondsPerField(ModifierList modifiers,
                                                     String fromAlias,
                                                     String toAlias) {
    return calculateSecondsPerField(modifiers.filterModifiers(modifier -> matchesUnitModifier(fromAlias, toAlias, modifier)));
  }

  private static boolean isUnitTargeted(Modifier modifier) {
    return ArrayUtils.contains(modifier.targetArray, "Unit");
  }

  private static boolean matchesUnitModifier(String fromAlias,
                                             String toAlias,
                                             Modifier modifier) {
    // Matches type-6 modifiers targeting "Unit" whose transit is blank or equals fromAlias and
    // whose transitEndpoint is blank or equals toAlias. With the null aliases that
    // getModifiedSecondsPerField passes, only modifiers with both fields blank match, since
    // equals(null) is false.
    if (6 == modifier.getType() && ArrayUtils.contains(modifier.targetArray, "Unit")) {
      if (StringUtils.isBlank(modifier.transit) || modifier.transit.equals(fromAlias)) {
        if (StringUtils.isBlank(modifier.transitEndpoint) || modifier.transitEndpoint.equals(toAlias)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Calculates the time in milliseconds this unit will take to get to a habitat
   */
  public long getTransitMillis(OwnedHabitat source, PublicHabitat target, ModifierList modifierList) {
    // A null list is replaced by an empty one, so the calculation still runs with the habitat's
    // own modifiers.
    if (modifierList == null) modifierList = new ModifierList();
    // Distance times 1000 times the modified seconds per field gives milliseconds. Example:
    // distance 5 and 600 seconds per field give 5000 × 600 = 3,000,000 ms, or fifty minutes.
    long distanceMillis = source.distanceToHabitat(target)
        * TimeUnit.SECONDS.toMillis(1);
    return BigDecimal.valueOf(distanceMillis, 0)
                     .multiply(getModifiedSecondsPerField(source, modifierList))
                     .setScale(0, RoundingMode.HALF_EVEN)
                     .longValue();
  }

  /**
   * Calculates the seconds per field of this unit with the habitat's and the player's modifiers.
   * @param ownHabitat home habitat of the player who wants to send his unit
   */
  public BigDecimal getModifiedSecondsPerField(OwnedHabitat ownHabitat, ModifierList playerModifierList) {
    // Player modifiers are added to the habitat's modifier list only when no modifier with the
    // same primaryKey is already there, so a shared modifier counts once.
    ModifierList modifierList = ownHabitat.getModifiers();
    for (Modifier playerModifier : playerModifierList) {
      if (modifierList.findById(playerModifier.primaryKey) == null) {
        modifierList.add(playerModifier);
      }
    }
    return calculateModifiedSecondsPerField(modifierList, null, null);
  }

  /**
   * Calculates the date at which this unit would reach the transit's source habitat.
   */
  private BkDeviceDate getArrivalDate(OwnedHabitat ownHabitat, Transit transit, ModifierList modifierList) {
    long transitDuration = getTransitDuration(ownHabitat, transit, modifierList);
    return BkDeviceDate.fromMillis(DurationFormatter.now()
                                               + transitDuration);
  }

  private long getTransitMillisByHabitat(OwnedHabitat ownedHabitat, PublicHabitat transitSourceHabitat, ModifierList modifierList) {
    return getTransitMillis(ownedHabitat, transitSourceHabitat, modifierList);
  }

  private long getTransitDuration(OwnedHabitat ownedHabitat, Transit transit, ModifierList playerModifiers) {
    PublicHabitat transitSourceHabitat = transit.getAttackerHabitat();
    // Without an attacker habitat the duration is 0, so the unit counts as arriving now.
    return transitSourceHabitat != null ? getTransitMillisByHabitat(ownedHabitat, transitSourceHabitat, playerModifiers) : 0;
  }

  /**
   * Whether the transit has an arrival time that is not after the date at which this unit
   * would reach the transit's source habitat.
   */
  private boolean isTransitWithinReach(OwnedHabitat ownedHabitat, Transit transit, ModifierList modifierList) {
    // False when the transit has no arrival time or the modifier list is null, which makes
    // isUnreachable true in those cases.
    return transit.getArrivalTime() != null
            && modifierList != null
            && !transit.getArrivalTime().after(getArrivalDate(ownedHabitat, transit, modifierList));
  }

  /**
   * Inverse of {@link #isTransitWithinReach}.
   */
  public boolean isUnreachable(OwnedHabitat ownedHabitat, Transit transit, ModifierList modifierList) {
    return !isTransitWithinReach(ownedHabitat, transit, modifierList);
  }

  @Override
  public String toString() {
    return identifier + " - " + corps;
  }

  @Override
  protected void loadResources() {
    // Runs first because every lookup below builds its name from resourceName.
    super.loadResourceName(identifier);

    ResourceManager rs = ResourceManager.getInstance();

    this.whiteIconRes = rs.getDrawableId(resourceName
        + "_icon_white");

    // When no unit-specific raw resource exists (id 0), the generic "recruit" one is used.
    this.recruitRes = rs.getRawId("recruit_"
        + resourceName);

    if (recruitRes == 0) {
      this.recruitRes = rs.getRawId("recruit");
    }

    // The name string is looked up by primary key, not by resource name, with the fallback text
    // when missing.
    this.nameResId = rs.getStringIdOrDefault("bk_server_unit_"
            + primaryKey,
        StringIds.FALLBACK_TEXT);
    this.portraitIconRes = rs.getDrawableId(resourceName
        + "_icon_portrait");

    /* Use the old icon when the flag is enabled and an old icon exists */
    final boolean mercyEnabled = FeatureFlags.isEnabled(1);
    // The "_old" drawable is used only when feature flag 1 is enabled and that drawable exists;
    // otherwise the plain drawable named after the resource is used.
    final int oldIconRes = rs.getDrawableId(resourceName + "_old");
    if (mercyEnabled && oldIconRes != 0) {
        iconRes = oldIconRes;
    } else {
        iconRes = rs.getDrawableId(resourceName);
    }
  }

  public int getRecruitRes() {
    if (!isLoaded()) {
      loadResources();
    }
    return recruitRes;
  }

  public int getWhiteIconRes() {
    if (!isLoaded()) {
      loadResources();
    }
    return whiteIconRes;
  }

  public int getPortraitIconRes() {
    if (!isLoaded()) {
      loadResources();
    }
    return portraitIconRes;
  }

  /**
   * The unit's description: the string named after its resource name plus "_description", as
   * special abilities name theirs; the fallback text when there is none.
   */
  public int getDescriptionResId() {
    if (!isLoaded()) {
      loadResources();
    }
    // Looked up on every call rather than stored in a field.
    return ResourceManager.getInstance().getStringIdOrDefault(resourceName + "_description",
        StringIds.FALLBACK_TEXT);
  }

  /**
   * The large image of the unit: its portrait, or the plain icon when it has no portrait.
   */
  public int getHighResIconRes() {
    if (!isLoaded()) {
      loadResources();
    }
    // A portrait id of 0 means no portrait drawable, so the plain icon is returned.
    return portraitIconRes != 0 ? portraitIconRes : iconRes;
  }

  public int getIconRes() {
    if (!isLoaded()) {
      loadResources();
    }
    IDeviceProfile prof = ResourceManager.getInstance().getDeviceProfile();
    // The larger image is used only when a device profile exists and reports NORMAL memory
    // support; otherwise the plain icon is returned.
    if (prof != null && prof.supportsMemory(IDeviceProfile.MemorySpec.NORMAL)) {
      return getHighResIconRes();
    } else {
      return iconRes;
    }
  }

  @Override
  public boolean isLoaded() {
    return super.isLoaded() && iconRes != -1 && recruitRes != -1 && whiteIconRes != -1 && portraitIconRes != -1;
  }


  /** String id of the unit's name (resolved on first use, as getName does). */
  public int getNameRes() {
    // Unlike the other getters, this checks only nameResId and calls update() rather than
    // loadResources.
    if (nameResId == -1) {
      update();
    }
    return nameResId;
  }

  /** The unit's description text; see getDescriptionResId. */
  public String getDescription() {
    return ResourceManager.getInstance().getString(getDescriptionResId());
  }

  /** The resources one unit carries with the habitat's and the player's modifiers; see calculateStoreAmount. */
  public int getCarryCapacity(OwnedHabitat habitat, ModifierList playerModifiers) {
    return calculateStoreAmount(habitat, playerModifiers);
  }

  /** The resources one unit carries (its unmodified store amount). */
  public int getCapacity() {
    return storeAmount;
  }
}
