/*
 * Base for game reports built from server report data. applyServerReport copies the id, type,
 * date, ETA and published flag, and picks the player's own habitat entry from the unit
 * dictionaries. It also converts the source and destination habitats into PublicHabitat objects
 * that later getters return. getHabitat builds the report's own habitat lazily from the stored
 * server habitat, region data and database, and formatName turns it into link text. The unit,
 * resource, building, hero and battle fields are not set here, so they keep their defaults (null,
 * -1 or an empty battle holder) unless changed elsewhere.
 */
package com.dorrefen.bk.model.reports;

import android.content.Context;
import android.util.SparseArray;
import android.util.SparseIntArray;

import androidx.annotation.NonNull;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.Database;
import com.dorrefen.bk.model.Habitable;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.Worlds;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.server.BkServerConquestResources;
import com.dorrefen.bk.model.server.BkServerHabitat;
import com.dorrefen.bk.model.server.BkServerReport;
import com.dorrefen.bk.model.server.BkServerReportBattleParty;
import com.dorrefen.bk.model.server.BkServerReportContent;
import com.dorrefen.bk.model.server.BkServerReportHabitat;
import com.dorrefen.bk.model.server.Hero;
import com.dorrefen.bk.ui.game.inbox.messages.report.EmptyBattleDataHolder;
import com.dorrefen.bk.ui.game.inbox.messages.report.IBattleDataHolder;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.util.collections.ArrayUtils;
import com.dorrefen.common.model.BkDeviceDate;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Map;

import support.TextConstants;
import app.support.StringIds;

public abstract class Report implements Habitable, Serializable {
	protected int mUnitsTitle = StringIds.units_title;
	protected int mResourcesTitle = StringIds.resources_title;
	protected int mAttackingUnitsTitle = StringIds.attacking_units_title;
	protected int mDefendingUnitsTitle = StringIds.defending_units_title;
	protected int mId;
	protected BkServerReportContent.Conqueror mConqueror;
	protected SparseIntArray mResources;
	protected SparseIntArray mUnits;
	protected SparseIntArray mBuildings;
	/**
	 * -1 marks an amount that has not been set.
	 */
	protected int mSilverAmount = -1;
	protected int mSilverAmountRequired = -1;
	protected int mCopperAmount = -1;
	protected PublicHabitat mSourceHabitat;
	protected PublicHabitat mDestinationHabitat;
	protected BkDeviceDate mDestinationETA;
	@NonNull
	protected IBattleDataHolder mBattleDataHolder = new EmptyBattleDataHolder();
	protected Map<String, Map<String, Integer>> mConquestResources = null;
	protected int mHeroId = -1;
	protected Hero mHero = null;
	protected BkServerReportHabitat[] expansionHabitats = null;
	protected int privateHabitatType = -1;

	/**
	 * Transient, so it is not serialized; getHabitat rebuilds it whenever it is null and a report
	 * habitat is stored.
	 */
	protected transient PublicHabitat cachedHabitat;
	private BkServerHabitat mReportHabitat;
	private BkServerReportHabitat mServerReportHabitat;
	private int mType;
	private BkDeviceDate mDate;
	private Database mDatabase;
	private boolean mIsPublished;
	private SparseArray<BigDecimal> mSpecialAbilityModifierDictionary = new SparseArray<BigDecimal>();

	/**
	 * Converts only while mSourceHabitat is still null, so a second applyServerReport keeps the
	 * first resolved habitat; a report without a source leaves it null.
	 */
	private PublicHabitat resolveSourceHabitat(BkServerReport pReport, Database database) {
		BkServerReportHabitat sourceHabitat = pReport.content.sourceHabitat;
		if (mSourceHabitat == null && sourceHabitat != null) {
			mSourceHabitat = toPublicHabitat(database, sourceHabitat);
		}
		return mSourceHabitat;
	}

	/**
	 * Skips null parties; otherwise merges the party's unit and loss dictionaries into units and
	 * losses through ArrayUtils.accumulate.
	 */
	private void addPartyUnits(BkServerReportBattleParty party, SparseIntArray units, SparseIntArray losses) {
		if (party != null) {
			ArrayUtils.accumulate(party.unitDictionary, units);
			ArrayUtils.accumulate(party.lossDictionary, losses);
		}
	}

	/**
	 * Either input may be null, and with both null an empty PublicHabitat is returned. Report
	 * region data is applied after the server habitat, so the region id, short name, description
	 * and slot count are written last, from regionId, regionName, regionOwnerName and
	 * relationship.
	 */
	private PublicHabitat buildHabitat(Database database, BkServerHabitat habitat, BkServerReportHabitat reportHabitat) {
		final PublicHabitat publicHabitat = new PublicHabitat();
		if (habitat != null) {
			publicHabitat.updateFromServer(habitat);
			publicHabitat.refreshProviders(database, habitat);
		}
		if (reportHabitat != null) {
			publicHabitat.setRegionId(reportHabitat.regionId);
			publicHabitat.setShortName(reportHabitat.regionName);
			publicHabitat.setDescription(reportHabitat.regionOwnerName);
			publicHabitat.setSlotCount(reportHabitat.relationship);
		}
		return publicHabitat;
	}

	/**
	 * Copies id, type, name and map coordinates into a new BkServerHabitat, then passes both it
	 * and pHabitat to buildHabitat, so the result gets server fields and region fields alike.
	 * pHabitat must be non-null, which both callers check.
	 */
	private PublicHabitat toPublicHabitat(Database database, BkServerReportHabitat pHabitat) {
		final BkServerHabitat publicHabitat = new BkServerHabitat();
		publicHabitat.id = pHabitat.id;
		publicHabitat.publicHabitatType = pHabitat.publicHabitatType;
		publicHabitat.name = pHabitat.getName();
		publicHabitat.mapX = pHabitat.mapX;
		publicHabitat.mapY = pHabitat.mapY;
		return buildHabitat(database, publicHabitat, pHabitat);
	}

	private PublicHabitat resolveDestinationHabitat(BkServerReport pReport, Database database) {
		BkServerReportHabitat destinationHabitat = pReport.content.destinationHabitat;
		if (mDestinationHabitat == null && destinationHabitat != null) {
			mDestinationHabitat = toPublicHabitat(database, destinationHabitat);
		}
		return mDestinationHabitat;
	}

	/**
	 * Prefers the destination habitat, then the report's own habitat, and otherwise returns a
	 * fixed English placeholder.
	 */
	public String getDestinationName(final Context context) {
		final String destinationName;
		final PublicHabitat habitat = getHabitat();
		if (mDestinationHabitat != null) {
			destinationName = mDestinationHabitat.getLocalizedName(context);
		} else if (habitat != null) {
			destinationName = habitat.getLocalizedName(context);
		} else {
			destinationName = "Here should be the Destination habitat name";
		}
		return destinationName;
	}

	public abstract String getTitle(Context context);

	/**
	 * mDatabase is stored here and used later by getHabitat. The own habitat comes from the first
	 * entry of ownDefenderUnitDictionary, else of ownOffenderUnitDictionary; if both are empty,
	 * any earlier value stays. cachedHabitat is not cleared, so a habitat built before a repeated
	 * call is kept.
	 */
	public void applyServerReport(BkServerReport pReport, BkServerHabitat reportHabitat, Database database) {
		mId = pReport.id;
		mReportHabitat = reportHabitat;
		mType = pReport.type;
		mDate = pReport.date;
		mDestinationETA = pReport.content.destinationETA;
		mIsPublished = pReport.published;
		mDatabase = database;

		if (!ArrayUtils.isEmpty(pReport.content.ownDefenderUnitDictionary)) {
			mServerReportHabitat = pReport.content.ownDefenderUnitDictionary.valueAt(0).habitatDictionary;
		} else if (!ArrayUtils.isEmpty(pReport.content.ownOffenderUnitDictionary)) {
			mServerReportHabitat = pReport.content.ownOffenderUnitDictionary.valueAt(0).habitatDictionary;
		}

		mSourceHabitat = resolveSourceHabitat(pReport, database);
		mDestinationHabitat = resolveDestinationHabitat(pReport, database);

		// Replaced even when the server sends null, unlike conquestResources below, which only a
		// non-null map replaces.
		mSpecialAbilityModifierDictionary = pReport.content.specialAbilityModifierDictionary;

		BkServerConquestResources conquestResources = pReport.content.conquestResources;
		if (conquestResources != null) {
			Map<String, Map<String, Integer>> inConquestResources = conquestResources.conquestResources;
			if (inConquestResources != null) {
				mConquestResources = inConquestResources;
			}
		}
	}

	/**
	 * Walks the SparseArray values in key order; each value must be a BkServerReportBattleParty or
	 * null, and addPartyUnits skips null ones.
	 */
	protected void collectBattleUnits(SparseArray parties, SparseIntArray units, SparseIntArray losses) {
		if (parties != null) {
			final int size = parties.size();
			for (int i = 0; i < size; i++) {
				BkServerReportBattleParty party = (BkServerReportBattleParty) parties.valueAt(i);
				addPartyUnits(party, units, losses);
			}
		}
	}

	/**
	 * Keys both maps by the party's habitatDictionary, so a later party with the same habitat
	 * replaces an earlier party's entries.
	 */
	protected void collectPartyMaps(SparseArray parties, Map unitMap, Map lossMap) {
		if (parties != null) {
			final int size = parties.size();
			for (int i = 0; i < size; i++) {
				BkServerReportBattleParty party = (BkServerReportBattleParty) parties.valueAt(i);
				unitMap.put(party.habitatDictionary, party.unitDictionary);
				lossMap.put(party.habitatDictionary, party.lossDictionary);
			}
		}
	}

	/**
	 * Builds the type info line, the player line and the alliance line, each followed by
	 * SEPARATOR. The alliance line appears only when the player is in an alliance whose name is
	 * non-null. The habitat must have a current player.
	 */
	protected String buildDescription(final PublicHabitat habitat) {
		final ResourceManager gameHelper = ResourceManager.getInstance();
		final StringBuilder description = new StringBuilder();
		final Player currentPlayer = habitat.getCurrentPlayer();

		description.append(gameHelper.getStringWithArgs(habitat.getPublicType().res.infoTextRes(), habitat.getDisplayName()));
		description.append(TextConstants.SEPARATOR);
		description.append(gameHelper.getStringWithArgs(StringIds.player_line, currentPlayer.getName()));
		description.append(TextConstants.SEPARATOR);

		if (currentPlayer.isInAlliance() && currentPlayer.getAlliance().getName() != null) {
			description.append(gameHelper.getStringWithArgs(StringIds.alliance_line, currentPlayer.getAlliance().getName()));
			description.append(TextConstants.SEPARATOR);
		}

		return description.toString();
	}

	@Override
	public String formatName(Worlds worlds) {
		final PublicHabitat habitat = getHabitat();

		if (habitat == null || worlds.getSelectedWorld() == null) {
			return null;
		}

		StringBuilder builder = new StringBuilder();
		final ResourceManager gameHelper = ResourceManager.getInstance();

		if (gameHelper.getDefaultPreferences().getBoolean("isExtendedLinkEnabled", true)) {
			builder.append(buildDescription(habitat));
		}

		builder.append(gameHelper.getString(StringIds.url_scheme)).append("://report?").append(getId()).append('&').append(habitat.getId2())
				.append('&').append(worlds.getSelectedWorld().id);

		return builder.toString();
	}

	/**
	 * Builds the habitat only once applyServerReport has stored a report habitat; before that this
	 * returns null and tries again on the next call.
	 */
	public PublicHabitat getHabitat() {
		if (cachedHabitat == null && mReportHabitat != null) {
			cachedHabitat = createHabitat();
		}
		return cachedHabitat;
	}

	private PublicHabitat createHabitat() {
		return buildHabitat(mDatabase, mReportHabitat, mServerReportHabitat);
	}

	public abstract int getReportCategory();

	public abstract int getResourceCategory();

	/**
	 * Defaults to a single round.
	 */
	public int getBattleRounds() {
		return 1;
	}

	public PublicHabitat getSourceHabitat() {
		return mSourceHabitat;
	}

	public PublicHabitat getSourceHabitatAlias() {
		return getSourceHabitat();
	}

	public SparseArray getSpecialAbilityModifiers() {
		return this.mSpecialAbilityModifierDictionary;
	}

	public int getType() {
		return mType;
	}

	public SparseIntArray getUnits() {
		return mUnits;
	}

	public int getUnitsTitle() {
		return mUnitsTitle;
	}

	public boolean isPublished() {
		return mIsPublished;
	}

	public void setPublished(boolean pPublished) {
		mIsPublished = pPublished;
	}

	public int getAttackingUnitsTitle() {
		return mAttackingUnitsTitle;
	}

	public IBattleDataHolder getBattleDataHolder() {
		return mBattleDataHolder;
	}

	public SparseIntArray getBuildings() {
		return mBuildings;
	}

	public BkServerReportContent.Conqueror getConqueror() {
		return this.mConqueror;
	}

	public Map getConquestResources() {
		return mConquestResources;
	}

	public int getCopperAmount() {
		return mCopperAmount;
	}

	/**
	 * Defaults to no text type.
	 */
	public ICell.TextType getTextType() {
		return null;
	}

	public BkDeviceDate getDate() {
		return mDate;
	}

	public int getDefendingUnitsTitle() {
		return mDefendingUnitsTitle;
	}

	public BkDeviceDate getDestinationETA() {
		return mDestinationETA;
	}

	public PublicHabitat getDestinationHabitat() {
		return mDestinationHabitat;
	}

	public PublicHabitat getDestination() {
		return getDestinationHabitat();
	}

	public BkServerReportHabitat[] getExpansionHabitats() {
		return expansionHabitats;
	}

	public int getHeroId() {
		return mHeroId;
	}

	public int getId() {
		return mId;
	}

	public abstract ReportType getReportType();

	public SparseIntArray getResources() {
		return mResources;
	}

	public int getResourcesTitle() {
		return mResourcesTitle;
	}

}
