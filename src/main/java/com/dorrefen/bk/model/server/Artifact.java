/*
 * Models an artifact received from the server: a percentage, target, type and occurrence type,
 * plus resource ids looked up from its identifier. toPlist writes the same keys the matching
 * extractor reads, so a saved artifact can be read back. loadResources resolves icon and string
 * ids through ResourceManager. isValid stays false until each id in its check differs from -1.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.habitat.AbstractModelObject;

import java.math.BigDecimal;

import galvodex.Extract;

import app.support.StringIds;

public class Artifact extends AbstractModelObject {

    public static final int[] pairZeroNeg = {0, -1};
    public static final int[] pairSixNeg = {6, -1};
    public static final int[] pairFourOne = {4, 1};
    public static final int[] pairFiveOne = {5, 1};
    public static final int[] pairSixOne = {6, 1};
    public static final int[] pairZeroOne = {0, 1};
    public static final int[] pairThreeTwo = {3, 2};
    public static final int[] pairZeroTwo = {0, 2};
    public static final int[] pairZeroFour = {0, 4};


    @Extract
    public BigDecimal percentage = BigDecimal.ZERO;
    @Extract
    public int target;
    @Extract
    public int type;
    @Extract
    public int occurrenceType;

    /**
     * Id of the icon for the artifact.
     */
    private int iconId = -1;

    /**
     * Like iconId, -1 means not yet resolved, and isValid treats it as missing.
     */
    private int resourceId = -1;
    private int nameId = -1;


    @Override
    public NSObject toPlist() {
        NSDictionary dict = (NSDictionary) super.toPlist();

        // The BigDecimal is stored as its unscaled digits, written as a string so values beyond
        // long range survive, together with its scale. For example, 12.5 is written as "125" with
        // scale 1.
        dict.put("percentageInt", NSObject.wrap(this.percentage.unscaledValue().toString()));
        dict.put("percentageScale", NSObject.wrap(this.percentage.scale()));
        dict.put("target", NSObject.wrap(this.target));
        dict.put("type", NSObject.wrap(this.type));
        dict.put("occurrenceType", NSObject.wrap(this.occurrenceType));
        return dict;
    }

    @Override
    protected void loadResources() {
        String iconIdentifier = ResourceManager.getInstance().getProcessedString(identifier);
        // The name lookup ignores the rarity part of the identifier
        String baseIdentifier = identifier.replace("Uncommon", "").replace("UltraRare", "")
            .replace("Epic", "").replace("Common", "").replace("Rare", "");
        // UltraRare is stripped before Rare, so no leftover "Ultra" stays in the name key. For
        // example, swordUltraRare gives sword for the name, while the icon lookups keep the full
        // identifier.
        String nameIdentifier = ResourceManager.getInstance().getProcessedString(baseIdentifier);

        final ResourceManager r = ResourceManager.getInstance();
        iconId = r.getDrawableId(iconIdentifier + "_icon");
        // Falls back to the default artifact name when no string exists for the stripped
        // identifier.
        nameResId = r.getStringIdOrDefault("bk_server_artifact_" + nameIdentifier,
            StringIds.defaultArtifactName);
        resourceId = r.getStringId(iconIdentifier);
        nameId = r.getDrawableId(iconIdentifier);
    }

    @Override
    public boolean isValid() {
        // All three ids must have moved off -1, which requires loadResources to have run first.
        return super.isValid() && iconId != -1 && nameId != -1 && resourceId != -1;
    }
}
