/*
 * Tutorial step read from a property-list dictionary, with an availability test against the active
 * world. parsePlist copies shown, fileName, type and baseIdentifier, keeping the current value for
 * any absent key; input that is not a dictionary leaves the step unchanged. Only KNOWLEDGE steps
 * depend on the world.
 */
package com.dorrefen.bk.tutorial;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.model.ActiveWorld;
import com.dorrefen.bk.model.game.Knowledge;
import com.dorrefen.bk.util.collections.ArrayUtils;
import galvodex.NSExtractor;

/**
 * This class represents a tutorial step stored in the legacy serialization format.
 */
public class LegacyTutorialStep {
    private String baseIdentifier;
    private Type type;
    private boolean shown;
    private String fileName;

    public LegacyTutorialStep() {
        this.setShown(false);
    }

    public static LegacyTutorialStep fromPlist(NSObject plist) {
        var result = new LegacyTutorialStep();
        parsePlist(result, plist);
        return result;
    }

    /**
     * Current field values act as defaults, so this can overlay a dictionary onto an already
     * filled step.
     */
    public static void parsePlist(LegacyTutorialStep step, final NSObject plist) {
        if (plist instanceof NSDictionary) {
            var dict = (NSDictionary) plist;
            step.shown = NSExtractor.INSTANCE.getBoolean(dict, "shown", step.shown);
            step.fileName = NSExtractor.INSTANCE.getString(dict, "fileName", step.fileName);
            var typeValue = dict.get("type");
            if (typeValue != null) {
                // Type.valueOf is case-sensitive and throws IllegalArgumentException for a string
                // matching no constant name.
                step.type = Type.valueOf(NSExtractor.getStringFrom(typeValue));
            }
            step.baseIdentifier = NSExtractor.INSTANCE.getString(dict, "baseIdentifier", step.baseIdentifier);
        }
    }

    /**
     * Every type other than KNOWLEDGE counts as available.
     */
    public boolean isAvailable(final ActiveWorld activeWorld) {
        if (this.type.equals(Type.KNOWLEDGE)) {
    		/*
			A knowledge step only applies while the knowledge specified
			by the baseIdentifier exists and has not been acquired yet
			*/
            var knowledge = (Knowledge) activeWorld.gameModel.knowledge.findByIdentifier(this.baseIdentifier);
            // False when the identifier matches no knowledge or its primary key is among the
            // player's knowledge ids.
            return knowledge != null && !ArrayUtils.contains(activeWorld.getPlayer().getKnowledgeIds(), knowledge.primaryKey);
        }
        return true;
    }

    // Getters and Setters

    public boolean isShown() {
        return shown;
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }

    public String getFileName() {
        return fileName;
    }

    public Type getType() {
        return type;
    }

    public String getBaseIdentifier() {
        return baseIdentifier;
    }

    public enum Type {
        BUILDING,
        UNIT,
        KNOWLEDGE,
        MISSION,
        TRANSIT,
        NONE_TYPE,
        COMPLETED,
        ARTIFACT
    }
}
