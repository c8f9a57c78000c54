/*
 * Holds the static game definitions and moves them between memory and a binary plist cache file
 * kept per alliance. load creates an empty model and fills it through loadFromPlist when the cache
 * file exists, and save writes the output of toPlist to the same path from getFilePath. toPlist
 * and loadFromPlist use matching dictionary keys, one array per list. isLoaded tells callers
 * whether the six core lists came through non-empty.
 */
package com.dorrefen.bk.model.game;

import com.dorrefen.bk.model.server.Artifact;

import com.dorrefen.bk.model.server.HabitatUpgrade;

import com.dorrefen.bk.model.server.GameResource;

import com.dorrefen.bk.model.server.Building;

import com.dorrefen.bk.model.server.Unit;

import android.util.Log;

import com.dd.plist.BinaryPropertyListParser;
import com.dd.plist.BinaryPropertyListWriter;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import app.support.GameSession;
import com.dorrefen.bk.model.game.artifact.ArtifactBase;
import com.dorrefen.bk.model.game.artifact.ArtifactList;
import com.dorrefen.bk.model.server.ArtifactPattern;
import com.dorrefen.bk.model.game.artifact.ArtifactPatternList;
import app.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;

/**
 * the game model serves as a container for all static
 * game content
 */
public class GameModel implements Serializable {
	/**
	 * When the file is absent, the fresh model is returned untouched, and isLoaded() is false
	 * because gameResourceList is still null. Any exception from opening, parsing or loading is
	 * caught and logged with Log.w. The model is then returned with whatever lists loadFromPlist
	 * had already replaced before the failure.
	 */
	public static GameModel load(GameSession context, String alliance) {
		GameModel gameModel = new GameModel();
		File file = new File(getFilePath(context, alliance));
		if (file.exists()) {
			// The input stream opened here is closed whether parsing succeeds or throws.
			try (FileInputStream inputStream = new FileInputStream(file)) {
				gameModel.loadFromPlist(BinaryPropertyListParser.parse(inputStream));
			} catch (Exception e) {
				Log.w(GameModel.class.getName(), e.getLocalizedMessage(), e);
			}
		}
		return gameModel;
	}

	/**
	 * Builds the cache path that load and save share, so both must receive the same alliance
	 * string; for alliance "12" the result is <cacheDir>/gamemodel-12.gm.
	 */
	public static String getFilePath(GameSession context, String alliance) {
		return context.getCacheDir().getPath() + "/gamemodel-" + alliance + ".gm";
	}

	/**
	 * version is neither written by toPlist nor read by loadFromPlist, so it does not survive a
	 * save and load.
	 */
	public String version = null;

	public BuildingList buildingList = new BuildingList(0);

	public KnowledgeList knowledgeList = new KnowledgeList(0);

	public ModifierList modifierList = new ModifierList(0);

	public UnitList unitList = new UnitList(0);

	public MissionList missionList = new MissionList(0);

	/**
	 * Unlike the other lists, this field starts null and is only set by loadFromPlist. That keeps
	 * isLoaded() false on a fresh model, and toPlist expects the field to have been assigned.
	 */
	public GameResourceList gameResourceList;

	public ArtifactList artifactList = new ArtifactList(0);

	public ArtifactPatternList artifactPatternList = new ArtifactPatternList(0);

	public BuffList buffList = new BuffList(0);

	public HabitatUpgradeList habitatUpgradeList = new HabitatUpgradeList(0);

	/**
	 * Checks the essential lists of the model for null or empty values, which would indicate
	 * the model is not fully loaded or not valid.
	 * 
	 * @return true if model is completely loaded, false if some of the mandatory lists are null or empty
	 */
	public boolean isLoaded() {

		// Only six lists are checked, so artifacts, artifact patterns, buffs and habitat upgrades
		// may be empty in a model that still counts as loaded.
		return knowledgeList != null && !knowledgeList.isEmpty() && missionList != null
				&& !missionList.isEmpty() && unitList != null && !unitList.isEmpty()
				&& modifierList != null && !modifierList.isEmpty() && buildingList != null
				&& !buildingList.isEmpty() && gameResourceList != null
				&& !gameResourceList.isEmpty();
	}

	/**
	 * Write errors are only logged; if write throws, the stream is still closed but the file may be
	 * partially written.
	 */
	public void save(GameSession context, String alliance) {
		// FileOutputStream truncates any previous cache file for this alliance before writing;
		// exceptions other than IOException, such as any thrown by toPlist, pass to the caller.
		try (FileOutputStream fileOutputStream = new FileOutputStream(getFilePath(context, alliance))) {
			BinaryPropertyListWriter.write(fileOutputStream, toPlist());
		} catch (IOException e) {
			Logger.d(GameModel.class.getName(), "IOException when saving game model", e);
		}
	}

	/**
	 * Serializes the object to a plist.
	 * 
	 * @return object as plist
	 */
	public NSObject toPlist() {
		// Every list is written under its key even when empty, as an array in the list's current
		// order, and loadFromPlist reads the same ten keys back.
		NSDictionary root = new NSDictionary();

		// Add buildings
		NSArray buildingArray = new NSArray(buildingList.size());
		for (int i = 0; i < buildingList.size(); ++i) {
			Building building = buildingList.get(i);
			buildingArray.setValue(i, building.toPlist());
		}
		root.put("Building", buildingArray);

		// Add modifiers
		NSArray modifierArray = new NSArray(modifierList.size());
		for (int i = 0; i < modifierList.size(); ++i) {
			Modifier modifier = modifierList.get(i);
			modifierArray.setValue(i, modifier.toPlist());
		}
		root.put("Modifier", modifierArray);

		// Add knowledge
		NSArray knowledgeArray = new NSArray(knowledgeList.size());
		for (int i = 0; i < knowledgeList.size(); ++i) {
			Knowledge knowledge = knowledgeList.get(i);
			knowledgeArray.setValue(i, knowledge.toPlist());
		}
		root.put("Knowledge", knowledgeArray);

		// Add game resources
		NSArray gameResourceArray = new NSArray(gameResourceList.size());
		for (int i = 0; i < gameResourceList.size(); ++i) {
			GameResource gameResource = gameResourceList.get(i);
			gameResourceArray.setValue(i, gameResource.toPlist());
		}
		root.put("GameResource", gameResourceArray);

		// Add units
		NSArray unitArray = new NSArray(unitList.size());
		for (int i = 0; i < unitList.size(); ++i) {
			Unit unit = unitList.get(i);
			unitArray.setValue(i, unit.toPlist());
		}
		root.put("Unit", unitArray);

		// Add missions
		NSArray missionArray = new NSArray(missionList.size());
		for (int i = 0; i < missionList.size(); ++i) {
			Mission mission = missionList.get(i);
			// Missions are serialized through toDictionary, and loadFromPlist reads them back with
			// Mission.parse rather than a fromPlist method.
			missionArray.setValue(i, mission.toDictionary());
		}
		root.put("Mission", missionArray);

		// Add Artifacts
		NSArray artifactArray = new NSArray(artifactList.size());
		for (int i = 0; i < artifactList.size(); ++i) {
			ArtifactBase artifact = artifactList.get(i);
			artifactArray.setValue(i, artifact.toPlist());
		}
		root.put("Artifact", artifactArray);

		// Add Patterns
		NSArray artifactPatternArray = new NSArray(artifactPatternList.size());
		for (int i = 0; i < artifactPatternList.size(); ++i) {
			ArtifactPattern pattern = artifactPatternList.get(i);
			artifactPatternArray.setValue(i, pattern.toPlist());
		}
		root.put("ArtifactPattern", artifactPatternArray);

		// Add Buffs
		NSArray buffArray = new NSArray(buffList.size());
		for (int i = 0; i < buffList.size(); ++i) {
			Buff buff = buffList.get(i);
			buffArray.setValue(i, buff.toPlist());
		}
		root.put("Buff", buffArray);

		// Add HabitatUpgrades
		NSArray upgradeArray = new NSArray(habitatUpgradeList.size());
		for (int i = 0; i < habitatUpgradeList.size(); ++i) {
			HabitatUpgrade upgrade = habitatUpgradeList.get(i);
			upgradeArray.setValue(i, upgrade.toPlist());
		}
		root.put("HabitatUpgrade", upgradeArray);

		return root;
	}

	/**
	 * Initialises the object with data in the plist.
	 * 
	 * @param plist
	 *            plist to read and initialise with
	 */
	public void loadFromPlist(NSObject plist) {
		// A root that is not a dictionary leaves every field as it was. For a dictionary, each key
		// is handled on its own: a missing key replaces that list with a new empty one, discarding
		// its previous contents. A present value is cast to NSArray, so any other type throws
		// ClassCastException.
		if (plist instanceof NSDictionary) {
			NSDictionary rootDict = (NSDictionary) plist;

			NSObject field = rootDict.get("Building");
			if (field != null) {
				NSArray array = (NSArray) field;
				// Each list is built in a local variable and assigned only once complete. If
				// parsing an item throws, that field keeps its previous list, while lists handled
				// earlier have already been replaced.
				BuildingList buildingList = new BuildingList(array.count());
				for (NSObject item : array.getArray()) {
					// Buildings, knowledge, units, missions and habitat upgrades go through
					// insertSorted, while modifiers, game resources, artifacts, patterns and buffs
					// are appended in the order they appear in the array.
					buildingList.insertSorted(Building.fromPlist(item));
				}
				this.buildingList = buildingList;
			}
			else {
				this.buildingList = new BuildingList();
			}

			field = rootDict.get("Modifier");
			if (field != null) {
				NSArray array = (NSArray) field;
				ModifierList modifierList = new ModifierList(array.count());
				for (NSObject item : array.getArray()) {
					modifierList.add(Modifier.fromPlist(item));
				}
				this.modifierList = modifierList;
			}
			else {
				this.modifierList = new ModifierList();
			}

			field = rootDict.get("Knowledge");
			if (field != null) {
				NSArray array = (NSArray) field;
				KnowledgeList knowledgeList = new KnowledgeList(array.count());
				for (NSObject item : array.getArray()) {
					knowledgeList.insertSorted(Knowledge.fromPlist(item));
				}
				this.knowledgeList = knowledgeList;
			}
			else {
				this.knowledgeList = new KnowledgeList();
			}

			field = rootDict.get("GameResource");
			if (field != null) {
				NSArray array = (NSArray) field;
				GameResourceList gameResourceList = new GameResourceList(array.count());
				for (NSObject item : array.getArray()) {
					gameResourceList.add(GameResource.fromPlist(item));
				}
				this.gameResourceList = gameResourceList;
			}
			else {
				this.gameResourceList = new GameResourceList();
			}

			field = rootDict.get("Unit");
			if (field != null) {
				NSArray array = (NSArray) field;
				UnitList unitList = new UnitList(array.count());
				for (NSObject item : array.getArray()) {
					unitList.insertSorted(Unit.fromPlist(item));
				}
				this.unitList = unitList;
			}
			else {
				this.unitList = new UnitList();
			}

			field = rootDict.get("Mission");
			if (field != null) {
				NSArray array = (NSArray) field;
				MissionList missionList = new MissionList(array.count());
				for (NSObject item : array.getArray()) {
					missionList.insertSorted(Mission.parse(item));
				}
				this.missionList = missionList;
			}
			else {
				this.missionList = new MissionList();
			}

			field = rootDict.get("Artifact");
			if (field != null) {
				NSArray array = (NSArray) field;
				ArtifactList artifactList = new ArtifactList(array.count());
				for (NSObject item : array.getArray()) {
					artifactList.add(ArtifactBase.fromPlist(item));
				}
				this.artifactList = artifactList;
			}
			else {
				this.artifactList = new ArtifactList();
			}

			field = rootDict.get("ArtifactPattern");
			if (field != null) {
				NSArray array = (NSArray) field;
				ArtifactPatternList artifactPatternList = new ArtifactPatternList(array.count());
				for (NSObject item : array.getArray()) {
					artifactPatternList.add(ArtifactPattern.fromPlist(item));
				}
				this.artifactPatternList = artifactPatternList;
			}
			else {
				this.artifactPatternList = new ArtifactPatternList();
			}

			field = rootDict.get("Buff");
			if (field != null) {
				NSArray array = (NSArray) field;
				BuffList buffList = new BuffList(array.count());
				for (NSObject item : array.getArray()) {
					buffList.add(Buff.fromPlist(item));
				}
				this.buffList = buffList;
			}
			else {
				this.buffList = new BuffList();
			}

			field = rootDict.get("HabitatUpgrade");
			if (field != null) {
				NSArray array = (NSArray) field;
				HabitatUpgradeList habitatUpgradeList = new HabitatUpgradeList(array.count());
				for (NSObject item : array.getArray()) {
					habitatUpgradeList.insertSorted(HabitatUpgrade.fromPlist(item));
				}
				this.habitatUpgradeList = habitatUpgradeList;
			}
			else {
				this.habitatUpgradeList = new HabitatUpgradeList();
			}
		}
	}
}
