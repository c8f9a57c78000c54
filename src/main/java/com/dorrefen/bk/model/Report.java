/*
 * Builds a serializable report model from a server report. updateFromServer copies the detail
 * fields and converts server timestamps with BkDeviceDate.fromMillisAdjusted and the ServerConfig.
 * It also resolves three habitats: the source and destination through createHabitat, which
 * combines report data with the Database, and the report's own habitat by matching
 * report.habitatId in the given habitat list. The getters expose those values, and toBattleParty
 * repackages the own habitat's id and name, the battle type, units and losses as a
 * BkServerReportBattleParty.
 */
package com.dorrefen.bk.model;

import com.dorrefen.common.model.BkDeviceDate;
import android.util.SparseIntArray;

import com.dd.plist.NSDictionary;
import app.support.GameSession;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.habitat.Transit$Type;
import com.dorrefen.bk.model.server.BkServerConqueror;
import com.dorrefen.bk.model.server.BkServerHabitatList;
import com.dorrefen.bk.model.server.BkServerReport;
import com.dorrefen.bk.model.server.BkServerReportBattleParty;
import com.dorrefen.bk.model.server.BkServerReportHabitat;
import com.dorrefen.bk.model.server.HabitatDescriptor;

import java.io.Serializable;

public class Report implements Serializable {
    private boolean mPublished;
    private Report$Type mType;
    private int mId;
    private PublicHabitat mHabitat;
    private BkDeviceDate mDate;
    private PublicHabitat mSourceHabitat;
    private PublicHabitat mDestinationHabitat;
    private SparseIntArray mResources;
    private SparseIntArray mUnits;
    private SparseIntArray mLoss;
    private Transit$Type mTransitType;
    private BattleType mBattleType;
    /**
     * Starts as an empty array and is replaced only by a non-null server value, so
     * getDefenderUnits never returns null; mBattleParties below follows the same rule.
     */
    private BkServerReportBattlePartyArray mDefenderUnits = new BkServerReportBattlePartyArray();
    private BkServerReportBattlePartyArray mBattleParties = new BkServerReportBattlePartyArray();
    private SparseIntArray mResourceProduction;
    private SparseIntArray mUnitProduction;
    private int mCopperAmount;
    private int mSilverAmount;
    private boolean mSuccessful;
    private SparseIntArray mBuildings;
    private int mMissionId;
    private int mKnowledgeId;
    private BkServerConqueror mConqueror;
    private int mArtifactId;
    /**
     * Unlike the two arrays above, this field and the next three have no default and stay null
     * until a report supplies them.
     */
    private BkServerReportBattlePartyArray mOwnOffenderUnits;
    private BkServerReportBattlePartyArray mOwnDefenderUnits;
    private BkServerReportBattleParty mOffenderUnits;
    private BkServerReportBattlePartyArray mForeignDefenderUnits;
    private int mSilverAmountRequired;
    private String mHabitatName;
    private BkDeviceDate mImpactDate;
    /**
     * Transient, so it is not serialized and reads back as 0 after deserialization, while
     * mHabitatName is kept; toBattleParty uses both.
     */
    private transient int mHabitatId;

    /**
     * Requires non-null report.details and list, which are dereferenced without checks. Fields
     * read without a null check are overwritten on every call. The dates, battle-party arrays and
     * habitats are set only when the server sends them, so a repeated call keeps earlier values
     * for anything the new report omits.
     */
    public void updateFromServer(BkServerReport report, BkServerHabitatList list, GameSession context, Database db, ServerConfig serverConfig) {
        mPublished = report.published;
        // fromId gives null for an id with no Report$Type constant, so mType can be null.
        mType = Report$Type.fromId(report.type);
        mId = report.id;
        if (report.date != null)
            mDate = BkDeviceDate.fromMillisAdjusted(report.date.getTime(), serverConfig);

        // These SparseIntArray references are stored as they are, so the report and the server
        // object share the same arrays.
        mResources = report.details.resources;
        mUnits = report.details.units;
        mLoss = report.details.losses;
        mTransitType = report.details.transitType;
        mBattleType = BattleType.fromValue(report.details.battleType);
        mResourceProduction = report.details.resourceProduction;
        mUnitProduction = report.details.unitProduction;
        mCopperAmount = report.details.copperAmount;
        mSilverAmount = report.details.silverAmount;
        mSuccessful = report.details.successful;
        if (report.details.impactDate != null)
            mImpactDate = BkDeviceDate.fromMillisAdjusted(report.details.impactDate.getTime(), serverConfig);
        mBuildings = report.details.buildings;
        mMissionId = report.details.missionId;
        mKnowledgeId = report.details.knowledgeId;
        mArtifactId = report.details.artifactId;
        mConqueror = report.details.conqueror;
        if (report.details.battleParties != null) {
            mBattleParties = report.details.battleParties;
        }

        if (report.details.defenderUnits != null) {
            mDefenderUnits = report.details.defenderUnits;
        }

        if (report.details.ownOffenderUnits != null) {
            mOwnOffenderUnits = report.details.ownOffenderUnits;
        }

        if (report.details.ownDefenderUnits != null) {
            mOwnDefenderUnits = report.details.ownDefenderUnits;
        }

        if (report.details.offenderUnits != null) {
            mOffenderUnits = report.details.offenderUnits;
        }

        if (report.details.foreignDefenderUnits != null) {
            mForeignDefenderUnits = report.details.foreignDefenderUnits;
        }

        if (report.details.sourceHabitat != null)
            mSourceHabitat = createHabitat(context, db, serverConfig, report.details.sourceHabitat);

        if (report.details.destinationHabitat != null)
            mDestinationHabitat = createHabitat(context, db, serverConfig, report.details.destinationHabitat);

        // There is no break, so when several descriptors carry the id the last one wins; when none
        // does, mHabitat, mHabitatId and mHabitatName keep their previous values. The matching
        // descriptor itself gets the serverConfig assigned.
        for (HabitatDescriptor descriptor : list.habitats) {
            if (descriptor.id == report.habitatId) {
                descriptor.serverConfig = serverConfig;
                PublicHabitat habitat = new PublicHabitat();
                habitat.applyDescriptor(descriptor);
                mHabitat = habitat;
                mHabitatId = descriptor.id;
                // The name is resolved here, where a GameSession is at hand, because toBattleParty
                // takes no context to resolve it later.
                mHabitatName = mHabitat.getName(context);
            }
        }

        mSilverAmountRequired = report.details.silverAmountRequired;
    }

    /**
     * Builds a descriptor from the report habitat's id, localized name and map coordinates,
     * applies it to a new PublicHabitat, then lets loadFromDatabase complete it from the Database
     * using the same descriptor.
     */
    private PublicHabitat createHabitat(GameSession context, Database db, ServerConfig serverConfig, BkServerReportHabitat reportHabitat) {
        HabitatDescriptor descriptor = new HabitatDescriptor();
        descriptor.id = reportHabitat.id;
        descriptor.serverConfig = serverConfig;
        descriptor.name = reportHabitat.getLocalizedName(context);
        descriptor.mapX = reportHabitat.mapX;
        descriptor.mapY = reportHabitat.mapY;
        final PublicHabitat result = new PublicHabitat();
        result.applyDescriptor(descriptor);
        result.loadFromDatabase(db, descriptor);
        return result;
    }

    public boolean getPublished() {
        return mPublished;
    }

    /**
     * Changes only this local copy; the next updateFromServer overwrites it with the server's
     * published flag.
     */
    public void setPublished(boolean published) {
        mPublished = published;
    }

    public Report$Type getType() {
        return mType;
    }

    public int getId() {
        return mId;
    }

    public PublicHabitat getHabitat() {
        return mHabitat;
    }

    public BkDeviceDate getDate() {
        return mDate;
    }

    public PublicHabitat getSourceHabitat() {
        return mSourceHabitat;
    }

    public PublicHabitat getDestinationHabitat() {
        return mDestinationHabitat;
    }

    public SparseIntArray getResources() {
        return mResources;
    }

    public SparseIntArray getUnits() {
        return mUnits;
    }

    public SparseIntArray getLoss() {
        return mLoss;
    }

    public Transit$Type getTransitType() {
        return mTransitType;
    }

    public BattleType getBattleType() {
        return mBattleType;
    }

    public BkServerReportBattlePartyArray getDefenderUnits() {
        return mDefenderUnits;
    }

    public BkServerReportBattlePartyArray getBattleParties() {
        return mBattleParties;
    }

    public SparseIntArray getResourceProduction() {
        return mResourceProduction;
    }

    public SparseIntArray getUnitProduction() {
        return mUnitProduction;
    }

    public int getCopperAmount() {
        return mCopperAmount;
    }

    public int getSilverAmount() {
        return mSilverAmount;
    }

    public boolean isSuccessful() {
        return mSuccessful;
    }

    public SparseIntArray getBuildings() {
        return mBuildings;
    }

    public int getMissionId() {
        return mMissionId;
    }

    public int getKnowledgeId() {
        return mKnowledgeId;
    }

    public BkServerConqueror getConqueror() {
        return mConqueror;
    }

    public int getArtifactId() {
        return mArtifactId;
    }

    /**
     * Null when no report has supplied own offender units; the same holds for the three getters
     * that follow.
     */
    public BkServerReportBattlePartyArray getOwnOffenderUnits() {
        return mOwnOffenderUnits;
    }

    public BkServerReportBattlePartyArray getOwnDefenderUnits() {
        return mOwnDefenderUnits;
    }

    public BkServerReportBattleParty getOffenderUnits() {
        return mOffenderUnits;
    }

    public BkServerReportBattlePartyArray getForeignDefenderUnits() {
        return mForeignDefenderUnits;
    }

    /**
     * Wraps this report's own habitat, battle type, units and losses in a new battle party. The
     * name is set by passing an NSDictionary with the key name to BkServerReportHabitat.parse
     * rather than by assigning a field; units and losses are the report's own arrays, not copies.
     */
    public BkServerReportBattleParty toBattleParty() {
        BkServerReportHabitat habitat = new BkServerReportHabitat();
        // The habitat id is set from the id of the habitat matched during update.
        habitat.id = mHabitatId;

        NSDictionary habitatDict = new NSDictionary();
        habitatDict.put("name", mHabitatName);
        BkServerReportHabitat.parse(habitat, habitatDict);

        BkServerReportBattleParty party = new BkServerReportBattleParty();
        party.habitat = habitat;
        party.battleType = mBattleType;
        party.units = mUnits;
        party.losses = mLoss;

        return party;
    }

    public int getSilverAmountRequired() {
        return mSilverAmountRequired;
    }
}
