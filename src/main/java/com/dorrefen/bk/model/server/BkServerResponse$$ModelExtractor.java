/*
 * Fills a BkServerResponse from a parsed property-list response. The base RequestResponse
 * extractor runs first. Then, if the root is an NSDictionary, each known key is copied into its
 * field: scalars, dates and primitive arrays go through the shared INSExtractor, each nested
 * object gets a fresh model built by its own $$ModelExtractor, and each array key becomes a typed
 * list with one new model per entry. The same ExtractionContext is handed to every nested
 * extractor and to each date read after "time". A nested or list key that is absent leaves its
 * field exactly as it was.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.engine.net.RequestResponse$$ModelExtractor;
import com.dorrefen.bk.model.SkillList;

import app.model.collections.AllianceBuffList;
import app.model.collections.BenefitList;
import app.model.collections.BuffList;
import app.model.collections.BuildingList;
import app.model.collections.GameOrderList;
import app.model.collections.GameResourceList;
import app.model.collections.GlobalBuildingForAllianceList;
import app.model.collections.GlobalBuildingList;
import app.model.collections.HeroesList;
import app.model.collections.HeroPieceList;
import app.model.collections.MissionList;
import app.model.collections.ModelItemList;
import app.model.collections.ModelTargetList;
import app.model.collections.ModifierList;
import app.model.collections.RegionBuildingList;
import app.model.collections.SortedObjectList;
import app.model.collections.SortedQueueList;
import app.model.collections.SortedUpgradeList;
import app.model.collections.SpecialAbilityList;
import app.model.collections.UnitList;

import artifacts.ArtifactList;
import artifacts.ArtifactPatternList;

import extraction.ExtractionContext;

import galvodex.internal.INSExtractor;

/**
 * T is bounded by BkServerResponse so that an extractor for a subclass can extend this one and
 * call super.extract, the same way this class builds on RequestResponse$$ModelExtractor.
 */
public class BkServerResponse$$ModelExtractor<T extends BkServerResponse> extends RequestResponse$$ModelExtractor<T> {
	public BkServerResponse$$ModelExtractor() {
	}

	/**
	 * Work happens in a fixed order: base fields, then server time, then the remaining keys from
	 * top to bottom. If from is not a dictionary, only the base extraction runs. Because the order
	 * is fixed, an exception partway through leaves every field before it already written.
	 */
	@Override
	public void extract(T to, NSObject from, INSExtractor extractor, ExtractionContext context) {
		// This call comes before the dictionary check, so the base extractor receives every input,
		// including non-dictionaries, and handles it on its own terms.
		super.extract(to, from, extractor, context);
		if (from instanceof NSDictionary) {
			NSDictionary object = (NSDictionary) from;
			// The response's "time" is read with no fallback and no context, then stored in the
			// context. This happens before every later date read in this method, and all of those
			// reads are handed that same context, so this response's server time is already in it
			// when they run.
			context.setServerTime(extractor.getDeviceDate(object, "time", null, null));
			NSObject object1 = object.get("defaultValues");
			// A nested object is built only when its key is present. A missing key keeps whatever
			// the field already held rather than resetting it to null. When the key is present, a
			// new DefaultValues replaces the old object instead of updating it.
			if (object1 != null) {
				to.defaultValues = new DefaultValues();
				new DefaultValues$$ModelExtractor().extract(to.defaultValues, object1, extractor, context);
				// Called after defaultValues has been fully extracted. It is the only nested
				// object in this method that gets an onFinishedExtracting call; data, map and the
				// list entries do not.
				to.defaultValues.onFinishedExtracting();
			}
			NSObject object2 = object.get("Data");
			if (object2 != null) {
				// "Data" fills the field data through BkServerData$$ModelExtractor, which gets the
				// same context, so anything it does with the server time sees the value set above.
				to.data = new BkServerData();
				new BkServerData$$ModelExtractor().extract(to.data, object2, extractor, context);
			}
			// From here on, date keys pass the context as the last argument, unlike "time" above,
			// and pass the field's current value as the fallback.
			to.worldDawn = extractor.getDeviceDate(object, "worldDawn", to.worldDawn, context);
			to.worldDusk = extractor.getDeviceDate(object, "worldDusk", to.worldDusk, context);
			to.sessionTimeout = extractor.getDouble(object, "sessionTimeout", to.sessionTimeout);
			to.serverVersion = extractor.getString(object, "serverVersion", to.serverVersion);
			to.unreadDiscussionCount = extractor.getInt(object, "unreadDiscussionCount", to.unreadDiscussionCount);
			to.unreadSystemMessageCount = extractor.getInt(object, "unreadSystemMessageCount", to.unreadSystemMessageCount);
			to.unreadRealDiscussionCount = extractor.getInt(object, "unreadRealDiscussionCount", to.unreadRealDiscussionCount);
			to.unreadReportCount = extractor.getInt(object, "unreadReportCount", to.unreadReportCount);
			to.serverName = extractor.getString(object, "serverName", to.serverName);
			to.selectedPlayer = extractor.getInt(object, "selectedPlayer", to.selectedPlayer);
			NSObject object3 = object.get("map");
			if (object3 != null) {
				to.map = new BkServerMap();
				new BkServerMap$$ModelExtractor().extract(to.map, object3, extractor, context);
			}
			to.vacationStartDate = extractor.getDeviceDate(object, "vacationStartDate", to.vacationStartDate, context);
			// Int and string arrays are read whole by the extractor, with the current array as the
			// fallback. They are not walked entry by entry like the list keys further down.
			to.habitatUnderAttackArray = extractor.getIntArray(object, "habitatUnderAttackArray", to.habitatUnderAttackArray);
			to.nextUpdateDate = extractor.getDeviceDate(object, "nextUpdateDate", to.nextUpdateDate, context);
			to.omittedEntityArray = extractor.getStringArray(object, "omittedEntityArray", to.omittedEntityArray);
			to.currentDataLag = extractor.getInt(object, "currentDataLag", to.currentDataLag);
			NSObject object4 = object.get("trackableEventFailedBatchActions");
			if (object4 != null) {
				to.trackableEventFailedBatchActions = new BkServerEventFailedActionList();
				new BkServerEventFailedActionList$$ModelExtractor().extract(to.trackableEventFailedBatchActions, object4, extractor, context);
			}
			to.unreadThreadArray = extractor.getStringArray(object, "unreadThreadArray", to.unreadThreadArray);
			// Read with getBooleanObject, whereas subscriptionModified below uses getBoolean.
			to.advCluster = extractor.getBooleanObject(object, "advCluster", to.advCluster);
			to.maximumPurchasedGoldAmount = extractor.getInt(object, "maximumPurchasedGoldAmount", to.maximumPurchasedGoldAmount);
			to.responseTimestamp = extractor.getString(object, "responseTimestamp", to.responseTimestamp);
			to.lastAllianceReportDate = extractor.getDeviceDate(object, "lastAllianceReportDate", to.lastAllianceReportDate, context);
			to.lastReadAllianceReportDate = extractor.getDeviceDate(object, "lastReadAllianceReportDate", to.lastReadAllianceReportDate, context);
			to.extendedExpansionRadiusTimeout = extractor.getDeviceDate(object, "extendedExpansionRadiusTimeout", to.extendedExpansionRadiusTimeout, context);
			to.playerGoldAmount = extractor.getInt(object, "playerGoldAmount", to.playerGoldAmount);
			to.lastRegionCycleRuntime = extractor.getDeviceDate(object, "lastRegionCycleRuntime", to.lastRegionCycleRuntime, context);
			to.nextCycleCalculationWindowStartTime = extractor.getDeviceDate(object, "nextCycleCalculationWindowStartTime", to.nextCycleCalculationWindowStartTime, context);
			to.nextCycleCalculationWindowEndTime = extractor.getDeviceDate(object, "nextCycleCalculationWindowEndTime", to.nextCycleCalculationWindowEndTime, context);
			to.medalRankingPeriodEnd = extractor.getDeviceDate(object, "medalRankingPeriodEnd", to.medalRankingPeriodEnd, context);
			to.medalRankingPeriodStart = extractor.getDeviceDate(object, "medalRankingPeriodStart", to.medalRankingPeriodStart, context);
			to.nextMedalRankingTime = extractor.getDeviceDate(object, "nextMedalRankingTime", to.nextMedalRankingTime, context);
			to.lastRegionCycleID = extractor.getInt(object, "lastRegionCycleID", to.lastRegionCycleID);
			to.nextScheduledRewardDate = extractor.getDeviceDate(object, "nextScheduledRewardDate", to.nextScheduledRewardDate, context);
			to.remainingScheduledRewardCount = extractor.getInt(object, "remainingScheduledRewardCount", to.remainingScheduledRewardCount);
			to.subscriptionModified = extractor.getBoolean(object, "subscriptionModified", to.subscriptionModified);
			to.allowProvidingHelpAfter = extractor.getDeviceDate(object, "allowProvidingHelpAfter", to.allowProvidingHelpAfter, context);
			to.activityPointsResetTime = extractor.getDeviceDate(object, "activityPointsResetTime", to.activityPointsResetTime, context);
			to.guestAccountLifetimeEndDate = extractor.getDeviceDate(object, "guestAccountLifetimeEndDate", to.guestAccountLifetimeEndDate, context);
			// Every list key follows one pattern. Cast the value to NSArray, create a new list
			// sized to its length and one element extractor, then for each entry build a fresh
			// model, extract into it and put it in the list. An empty array yields an empty list
			// that replaces the previous one; a missing key keeps the previous list.
			NSObject object5 = object.get("Building");
			if (object5 != null) {
				// The cast assumes an NSArray. Any other plist value throws ClassCastException
				// here, after all the fields above have already been written.
				NSObject[] array = ((NSArray) object5).getArray();
				// The capacity is just the entry count. For example, a five-entry "Building" array
				// creates the BuildingList with 5 before any entry is inserted.
				to.building = new BuildingList(array.length);
				// One extractor instance serves every entry of the array; only the model objects
				// are new for each entry.
				Building$$ModelExtractor building$$ModelExtractor = new Building$$ModelExtractor();
				for (NSObject buildingObject : array) {
					Building building = new Building();
					building$$ModelExtractor.extract(building, buildingObject, extractor, context);
					// Buildings go in through insertSorted, as do Knowledge, Unit, Mission,
					// HabitatUpgrade, RegionBuilding, Benefit and TriggeredEffect entries. The
					// other lists use add, addObject or insert, so each list's order comes from
					// the method it is filled with.
					to.building.insertSorted(building);
				}
			}

			NSObject knowledgeRootObject = object.get("Knowledge");
			if (knowledgeRootObject != null) {
				NSObject[] array = ((NSArray) knowledgeRootObject).getArray();
				to.knowledge = new SortedObjectList(array.length);
				Knowledge$$ModelExtractor knowledge$$ModelExtractor = new Knowledge$$ModelExtractor();
				for (NSObject ko : array) {
					Knowledge k = new Knowledge();
					knowledge$$ModelExtractor.extract(k, ko, extractor, context);
					to.knowledge.insertSorted(k);
				}
			}

			NSObject object6 = object.get("Modifier");
			if (object6 != null) {
				NSObject[] array = ((NSArray) object6).getArray();
				to.modifier = new ModifierList(array.length);
				Modifier$$ModelExtractor modifier$$ModelExtractor = new Modifier$$ModelExtractor();

				for (NSObject modifierObject : array) {
					Modifier modifier = new Modifier();
					modifier$$ModelExtractor.extract(modifier, modifierObject, extractor, context);
					to.modifier.add(modifier);
				}
			}

			NSObject object7 = object.get("Resource");
			if (object7 != null) {
				NSObject[] array = ((NSArray) object7).getArray();
				to.resource = new GameResourceList(array.length);
				GameResource$$ModelExtractor game$$ModelExtractor = new GameResource$$ModelExtractor();

				for (NSObject gameResourceObject : array) {
					GameResource gameResource = new GameResource();
					game$$ModelExtractor.extract(gameResource, gameResourceObject, extractor, context);
					to.resource.add(gameResource);
				}
			}

			NSObject object8 = object.get("Unit");
			if (object8 != null) {
				NSObject[] array = ((NSArray) object8).getArray();
				to.unit = new UnitList(array.length);
				Unit$$ModelExtractor unit$$ModelExtractor = new Unit$$ModelExtractor();

				for (NSObject unitObject : array) {
					Unit unit = new Unit();
					unit$$ModelExtractor.extract(unit, unitObject, extractor, context);
					to.unit.insertSorted(unit);
				}
			}

			NSObject object9 = object.get("Mission");
			if (object9 != null) {
				NSObject[] array = ((NSArray) object9).getArray();
				to.mission = new MissionList(array.length);
				Mission$$ModelExtractor mission$$ModelExtractor = new Mission$$ModelExtractor();

				for (NSObject missionObject : array) {
					Mission mission = new Mission();
					mission$$ModelExtractor.extract(mission, missionObject, extractor, context);
					to.mission.insertSorted(mission);
				}
			}

			NSObject object10 = object.get("Artifact");
			if (object10 != null) {
				NSObject[] array = ((NSArray) object10).getArray();
				to.artifact = new ArtifactList(array.length);
				Artifact$$ModelExtractor artifact$$ModelExtractor = new Artifact$$ModelExtractor();

				for (NSObject artifactObject : array) {
					Artifact artifact = new Artifact();
					artifact$$ModelExtractor.extract(artifact, artifactObject, extractor, context);
					to.artifact.add(artifact);
				}
			}

			NSObject object11 = object.get("ArtifactPattern");
			if (object11 != null) {
				NSObject[] array = ((NSArray) object11).getArray();
				to.artifactPattern = new ArtifactPatternList(array.length);
				ArtifactPattern$$ModelExtractor artifactPattern$$ModelExtractor = new ArtifactPattern$$ModelExtractor();

				for (NSObject artifactPatternObject : array) {
					ArtifactPattern artifactPattern = new ArtifactPattern();
					artifactPattern$$ModelExtractor.extract(artifactPattern, artifactPatternObject, extractor, context);
					to.artifactPattern.add(artifactPattern);
				}
			}

			NSObject object12 = object.get("Buff");
			if (object12 != null) {
				NSObject[] array = ((NSArray) object12).getArray();
				to.buff = new BuffList(array.length);
				Buff$$ModelExtractor buff$$ModelExtractor = new Buff$$ModelExtractor();

				for (NSObject buffObject : array) {
					Buff buff = new Buff();
					buff$$ModelExtractor.extract(buff, buffObject, extractor, context);
					to.buff.add(buff);
				}
			}

			NSObject object13 = object.get("Upgrade");
			if (object13 != null) {
				NSObject[] array = ((NSArray) object13).getArray();
				to.upgrade = new SortedUpgradeList(array.length);
				// The key is "Upgrade", but each entry is built as a HabitatUpgrade and held in a
				// SortedUpgradeList.
				HabitatUpgrade$$ModelExtractor upgrade$$ModelExtractor = new HabitatUpgrade$$ModelExtractor();

				for (NSObject upgradeObject : array) {
					HabitatUpgrade upgrade = new HabitatUpgrade();
					upgrade$$ModelExtractor.extract(upgrade, upgradeObject, extractor, context);
					to.upgrade.insertSorted(upgrade);
				}
			}

			NSObject object14 = object.get("SpecialAbility");
			if (object14 != null) {
				NSObject[] array = ((NSArray) object14).getArray();
				to.specialAbility = new SpecialAbilityList(array.length);
				SpecialAbility$$ModelExtractor specialAbility$$ModelExtractor = new SpecialAbility$$ModelExtractor();

				for (NSObject specialAbilityObject : array) {
					SpecialAbility specialAbility = new SpecialAbility();
					specialAbility$$ModelExtractor.extract(specialAbility, specialAbilityObject, extractor, context);
					to.specialAbility.add(specialAbility);
				}
			}

			NSObject object15 = object.get("GlobalBuilding");
			if (object15 != null) {
				NSObject[] array = ((NSArray) object15).getArray();
				to.globalBuilding = new GlobalBuildingList(array.length);
				GlobalBuilding$$ModelExtractor globalBuilding$$ModelExtractor = new GlobalBuilding$$ModelExtractor();

				for (NSObject globalBuildingObject : array) {
					GlobalBuilding globalBuilding = new GlobalBuilding();
					globalBuilding$$ModelExtractor.extract(globalBuilding, globalBuildingObject, extractor, context);
					to.globalBuilding.add(globalBuilding);
				}
			}

			NSObject object16 = object.get("RegionBuilding");
			if (object16 != null) {
				NSObject[] array = ((NSArray) object16).getArray();
				to.regionBuilding = new RegionBuildingList(array.length);
				RegionBuilding$$ModelExtractor regionBuilding$$ModelExtractor = new RegionBuilding$$ModelExtractor();

				for (NSObject regionBuildingObject : array) {
					RegionBuilding regionBuilding = new RegionBuilding();
					regionBuilding$$ModelExtractor.extract(regionBuilding, regionBuildingObject, extractor, context);
					to.regionBuilding.insertSorted(regionBuilding);
				}
			}

			NSObject object17 = object.get("GlobalBuildingForAlliance");
			if (object17 != null) {
				NSObject[] array = ((NSArray) object17).getArray();
				to.globalBuildingForAlliance = new GlobalBuildingForAllianceList(array.length);
				// The "GlobalBuildingForAlliance" entries are AllianceBuilding models produced by
				// AllianceBuilding$$ModelExtractor.
				AllianceBuilding$$ModelExtractor allianceBuilding$$ModelExtractor = new AllianceBuilding$$ModelExtractor();

				for (NSObject allianceBuildingObject : array) {
					AllianceBuilding allianceBuilding = new AllianceBuilding();
					allianceBuilding$$ModelExtractor.extract(allianceBuilding, allianceBuildingObject, extractor, context);
					to.globalBuildingForAlliance.add(allianceBuilding);
				}
			}

			NSObject object18 = object.get("Region");
			if (object18 != null) {
				NSObject[] array = ((NSArray) object18).getArray();
				// Region entries are built as BkRegion but held in the general ModelItemList;
				// PassPackage below is held the same way in a ModelTargetList.
				to.region = new ModelItemList(array.length);
				BkRegion$$ModelExtractor region$$ModelExtractor = new BkRegion$$ModelExtractor();

				for (NSObject regionObject : array) {
					BkRegion region = new BkRegion();
					region$$ModelExtractor.extract(region, regionObject, extractor, context);
					to.region.add(region);
				}
			}

			NSObject object19 = object.get("PassPackage");
			if (object19 != null) {
				NSObject[] array = ((NSArray) object19).getArray();
				to.passPackage = new ModelTargetList(array.length);
				PassPackage$$ModelExtractor passPackage$$ModelExtractor = new PassPackage$$ModelExtractor();

				for (NSObject passPackageObject : array) {
					PassPackage passPackage = new PassPackage();
					passPackage$$ModelExtractor.extract(passPackage, passPackageObject, extractor, context);
					to.passPackage.add(passPackage);
				}
			}

			// The keys "Hero", "HeroPiece", "Skill", "GameOrder", "Benefit" and "TriggeredEffect"
			// fill fields whose names differ from the key (heroes, heroesPieces, skills,
			// gameOrders, benefits, triggeredEffects). Renaming a field or a key means keeping
			// this mapping in step.
			NSObject heroRootObject = object.get("Hero");
			if (heroRootObject != null) {
				NSObject[] array = ((NSArray) heroRootObject).getArray();
				to.heroes = new HeroesList(array.length);
				Hero$$ModelExtractor hero$$ModelExtractor = new Hero$$ModelExtractor();
				for (NSObject ho : array) {
					Hero h = new Hero();
					hero$$ModelExtractor.extract(h, ho, extractor, context);
					to.heroes.add(h);
				}
			}

			NSObject heroPieceRootObject = object.get("HeroPiece");
			if (heroPieceRootObject != null) {
				NSObject[] array = ((NSArray) heroPieceRootObject).getArray();
				to.heroesPieces = new HeroPieceList(array.length);
				// This local name matches the one in the Hero block but is scoped to this block
				// and holds a HeroPiece$$ModelExtractor.
				HeroPiece$$ModelExtractor hero$$ModelExtractor = new HeroPiece$$ModelExtractor();
				for (NSObject ho : array) {
					HeroPiece h = new HeroPiece();
					hero$$ModelExtractor.extract(h, ho, extractor, context);
					to.heroesPieces.add(h);
				}
			}

			NSObject skillRootObject = object.get("Skill");
			if (skillRootObject != null) {
				NSObject[] array = ((NSArray) skillRootObject).getArray();
				to.skills = new SkillList(array.length);
				Skill$$ModelExtractor skill$$ModelExtractor = new Skill$$ModelExtractor();
				for (NSObject so : array) {
					Skill s = new Skill();
					skill$$ModelExtractor.extract(s, so, extractor, context);
					to.skills.add(s);
				}
			}

			NSObject gameOrderRootObject = object.get("GameOrder");
			if (gameOrderRootObject != null) {
				NSObject[] array = ((NSArray) gameOrderRootObject).getArray();
				to.gameOrders = new GameOrderList(array.length);
				GameOrder$$ModelExtractor gameOrder$$ModelExtractor = new GameOrder$$ModelExtractor();
				for (NSObject go : array) {
					GameOrder gameOrder = new GameOrder();
					gameOrder$$ModelExtractor.extract(gameOrder, go, extractor, context);
					// GameOrderList is filled through addObject rather than add.
					to.gameOrders.addObject(gameOrder);
				}
			}

			NSObject benefitRootObject = object.get("Benefit");
			if (benefitRootObject != null) {
				NSObject[] array = ((NSArray) benefitRootObject).getArray();
				to.benefits = new BenefitList(array.length);
				Benefit$$ModelExtractor benefit$$ModelExtractor = new Benefit$$ModelExtractor();
				for (NSObject go : array) {
					Benefit benefit = new Benefit();
					benefit$$ModelExtractor.extract(benefit, go, extractor, context);
					to.benefits.insertSorted(benefit);
				}
			}
			NSObject triggeredEffectRootObject = object.get("TriggeredEffect");
			if (triggeredEffectRootObject != null) {
				NSObject[] array = ((NSArray) triggeredEffectRootObject).getArray();
				// TriggeredEffect entries go into a SortedQueueList through insertSorted.
				to.triggeredEffects = new SortedQueueList(array.length);
				TriggeredEffect$$ModelExtractor triggeredEffect$$ModelExtractor = new TriggeredEffect$$ModelExtractor();
				for (NSObject go : array) {
					TriggeredEffect triggeredEffect = new TriggeredEffect();
					triggeredEffect$$ModelExtractor.extract(triggeredEffect, go, extractor, context);
					to.triggeredEffects.insertSorted(triggeredEffect);
				}
			}

			NSObject allianceBuff = object.get("AllianceBuff");
			if (allianceBuff != null) {
				NSObject[] array = ((NSArray) allianceBuff).getArray();
				to.allianceBuff = new AllianceBuffList(array.length);
				AllianceBuff$$ModelExtractor allianceBuff$$ModelExtractor = new AllianceBuff$$ModelExtractor();
				for (NSObject ho : array) {
					AllianceBuff h = new AllianceBuff();
					allianceBuff$$ModelExtractor.extract(h, ho, extractor, context);
					// AllianceBuff is the only list filled through insert. It is also the last key
					// read, so an exception on any earlier list key means it is never reached.
					to.allianceBuff.insert(h);
				}
			}
		}
	}
}
