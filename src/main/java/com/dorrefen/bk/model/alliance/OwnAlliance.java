/*
 * Extends an alliance with data only its own members see: reservation settings, building names and
 * upgrades, donation goals, diplomacy, invited players, applicants, sharings, treasury clash
 * reports and posted clash keys. update copies plain server values after the base update.
 * updatePlayers runs only when the server data has details, and it hands id arrays to providers
 * that resolve them against the database. The getters read from those providers, so their contents
 * depend on the last detailed updatePlayers call. Equality and hashing use only the alliance id.
 */
package com.dorrefen.bk.model.alliance;

import com.dorrefen.bk.model.Database;
import com.dorrefen.bk.model.DiplomacyEntry;
import com.dorrefen.bk.model.DiplomacyList;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.Players;
import com.dorrefen.bk.model.RegionBuildingUpgradeList;
import com.dorrefen.bk.model.provider.IdArrayProvider;
import com.dorrefen.bk.model.provider.ListProvider;
import com.dorrefen.bk.model.server.AllianceBuilding;
import com.dorrefen.bk.model.server.BkServerAlliance;
import com.dorrefen.bk.model.server.RegionBuilding;
import com.dorrefen.bk.util.collections.ArrayUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OwnAlliance
	extends Alliance
{
	private int forumThreadCount = 0;
	/**
	 * Default that holds until server data with details supplies the setting, or the setter
	 * changes it.
	 */
	private int habitatReservationDuration = 14;
	/**
	 * Same rule as the duration: the default stays until detailed data or the setter replaces it.
	 */
	private int habitatReservationCount = 2;
	private String[] allianceBuildingNames = new String[0];
	private String[] allianceBuildingUpgradeNames = new String[0];
	/**
	 * Starts as an immutable empty list and is replaced in updatePlayers by the treasury reports
	 * filtered from the database.
	 */
	private List<AllianceReport> clashes = Collections.emptyList();

	private int[] clashBattleHabitatKeys;
	private String[] clashTransitKeys;
	private String[] clashWelveRaKeys;
	/**
	 * Null until the server sends donation goals, so callers of getDonationGoals must handle null.
	 */
	private int[] donationGoals = null;
	private int numberOfPlayersInHelp;

	private final ListProvider sharingsProvider = new ListProvider(
		new ListProvider.StringArrayResolver()
	{
		@Override
		public List<AllianceSharing> resolveValues(Database db, String[] loadIds)
		{
			List<AllianceSharing> sharings;
			// Sharing ids missing from the database are skipped, so the list can be shorter than
			// loadIds.
			if (db != null && loadIds != null && loadIds.length != 0)
			{
				sharings = new ArrayList<>(loadIds.length);
				for (String sharingId : loadIds)
				{
					AllianceSharing sharing = db.getAllianceSharing(sharingId);
					if (sharing != null)
					{
						sharings.add(sharing);
					}
				}
				// Sorts by the relation of the other alliance in each sharing, highest first,
				// because second is compared against first. For this alliance with id 5, a sharing
				// from 5 to 9 ranks by alliance 9's relation, and one from 7 to 5 by alliance 7's.
				Collections.sort(sharings, (AllianceSharing a1, AllianceSharing a2) -> {
					Alliance first = a1.getSourceId() != getId() ? a1.getSource() : a1.getDestination();
					Alliance second = a2.getSourceId() != getId() ? a2.getSource() : a2.getDestination();
					return Integer.valueOf(second.getRelation(OwnAlliance.this, false))
							.compareTo(first.getRelation(OwnAlliance.this, false));
				});
			}
			else
			{
				sharings = new ArrayList<>(0);
			}
			return sharings;
		}

		@Override
		public Class<AllianceSharing> getType()
		{
			return AllianceSharing.class;
		}
	});

	private final ListProvider diplomacyProvider = new ListProvider(
			new ListProvider.StringArrayResolver()
	{
		@Override
		public DiplomacyList resolveValues(Database db, String[] loadIds)
		{
			DiplomacyList list;
			if (db != null && loadIds != null && loadIds.length != 0)
			{
				list = new DiplomacyList(loadIds.length);
				for (String loadId : loadIds)
				{
					// Unknown diplomacy ids are dropped rather than stored as null entries.
					DiplomacyEntry entry = db.getDiplomacy(loadId);
					if (entry != null)
					{
						list.addDiplomacy(entry);
					}
				}
			}
			else
			{
				list = new DiplomacyList(0);
			}
			return list;
		}

		@Override
		public Class<DiplomacyEntry> getType()
		{
			return DiplomacyEntry.class;
		}
	});

	private final IdArrayProvider<Players> invitedPlayersProvider = new IdArrayProvider<>(new IdArrayProvider.Loader<Players>()
	{
		@Override
		public Players resolveIds(Database db, int[] loadIds)
		{
			Players players;
			if (db != null && loadIds != null && loadIds.length != 0)
			{
				players = new Players(loadIds.length);
				// Players not found in the database are skipped, so the result can hold fewer
				// players than ids.
				for (int id : loadIds)
				{
					Player player = db.getPlayer(id);
					if (player != null)
					{
						players.add(player);
					}
				}
			}
			else
			{
				players = new Players(0);
			}
			return players;
		}

		@Override
		public Class<Player> getType()
		{
			return Player.class;
		}
	});

	private final IdArrayProvider<Players> applicantsProvider = new IdArrayProvider<>(new IdArrayProvider.Loader<Players>()
	{
		@Override
		public Players resolveIds(Database db, int[] loadIds)
		{
			Players players;
			if (db != null && loadIds != null && loadIds.length != 0)
			{
				players = new Players(loadIds.length);
				// Same rule as for invited players: unknown applicant ids are dropped.
				for (int id : loadIds)
				{
					Player player = db.getPlayer(id);
					if (player != null)
					{
						players.add(player);
					}
				}
			}
			else
			{
				players = new Players(0);
			}
			return players;
		}

		@Override
		public Class<Player> getType()
		{
			return Player.class;
		}
	});

	private final ListProvider regionUpgradesProvider = new ListProvider(new ListProvider.StringArrayResolver()
	{
		@Override
		public RegionBuildingUpgradeList resolveValues(Database db, String[] loadIds)
		{
			RegionBuildingUpgradeList list;
			// There is no length check here, so an empty id array still goes to the database
			// lookup; only a null array or a null database gives the empty fallback.
			if (loadIds != null && db != null)
			{
				list = db.getRegionBuildingUpgrades(loadIds);
				// The list from the database is sorted before the provider stores it.
				list.sort();
			}
			else
			{
				list = new RegionBuildingUpgradeList(0);
			}
			return list;
		}

		@Override
		public Class<RegionBuildingUpgradeList> getType()
		{
			return RegionBuildingUpgradeList.class;
		}
	});

	private final ListProvider allianceUpgradesProvider = new ListProvider(new ListProvider.StringArrayResolver()
	{
		@Override
		public AllianceBuildingUpgradeList resolveValues(Database db, String[] loadIds)
		{
			AllianceBuildingUpgradeList list;
			if (loadIds != null && db != null)
			{
				list = db.getAllianceBuildingUpgrades(loadIds);
				// As with region upgrades, the list is sorted before it is stored.
				list.sort();
			}
			else
			{
				list = new AllianceBuildingUpgradeList(0);
			}
			return list;
		}

		@Override
		public Class<AllianceBuildingUpgradeList> getType()
		{
			return AllianceBuildingUpgradeList.class;
		}
	});

//########################
//
// public methods
//
//########################

	public int reservationLevel(int otherAllianceId)
	{
		int relation;
		// The own alliance (a non-negative id equal to the other id) gets the fixed level 4, and
		// every other alliance gets its diplomacy status. For example, own id 12 and other id 12
		// give 4, while other id 30 gives the diplomacy status for 30.
		if (getId() > -1 && getId() == otherAllianceId)
		{
			relation = 4;
		}
		else
		{
			// Depends on the diplomacy list resolved in updatePlayers.
			DiplomacyList diplomacy = getDiplomacy();
			relation = diplomacy.statusFor(otherAllianceId);
		}
		return relation;
	}

	public int reservationLevelOf(Alliance player)
	{
		int relation;
		// An alliance id of 0 or a null argument gives level 0 without consulting diplomacy.
		if (getId() != 0 && player != null)
		{
			relation = this.reservationLevel(player.getId());
		}
		else
		{
			relation = 0;
		}
		return relation;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}

		if (obj == null)
		{
			return false;
		}

		if (!(obj instanceof OwnAlliance))
		{
			return false;
		}

		OwnAlliance other = (OwnAlliance)obj;

		// Equality rests on the id alone, so two instances with the same id but different loaded
		// data are equal; hashCode follows the same rule.
		if (this.getId() == 0)
		{
			return other.getId() == 0;
		}
		else
		{
			return this.getId() == other.getId();
		}
	}

	@Override
	public void update(BkServerAlliance serverData)
	{
		// Base fields are copied first; the steps below only add to them.
		super.update(serverData);
		// Reservation settings change only with detailed data; otherwise the defaults or earlier
		// values stay.
		if (serverData.hasDetails())
		{
			habitatReservationDuration = serverData.settingDurationOfPlayerHabitatReservation;
			habitatReservationCount = serverData.settingNumberOfPlayerHabitatReservation;
		}
		// An absent array keeps the previous names instead of clearing them.
		if (serverData.allianceBuildingArray != null)
		{
			allianceBuildingNames = serverData.allianceBuildingArray;
		}
		if (serverData.allianceBuildingUpgradeArray != null)
		{
			allianceBuildingUpgradeNames = serverData.allianceBuildingUpgradeArray;
		}

		if (serverData.donationGoals != null) {
			donationGoals = serverData.donationGoals;
			// The goals are sorted ascending, and the server's array itself is stored rather than
			// a copy.
			ArrayUtils.sort(donationGoals, (i1, i2) -> Integer.compare(i1, i2));
		}
	}

	@Override
	public void updatePlayers(Database db, BkServerAlliance serverData)
	{
		super.updatePlayers(db, serverData);

		// Without details nothing below runs, so every provider keeps what the previous detailed
		// update gave it.
		if (serverData.hasDetails())
		{

			// A negative count means no value and keeps the old one.
			if (serverData.countForumThreads >= 0)
			{
				forumThreadCount = serverData.countForumThreads;
			}

			// A null array becomes an empty one, so each provider always receives an array.
			diplomacyProvider.setValues(db, serverData.diplomacyToArray != null ? serverData.diplomacyToArray : new String[0]);

			invitedPlayersProvider.setIds(db, serverData.invitedPlayerArray != null ? serverData.invitedPlayerArray : new int[0]);
			applicantsProvider.setIds(db, serverData.applicantArray != null ? serverData.applicantArray : new int[0]);

			regionUpgradesProvider.setValues(db, serverData.regionBuildingUpgradeArray != null ? serverData.regionBuildingUpgradeArray : new String[0]);
			allianceUpgradesProvider.setValues(db, serverData.allianceBuildingUpgradeArray != null ? serverData.allianceBuildingUpgradeArray : new String[0]);

			// Keeps only the reports whose ids appear in this update's treasury report array, in
			// the database's sorted order; without such an array the result is empty.
			clashes = kotlin.collections.CollectionsKt.filter((List<AllianceReport>) db.getSortedAllianceReports(), it -> isTreasuryReport(serverData, it));

			// These key arrays are stored as sent and may be null.
			clashBattleHabitatKeys = serverData.postedClashBattleHabitatPrimaryKeysArray;
			clashTransitKeys = serverData.postedClashTransitPrimaryKeysArray;
			clashWelveRaKeys = serverData.postedClashWelveRaPrimaryKeysArray;

			// Source and destination sharing ids are merged into one list for the provider; for
			// example, 2 source ids and 1 destination id give an array of length 3.
			if (serverData.allianceSharingSourceArray != null || serverData.allianceSharingDestinationArray != null)
			{
				int sourceCount = serverData.allianceSharingSourceArray != null ? serverData.allianceSharingSourceArray.length : 0;
				int destinationCount = serverData.allianceSharingDestinationArray != null ? serverData.allianceSharingDestinationArray.length : 0;
				String[] combinedArray = new String[sourceCount + destinationCount];
				// collects the source and destination sharing ids into one array
				ArrayUtils.concat(combinedArray, serverData.allianceSharingSourceArray, serverData.allianceSharingDestinationArray);
				sharingsProvider.setValues(db, combinedArray);
			}
			else
			{
				// With neither array present, the sharings are set from an empty array.
				sharingsProvider.setValues(db, new String[0]);
			}
			// Copied whenever details are present, with no negative check, unlike the forum count.
			this.numberOfPlayersInHelp = serverData.numberOfPlayersInAllianceHelp;
		}
	}

	private static Boolean isTreasuryReport(BkServerAlliance data, AllianceReport it) {
		// A null treasury array matches no report.
		return data.treasuryReportArray != null && ArrayUtils.contains(data.treasuryReportArray, it.id);
	}

//########################
//
//getters ans setters - public
//
//########################

	public String[] getAllianceBuildingNames()
	{
		return allianceBuildingNames;
	}

	public String[] getAllianceBuildingUpgradeNames()
	{
		return allianceBuildingUpgradeNames;
	}

	public AllianceBuildingUpgradeList getAllianceBuildings()
	{
		// This cast, like those in the other provider getters, relies on the provider holding the
		// type its resolver returned.
		return (AllianceBuildingUpgradeList) allianceUpgradesProvider.get();
	}

	public List<AllianceSharing> getSharings()
	{
		return (List<AllianceSharing>) this.sharingsProvider.get();
	}

	public Players getApplicants()
	{
		return applicantsProvider.get();
	}

	public DiplomacyList getDiplomacy()
	{
		return (DiplomacyList) this.diplomacyProvider.get();
	}

	public int[] getDonationGoals()
	{
		return donationGoals;
	}

	public Players getInvitedPlayers()
	{
		return this.invitedPlayersProvider.get();
	}

	public String[] getClashWelveRaKeys() {
		return clashWelveRaKeys;
	}

	public String[] getClashTransitKeys() {
		return clashTransitKeys;
	}

	/** The keys of the alliance's clash transits; see getClashTransitKeys. */
	public String[] getClashTransitIds() {
		return getClashTransitKeys();
	}

	/** How many habitat reservations the alliance may hold; see getHabitatReservationCount. */
	public int getReservationLimit() {
		return getHabitatReservationCount();
	}

	public RegionBuildingUpgradeList getRegionBuildings()
	{
		return (RegionBuildingUpgradeList) this.regionUpgradesProvider.get();
	}

	public int getHabitatReservationDuration()
	{
		return habitatReservationDuration;
	}

	public int getHabitatReservationCount()
	{
		return habitatReservationCount;
	}

	public List<AllianceReport> getClashes()
	{
		return clashes;
	}

	public boolean hasAllianceBuilding(AllianceBuilding building)
	{
		if (building != null)
		{
			AllianceBuildingUpgradeList list = this.getAllianceBuildings();
			return !list.isEmpty();
		}
		return false;
	}

	public boolean hasRegionBuilding(RegionBuilding building)
	{
		if (building != null)
		{
			RegionBuildingUpgradeList list = this.getRegionBuildings();
			// Only upgrades for the given building count; a null building returns false before the
			// list is read.
			list = list.filterByBuilding(building);
			return !list.isEmpty();
		}
		return false;
	}

	public void setHabitatReservationDuration(int prolongDuration)
	{
		this.habitatReservationDuration = prolongDuration;
	}

	public void setHabitatReservationCount(int habitatReservationCount)
	{
		this.habitatReservationCount = habitatReservationCount;
	}

	@Override
	public int hashCode()
	{
		final int PRIME = 31;
		int result = 1;
		// Id 0 contributes 0, giving 31; any other id gives 31 plus the id's hash (id 7 gives 38),
		// which keeps hashing in line with the id-only equals.
		result = PRIME * result + ((this.getId() == 0) ? 0 : Integer.valueOf(this.getId()).hashCode());
		return result;
	}

	@Override
	public String toString()
	{
		StringBuilder stringBuilder = new StringBuilder(256);
		// Produces text such as "[name: X, id: 7]".
		stringBuilder.append("[name: ");
		stringBuilder.append(getName());
		stringBuilder.append(", id: ");
		stringBuilder.append(getId()).append("]");
		return stringBuilder.toString();
	}
}
