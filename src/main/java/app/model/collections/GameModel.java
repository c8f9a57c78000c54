/*
 * Holds the static game data lists of one server version, fills them from a server answer, and
 * keeps the last committed set as a binary property list in the cache folder, named after the
 * server version. forVersion reads a kept file back through BkServerResponse.parse and update;
 * commit makes the model's version the current one, deletes the kept files and writes every list
 * again, together with the running build's version code. The static helpers find kept files by
 * file name prefix and suffix; the newest one by modification time supplies the version sent at
 * login and is checked against the build by isStale.
 */
package app.model.collections;

import com.dd.plist.BinaryPropertyListParser;
import com.dd.plist.BinaryPropertyListWriter;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.SkillList;
import com.dorrefen.bk.model.habitat.AbstractModelObject;
import com.dorrefen.bk.model.server.BkServerResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.log.Logger;
import artifacts.ArtifactList;

/**
 * The static game data of one server version (buildings, knowledge, units, resources, ...). A
 * model is filled from a login answer, and the last one is kept in the cache folder so that a later
 * login to the same server version can tell the server that the lists need not be sent again.
 */
public class GameModel {
    /**
     * The file name is prefix + server version + suffix; storedFiles matches both ends and
     * getClientCacheVersion cuts both off, so the three must agree.
     */
    private static final String FILE_PREFIX = "gamemodel-";
    private static final String FILE_SUFFIX = ".plist";

    /**
     * Static and shared by every instance; only commit sets it (even to null) and clearAll clears
     * it.
     */
    private static String currentVersion;

    /**
     * Every list starts empty, so a fresh model is not valid, and update and commit never meet a
     * null list.
     */
    public BuildingList buildingList = new BuildingList(0);
    public SortedObjectList knowledge = new SortedObjectList(0);
    public ModifierList modifiers = new ModifierList(0);
    public GameResourceList resources = new GameResourceList(0);
    public UnitList units = new UnitList(0);
    public MissionList missions = new MissionList(0);
    public SortedUpgradeList habitatUpgrades = new SortedUpgradeList(0);
    public SpecialAbilityList specialAbilities = new SpecialAbilityList(0);
    public GlobalBuildingList globalBuildings = new GlobalBuildingList(0);
    public RegionBuildingList regionBuildings = new RegionBuildingList(0);
    public GlobalBuildingForAllianceList allianceBuildings = new GlobalBuildingForAllianceList(0);
    public ModelItemList regions = new ModelItemList(0);
    public ModelTargetList passPackageList = new ModelTargetList(0);
    public HeroesList heroes = new HeroesList(0);
    public HeroPieceList heroPieces = new HeroPieceList(0);
    public SkillList skills = new SkillList(0);
    public GameOrderList orders = new GameOrderList(0);
    public BenefitList benefitList = new BenefitList(0);
    public SortedQueueList effects = new SortedQueueList(0);
    public AllianceBuffList allianceBuffs = new AllianceBuffList(0);
    public BuffList buffs = new BuffList(0);
    /** The artifacts of the game data (player artifacts resolve theirs here by id). */
    public ArtifactList artifacts = new ArtifactList(0);

    /**
     * Set by forVersion only after a successful read, or by setVersion; commit names the kept file
     * by it.
     */
    private String version;

    /**
     * The server version of the model in use; null before one is loaded.
     */
    public static String getVersion() {
        return currentVersion;
    }

    /**
     * The model kept for that version, or an empty model when none is kept or it cannot be read.
     */
    public static GameModel forVersion(String serverVersion) {
        // fileFor runs before the null check, but for a null version its file is never used
        // because the empty model is returned first.
        GameModel model = new GameModel();
        File file = fileFor(serverVersion);
        if (serverVersion == null || !file.exists()) {
            return model;
        }
        try {
            // A root that is not a dictionary throws ClassCastException, which is caught below;
            // the kept dictionary goes through the same parser as a server answer.
            NSDictionary root = (NSDictionary) BinaryPropertyListParser.parse(file);
            model.update(BkServerResponse.parse(root, GameSession2.getInstance()));
            model.version = serverVersion;
        } catch (Exception e) {
            Logger.tag("GameModel").error(e, "Stored game model could not be read");
            // Returns a new model rather than the one being filled, because update may already
            // have taken some lists before the failure.
            return new GameModel();
        }
        return model;
    }

    /**
     * A kept model is stale when another build of the app wrote it.
     */
    public static boolean isStale() {
        // Having no kept file counts as not stale.
        File file = latestFile();
        if (file == null) {
            return false;
        }
        try {
            NSDictionary root = (NSDictionary) BinaryPropertyListParser.parse(file);
            NSObject clientVersion = root.get("clientVersion");
            // A missing or non-numeric clientVersion, or one that differs from the running build's
            // version code, makes the file stale; any read or parse failure does too.
            return !(clientVersion instanceof NSNumber)
                    || ((NSNumber) clientVersion).intValue() != ResourceManager.getInstance().getVersionCode();
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Deletes every kept model.
     */
    public static void clearAll() {
        for (File file : storedFiles()) {
            // A file that cannot be deleted is only logged and stays, so hasClientCacheVersion may
            // still find it.
            if (!file.delete()) {
                Logger.tag("GameModel").warn("Could not delete " + file.getName());
            }
        }
        // Cleared even when some deletes failed.
        currentVersion = null;
    }

    public static boolean hasClientCacheVersion() {
        // True as soon as any file matches the name pattern; its content is not checked.
        return latestFile() != null;
    }

    /**
     * The server version of the kept model, sent at login so the server may leave the lists out.
     */
    public static String getClientCacheVersion() {
        File file = latestFile();
        if (file == null) {
            return null;
        }
        String name = file.getName();
        // Example: "gamemodel-abc.plist" is 19 characters; substring(10, 19 - 6) gives "abc".
        return name.substring(FILE_PREFIX.length(), name.length() - FILE_SUFFIX.length());
    }

    /**
     * Takes every list the answer carries; lists it leaves out stay as they are.
     */
    public void update(BkServerResponse response) {
        // An empty list in the answer is taken as left out, so a partial answer keeps the current
        // lists; a non-empty one replaces the field by the answer's own list object.
        if (!response.building.isEmpty()) buildingList = response.building;
        if (!response.knowledge.isEmpty()) knowledge = response.knowledge;
        if (!response.modifier.isEmpty()) modifiers = response.modifier;
        if (!response.resource.isEmpty()) resources = response.resource;
        if (!response.unit.isEmpty()) units = response.unit;
        if (!response.mission.isEmpty()) missions = response.mission;
        if (!response.upgrade.isEmpty()) habitatUpgrades = response.upgrade;
        if (!response.specialAbility.isEmpty()) specialAbilities = response.specialAbility;
        if (!response.globalBuilding.isEmpty()) globalBuildings = response.globalBuilding;
        if (!response.regionBuilding.isEmpty()) regionBuildings = response.regionBuilding;
        if (!response.globalBuildingForAlliance.isEmpty()) allianceBuildings = response.globalBuildingForAlliance;
        if (!response.region.isEmpty()) regions = response.region;
        if (!response.passPackage.isEmpty()) passPackageList = response.passPackage;
        if (!response.heroes.isEmpty()) heroes = response.heroes;
        if (!response.heroesPieces.isEmpty()) heroPieces = response.heroesPieces;
        if (!response.skills.isEmpty()) skills = response.skills;
        if (!response.gameOrders.isEmpty()) orders = response.gameOrders;
        if (!response.benefits.isEmpty()) benefitList = response.benefits;
        if (!response.triggeredEffects.isEmpty()) effects = response.triggeredEffects;
        if (!response.allianceBuff.isEmpty()) allianceBuffs = response.allianceBuff;
        if (!response.buff.isEmpty()) buffs = response.buff;
        if (!response.artifact.isEmpty()) artifacts = response.artifact;
    }

    /**
     * A usable model has buildings, knowledge, units, missions, modifiers and resources.
     */
    public boolean isValid() {
        // Only these six lists are checked; the others may be empty in a valid model.
        return !buildingList.isEmpty() && !knowledge.isEmpty() && !units.isEmpty()
                && !missions.isEmpty() && !modifiers.isEmpty() && !resources.isEmpty();
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Makes this the model in use and keeps it, replacing any model kept for another version.
     */
    public void commit() {
        // Assigned before the null check, so committing a model without a version clears the
        // current version and keeps nothing on disk.
        currentVersion = version;
        if (version == null) {
            return;
        }
        // Delete results are ignored; all kept files, including one for the same version, go
        // before writing, so normally only the new file remains.
        for (File file : storedFiles()) {
            file.delete();
        }
        NSDictionary root = new NSDictionary();
        // forVersion takes the version from the file name, not from this entry; isStale reads
        // clientVersion.
        root.put("serverVersion", version);
        root.put("clientVersion", ResourceManager.getInstance().getVersionCode());
        // forVersion can only take back lists whose keys BkServerResponse.parse reads, so these
        // keys have to be the ones it looks for.
        put(root, "Building", buildingList);
        put(root, "Knowledge", knowledge);
        put(root, "Modifier", modifiers);
        put(root, "Resource", resources);
        put(root, "Unit", units);
        put(root, "Mission", missions);
        put(root, "Upgrade", habitatUpgrades);
        put(root, "SpecialAbility", specialAbilities);
        put(root, "GlobalBuilding", globalBuildings);
        put(root, "RegionBuilding", regionBuildings);
        put(root, "GlobalBuildingForAlliance", allianceBuildings);
        put(root, "Region", regions);
        put(root, "PassPackage", passPackageList);
        put(root, "Hero", heroes);
        put(root, "HeroPiece", heroPieces);
        put(root, "Skill", skills);
        put(root, "GameOrder", orders);
        put(root, "Benefit", benefitList);
        put(root, "TriggeredEffect", effects);
        put(root, "AllianceBuff", allianceBuffs);
        put(root, "Buff", buffs);
        put(root, "Artifact", artifacts);
        try {
            // A failed write is only logged; the old files are already gone, so nothing stays kept
            // while currentVersion is already set.
            BinaryPropertyListWriter.write(fileFor(version), root);
        } catch (Exception e) {
            Logger.tag("GameModel").error(e, "Game model could not be kept");
        }
    }

    private static void put(NSDictionary root, String key, AbstractModelList<?> list) {
        // Each item is turned into its plist form; an empty list is written as an empty array.
        List<NSObject> items = new ArrayList<>(list.size());
        for (AbstractModelObject item : list) {
            items.add(item.toPlist());
        }
        root.put(key, new NSArray(items.toArray(new NSObject[0])));
    }

    private static File fileFor(String serverVersion) {
        return new File(ResourceManager.getInstance().getCacheDirPath(), FILE_PREFIX + serverVersion + FILE_SUFFIX);
    }

    private static List<File> storedFiles() {
        List<File> result = new ArrayList<>();
        // listFiles gives null when the folder is missing or cannot be listed; that case yields an
        // empty list.
        File[] files = new File(ResourceManager.getInstance().getCacheDirPath()).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().startsWith(FILE_PREFIX) && file.getName().endsWith(FILE_SUFFIX)) {
                    result.add(file);
                }
            }
        }
        return result;
    }

    private static File latestFile() {
        File latest = null;
        for (File file : storedFiles()) {
            // Strictly greater, so when files share a modification time the first one listed wins,
            // and listFiles sets no order.
            if (latest == null || file.lastModified() > latest.lastModified()) {
                latest = file;
            }
        }
        return latest;
    }

    /**
     * Re-resolves the names and resources of every model object, e.g. after a language change.
     */
    public void reload() {
        // Holds the same fields that update and commit handle; a list left out here would keep its
        // old names after a reload.
        AbstractModelList<?>[] lists = {buildingList, knowledge, modifiers, resources, units, missions,
                habitatUpgrades, specialAbilities, globalBuildings, regionBuildings, allianceBuildings, regions,
                passPackageList, heroes, heroPieces, skills, orders, benefitList, effects, allianceBuffs, buffs,
                artifacts};
        for (AbstractModelList<?> list : lists) {
            list.reloadAll();
        }
    }
}
