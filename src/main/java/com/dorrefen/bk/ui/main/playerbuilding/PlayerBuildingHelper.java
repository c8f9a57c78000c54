/*
 * Static helpers turn building data into display models for a habitat's building screen.
 * createResourceRows builds value rows for a storage's stored amount, an event shop's voucher
 * count and the building's modifiers. findPreviousBuilding picks the level before either the last
 * queued upgrade's building or the selected building. createBuildingInfo combines them: it checks
 * each build cost against what the habitat or player holds, formats the build duration, classifies
 * the visible building into a numeric card state and attaches the resource rows. All lookups go
 * through the GameModel lists passed in.
 */
package com.dorrefen.bk.ui.main.playerbuilding;

import android.content.Context;
import android.util.SparseIntArray;

import app.model.collections.AbstractModelList;
import app.model.collections.GameModel;
import app.model.collections.ModifierList;
import app.support.DrawableIds;
import app.support.StringIds;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.HabitatBuilding;
import com.dorrefen.bk.model.PlayerBuildingUpgrade;
import com.dorrefen.bk.model.PlayerBuildingUpgradeList;
import com.dorrefen.bk.model.habitat.HabitatResourceMap;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.habitat.Resource;
import com.dorrefen.bk.model.server.GameResource;
import com.dorrefen.bk.model.server.GlobalBuilding;
import com.dorrefen.bk.model.server.Modifier;
import com.dorrefen.bk.model.server.PlayerBuilding;
import com.dorrefen.bk.util.collections.ArrayUtils;
import com.dorrefen.bk.view.BkValuesView;

import game.text.TextFormats;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kotlin.Triple;

import time.DurationFormatter;

public abstract class PlayerBuildingHelper {
	/**
	 * Creates the rows for the resources of a specified building.
	 *
	 * @param context               context to get resources
	 * @param globalBuilding        the global building for which the rows should be created.
	 * @param playerBuildingList    the player buildings holding the stored amounts
	 * @param gameModel             this is used get all the necessary data objects
	 * @return a list with the resource-rows.
	 */
	public static List<BkValuesView.ValueItem> createResourceRows(Context context, GlobalBuilding globalBuilding, List<PlayerBuilding> playerBuildingList, GameModel gameModel) {
		// Rows are appended in display order: storage row first, then the voucher row, then one
		// row per modifier.
		List<BkValuesView.ValueItem> rows = new LinkedList<>();
		// Event shop detection is a substring match on the identifier, and an event shop is kept
		// out of the storage branch even if it reports being a storage.
		boolean isEventShop = globalBuilding != null && globalBuilding.identifier != null && globalBuilding.identifier.contains("GlobalEventShop");

		if (globalBuilding != null && globalBuilding.isStorage() && !isEventShop) {
			// this is the quantity of the store
			int currentStoreCapacity = 0;
			// resource produced ID
			int storeResourceId = globalBuilding.storeResourceArray[0];
			GameResource resource = (GameResource) gameModel.resources.findById(storeResourceId);
			if (resource != null) {
				// The stored amount comes from the first player building of that resource type; if
				// none matches it stays 0.
				for (PlayerBuilding playerBuilding : playerBuildingList) {
					if (playerBuilding.isBuildingOfResourceType(storeResourceId)) {
						currentStoreCapacity = playerBuilding.getAmountForResource(storeResourceId);
						break;
					}
				}
				int storeAmount = globalBuilding.storeAmount;
				// A store amount of 0 shows only the current amount, for example "1500"; otherwise
				// current and capacity are formatted as a pair, for example 1500 and 2000.
				boolean showOnlyAbsoluteValue = storeAmount == 0;
				String value = showOnlyAbsoluteValue
						? String.valueOf(currentStoreCapacity)
						: TextFormats.formatPair(currentStoreCapacity, storeAmount);

				// add view
				BkValuesView.ValueItem row = new BkValuesView.ValueItem()
						.setIcon2(resource.getIconRes())
						.setText2(value)
						.setNameRes(resource.getNameRes());
				rows.add(row);
			}
		}
		// isEventShop already implies a non-null building; the voucher row appears only for a
		// positive item count.
		if (isEventShop && globalBuilding.eventShopItems > 0) {
			String vouchers = ResourceManager.getInstance().getString(StringIds.vouchers);
			// The format receives the item count and the localized vouchers word, which also
			// becomes the row title.
			String value = ResourceManager.getInstance().getStringWithArgs(StringIds.event_shop_items_format, globalBuilding.eventShopItems, vouchers);
			BkValuesView.ValueItem row = new BkValuesView.ValueItem()
					.setIcon2(DrawableIds.ic_voucher)
					.setText2(value)
					.setTitle(vouchers);
			rows.add(row);
		}

		if (globalBuilding != null && !ArrayUtils.isEmpty(globalBuilding.modifierArray)) {
			AbstractModelList<Modifier> availableModifiers = gameModel.modifiers;
			// Modifier ids are resolved against the game model; ids with no match are skipped.
			ModifierList modifiers = new ModifierList();

			for (int modifierIdentifier : globalBuilding.modifierArray) {
				Modifier modifier = availableModifiers.findById(modifierIdentifier);
				if (modifier != null) {
					modifiers.addObject(modifier);
				}
			}
			// After sorting, the display order follows sortModifiers rather than the order of
			// modifierArray.
			modifiers.sortModifiers();
			for (Modifier modifier : modifiers) {
				String modifierText = modifier.getDisplayName(context);

				// The same display name is used as both the row text and its title.
				BkValuesView.ValueItem row = new BkValuesView.ValueItem()
						.setIcon2(modifier.getIconResource())
						.setText2(modifierText)
						.setTitle(modifierText);
				rows.add(row);
			}
		}
		return rows;
	}

	/**
	 * Finds the previous {@link GlobalBuilding} belonging to a {@link PlayerBuildingUpgrade}.
	 *
	 * @param playerBuildingUpgrades all {@link PlayerBuildingUpgrade}s.
	 * @param selectedBuilding       the currently selected {@link GlobalBuilding}.
	 * @param gameModel              {@link GameModel}.
	 * @return the previous {@link GlobalBuilding} or <code>null</code>.
	 */
	public static GlobalBuilding findPreviousBuilding(
			GameModel gameModel,
			PlayerBuildingUpgradeList playerBuildingUpgrades,
			GlobalBuilding selectedBuilding) {

		GlobalBuilding previousBuilding = null;
		// A null or empty upgrade list skips straight to the fallback below.
		if (playerBuildingUpgrades != null
				&& playerBuildingUpgrades.size() > 0) {
			PlayerBuildingUpgrade lastPlayerBuildingUpgrade = playerBuildingUpgrades
					.getUpgrade(playerBuildingUpgrades.size() - 1);

			// The last queued upgrade decides when the selected building's key is at or below that
			// upgrade's building id, for example key 5 against id 7 yields the level before
			// building 7.
			if (selectedBuilding != null && selectedBuilding.primaryKey <= lastPlayerBuildingUpgrade.getBuildingId() && gameModel != null) {
				GlobalBuilding globalBuilding = (GlobalBuilding) gameModel.globalBuildings.findById(lastPlayerBuildingUpgrade.getBuildingId());
				if (globalBuilding != null) {
					previousBuilding = globalBuilding.getPreviousLevel();
				}
			}
		}
		// Falls back to the selected building's own previous level when no upgrade applied or the
		// lookup found nothing; the result stays null if no building was selected.
		if (previousBuilding == null && selectedBuilding != null) {
			previousBuilding = selectedBuilding.getPreviousLevel();
		}
		return previousBuilding;
	}

	public static HabitatBuilding createBuildingInfo(
			Context context,
			GlobalBuilding visibleBuilding,
			GlobalBuilding currentBuilding,
			List<PlayerBuilding> habitatBuildings,
			OwnedHabitat habitat,
			GameModel gameModel,
			PlayerBuildingUpgradeList playerBuildingUpgrades,
			boolean isTomorrow) {
		// Despite its name, this only checks that a visible building with a non-empty cost
		// dictionary exists and the habitat has a player; affordability is computed per resource
		// below. The habitat itself must be non-null.
		boolean hasEnoughResourcesForBuilding =
				visibleBuilding != null &&
						visibleBuilding.buildResourceDictionary != null &&
						visibleBuilding.buildResourceDictionary.size() > 0 &&
						habitat.getPlayer() != null;

		if (hasEnoughResourcesForBuilding) {
			AbstractModelList<GameResource> gameResources = gameModel.resources;

			HabitatResourceMap resources = habitat.getResources();

			boolean showThousandSeparator = GameSession2.getInstance().getDefaultValues().featureThousandSeparatorDetailViews;

			SparseIntArray buildResourceDictionary = visibleBuilding.buildResourceDictionary;

			// LinkedHashMap keeps the cost dictionary's order; each entry maps a resource icon to
			// its formatted cost, name resource and an affordability flag.
			Map resourceInfos = new LinkedHashMap<>(buildResourceDictionary.size());
			for (int i = 0; i < buildResourceDictionary.size(); i++) {
				int resourceKey = buildResourceDictionary.keyAt(i);
				// get the resource type from data
				GameResource gameResource = gameResources.findById(resourceKey);
				int value = buildResourceDictionary.valueAt(i);

				if (gameResource != null) {
					// get the resource capacity of the current habitat
					Resource resourceModel = resources.getResource(resourceKey);

					// The available amount depends on the resource id: ids other than 7 with a
					// habitat resource entry use that amount; otherwise ids outside 8, 10, 11 and
					// 12 use the player's getGold value, and those four use the level of the
					// matching habitat building. For example, a cost of 3 for id 10 with building
					// level 3 counts as affordable.
					int enoughCapacity = gameResource.getId() != 7 && resourceModel != null
							? resourceModel.getAmount()
							: gameResource.getId() != 10 && gameResource.getId() != 8 && gameResource.getId() != 11 && gameResource.getId() != 12
							? habitat.getPlayer().getGold()
							: PlayerBuildingUtils.getBuildingLevel(habitatBuildings, gameResource.getId());
					String valueText = ResourceManager.getInstance().formatNumberWithOptions(value, showThousandSeparator);
					// The flag is true when the cost does not exceed the available amount, so 500
					// against 800 is true and 900 against 800 is false.
					resourceInfos.put(gameResource.getIconRes(), new Triple<>(valueText, gameResource.getNameRes(), value <= enoughCapacity));
				}
			}

			// The build duration is stored in seconds and converted to milliseconds before
			// formatting, so 90 becomes 90000.
			String buildDuration = DurationFormatter.format(TimeUnit.SECONDS.toMillis(visibleBuilding.buildDuration));

			GlobalBuilding maxUpgradeBuilding = null;
			// The upgrade list must be non-null here, unlike in findPreviousBuilding, which
			// accepts null.
			if (!playerBuildingUpgrades.isEmpty()) {
				PlayerBuildingUpgrade lastPlayerBuildingUpgrade = playerBuildingUpgrades.getUpgrade(playerBuildingUpgrades.size() - 1);
				// The maximum comes from the target id of the last queued upgrade, not its
				// building id.
				maxUpgradeBuilding = (GlobalBuilding) gameModel.globalBuildings.findById(lastPlayerBuildingUpgrade.getBuildingTargetId());
			}
			GlobalBuilding previousBuilding = findPreviousBuilding(gameModel, playerBuildingUpgrades, currentBuilding);

			int buildingState;

			// State 1 when the visible building is queued and its level does not exceed the
			// queue's highest target; the remaining checks run in order and the first match wins.
			// currentBuilding must be non-null for the next check.
			if (!playerBuildingUpgrades.isEmpty() &&
					maxUpgradeBuilding != null &&
					visibleBuilding.getLevel() <= maxUpgradeBuilding.getLevel() &&
					playerBuildingUpgrades.containsId(visibleBuilding.primaryKey)) {
				//update is being built
				buildingState = 1;
			} else if (visibleBuilding.getLevel() <= currentBuilding.getLevel()) {
				//update level is <= then habitat level
				buildingState = 0;
			} else if (previousBuilding != null && visibleBuilding.getLevel() != previousBuilding.getLevel()) {
				// the visible upgrade suggestion isn't "highest building level + 1"
				buildingState = 3;
			} else {
				// it's the visible upgrade suggestion and a possible upgrade now
				buildingState = 2;
			}
			HabitatBuilding habitatBuilding = new HabitatBuilding(visibleBuilding, resourceInfos, buildDuration);

			// For the tomorrow variant the value rows describe the current building instead of the
			// visible one.
			habitatBuilding.setValueRows(createResourceRows(context, isTomorrow ? currentBuilding : visibleBuilding, habitatBuildings, gameModel));
			habitatBuilding.setLevel(buildingState); // the card state, read as the level by the upgrade list (RequirementsSection)
			return habitatBuilding;
		}

		// Reached when the building has no costs or the habitat has no player, so callers must
		// handle null.
		return null;
	}

	public static GlobalBuilding findBuildingOfUpgrade(GameModel gameModel, PlayerBuildingUpgrade upgrade) {
		// Uses the upgrade's building id, while createBuildingInfo uses the target id for the
		// queue's maximum.
		return (GlobalBuilding) gameModel.globalBuildings.findById(upgrade.getBuildingId());
	}
}
