package com.dorrefen.bk.model.alliance;

import android.util.Pair;
import android.util.SparseIntArray;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.Database;
import com.dorrefen.bk.model.Habitable;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.Players;
import com.dorrefen.bk.model.RankTable;
import com.dorrefen.bk.model.Worlds;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.provider.IdArrayProvider;
import com.dorrefen.bk.model.server.BkServerAlliance;
import com.dorrefen.bk.ui.game.alliance.countries.models.RegionCountry;
import com.dorrefen.bk.util.collections.ArrayUtils;

import habitat.state.HighlightedHabitats;

import java.util.List;

import app.support.StringIds;
import support.TextConstants;

/**
 * Represents an alliance in the game
 */
public class Alliance implements Habitable {

	private String description = "";
	private String name;
	private int points;
	private int rankAverage;
	private int pointsAverage;
	private final IdArrayProvider playersProvider;
	private int rank;

	private int id = -1;
	private RankTable.Rank pointsRanking;
	private RankTable.Rank regionRanking;

	/**
	 * Number of members
	 * <p>
	 * Note that all of this may not be visible, if memberCount does not equal the number of elements in {@link #playerIds}.
	 * </p>
	 */
	private int memberCount = -1;
	/**
	 * All visible players in this alliance
	 */
	private int[] playerIds = new int[0];

	/**
	 * Has {@link #description} been set?
	 */
	private boolean hasDescription = false;

	/**
	 * Number of habitats by type
	 */
	private SparseIntArray habitatCounts = new SparseIntArray();

	/**
	 * The regions owned by this alliance
	 */
	private int[] ownedRegions = new int[0];
	private String[] regionCountries = new String[0];

	/**
	 * The leaders of this alliance
	 */
	private int[] leaderIds = new int[0];

	/**
	 * Number of top tournament placements of this alliance
	 */
	private int topTournamentPlacements = 0;

	/**
	 * Create an empty {@link Alliance}
	 * <p>
	 * Note that this is an empty alliance, so the {@link #id} will be -1 until it is assigned by {@link #update(BkServerAlliance)}.
	 * </p>
	 */
	public Alliance() {
		this(-1);
	}

	/**
	 * Merges a partial server record: null fields and negative numbers keep the current values, so
	 * repeated updates never clear data.
	 */
	public void update(BkServerAlliance alliance) {
		if (alliance.name != null) {
			this.name = alliance.name;
		}

		if (alliance.rankAverage >= 0) {
			this.rankAverage = alliance.rankAverage;
		}

		if (alliance.points >= 0) {
			this.points = alliance.points;
		}

		if (alliance.descriptionText != null) {
			this.description = alliance.descriptionText;
			this.hasDescription = true;
		}

		if (alliance.pointsAverage >= 0) {
			this.pointsAverage = alliance.pointsAverage;
		}

		if (alliance.id >= 0) {
			this.id = alliance.id;
		}

		if (alliance.rank >= 0) {
			this.rank = alliance.rank;
		}

		// Only the count is taken here; the ids themselves are stored by updatePlayers.
		if (alliance.playerArray != null) {
			this.memberCount = alliance.playerArray.length;
		}

		// An empty map is treated as absent, so counts already known are not wiped out.
		if (alliance.habitatCountByTypeDictionary != null && alliance.habitatCountByTypeDictionary.size() > 0) {
			this.habitatCounts = alliance.habitatCountByTypeDictionary;
		}

		if (alliance.ownedRegionArray != null) {
			this.ownedRegions = alliance.ownedRegionArray;
		}

		if (alliance.regionCountryArray != null) {
			this.regionCountries = alliance.regionCountryArray;
		}

		if (alliance.leaderArray != null) {
			this.leaderIds = alliance.leaderArray;
		}

		// Zero is skipped too, so a count once set can rise but never drop back to zero through
		// this method.
		if (alliance.topTournamentPlacementCount > 0) {
			this.topTournamentPlacements = alliance.topTournamentPlacementCount;
		}
	}

	/**
	 * Creates an {@link Alliance} with a given {@link #id} and leaves all other values at their default
	 * @param id Id of this alliance
	 */
	public Alliance(int id) {
		this.id = id;
		this.playersProvider = new IdArrayProvider(new IdArrayProvider.Loader() {

			@Override
			public Class getType() {
				return Player.class;
			}

			@Override
			public Players resolveIds(Database database, int[] playerIds) {
				// A missing database or no ids gives an empty Players rather than null.
				if (database == null || playerIds == null || playerIds.length == 0) {
					return new Players(0);
				} else {
					Players players = new Players(playerIds.length);
					// Ids the database cannot resolve are skipped, so the result can be smaller
					// than the id array.
					for (int playerId : playerIds) {
						Player player = database.getPlayer(playerId);
						if (player != null) {
							players.add(player);
						}
					}
					return players;
				}
			}
		});
	}

	/**
	 * Get alliance members
	 * <p>
	 * Note that this may be a subset of all members
	 * </p>
	 * @return A non-null array of accessible players in this alliance
	 */
	public int[] getPlayerIds() {
		return playerIds;
	}

	/**
	 * Needs a non-null database even when the server record carries no players, because both
	 * rankings are recomputed every time.
	 */
	public void updatePlayers(Database database, BkServerAlliance alliance) {
		if (alliance.playerArray != null) {
			this.playerIds = alliance.playerArray;
			playersProvider.setIds(database, alliance.playerArray);
		}
		// Uses the points stored at this moment, so call update first for the ranking to match the
		// newest points.
		pointsRanking = database.getAllianceRankTable().findRankForPoints(this.points);
		// The region rank comes from the number of owned regions, for example 3 regions gives the
		// rank for 3.
		this.regionRanking = database.getRegionRankTable().findRankForPoints(ownedRegions.length);
	}

	/**
	 * @return an {@link Alliance} id.
	 */
	public int getId() {
		return id;
	}

	/**
	 * @return a description String.
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @return an {@link Alliance} name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the number of habitats of the given type
	 */
	public int getHabitatCount(PublicHabitat.Type.PublicType type) {
		return habitatCounts.get(type.id);
	}

	/**
	 * Does this Alliance have a description.
	 * <p>
	 * Note this is not the same as {@link #getDescription()}. If we have an empty Alliance, getDescription() will return an empty String (""), while
	 * hasDescriptionSet() will correctly report that we don't have a description, yet.
	 * </p>
	 * @return true if this Alliance has been initialised with a description.
	 */
	public boolean hasDescriptionSet() {
		return hasDescription;
	}

	/**
	 * Compares the server member count with the resolved players; unresolved ids or a count of -1
	 * make this false.
	 */
	public boolean isFull() {
		return memberCount == getPlayers().size();
	}

	public boolean hasPlayer(int playerId) {
		return ArrayUtils.contains(playerIds, playerId);
	}

	public Players getPlayers() {
		return (Players) playersProvider.get();
	}

	/**
	 * Number of members
	 * <p>
	 * Note that all of this may not be visible, if {@link #getMemberCount()} does not equal the size of {@link #getPlayers()}.
	 * </p>
	 * @return number of members in the Alliance, 0 if it is not set.
	 */
	public int getMemberCount() {
		// Hides the unset value -1 from callers, so an alliance with no member data reports 0.
		return Math.max(memberCount, 0);
	}

	/**
	 * Get the top tournament placement count
	 * @return number of top tournament placements of the Alliance
	 */
	public int getTopTournamentPlacements() {
		return topTournamentPlacements;
	}

	/**
	 * @return the points of the Alliance.
	 */
	public int getPoints() {
		return points;
	}

	/**
	 * The average point count per member
	 */
	public int getPointsAverage() {
		return pointsAverage;
	}

	/**
	 * The rank on the highscore
	 */
	public int getRank() {
		return rank;
	}

	/**
	 * @return All leaders of this alliance
	 */
	public int[] getLeaderIds() {
		return leaderIds;
	}

	/**
	 * @return the name of the Alliance followed by its id in parentheses.
	 */
	@Override
	public String toString() {
		return name + " (" + id + ")";
	}

	/**
	 * Gets the relationship between us and them.
	 * @param ownAlliance THE alliance of the Player by which this alliance is viewed
	 * @param isPact Whether to force the relationship to pact
	 * @return The int of the relationship.
	 */
	public int getRelation(OwnAlliance ownAlliance, boolean isPact) {
		// No own alliance, or one without an id, always gives relation 0, even when isPact is
		// true.
		if (ownAlliance == null || ownAlliance.getId() <= -1) {
			return 0;
		} else if (isPact) {
			return 5;
		}

		// Viewing one's own alliance gives 4 ahead of any diplomacy lookup.
		if (this.id == ownAlliance.getId()) {
			return 4;
		}

		return ownAlliance.getDiplomacy().statusFor(this.id);
	}

	/**
	 * Checks if this alliance is in the given list.
	 * @param hList The supplied list
	 * @return true|false
	 */
	public boolean isInList(HighlightedHabitats hList) {
		return hList.getHighlightedAllianceIds().contains(this.id);
	}

	/**
	 * @return the owned regions
	 */
	public int[] getOwnedRegions() {
		return ownedRegions;
	}

	public String[] getRegionCountries() {
		return regionCountries;
	}

	public RankTable.Rank getRegionRanking() {
		return regionRanking;
	}

	public RankTable.Rank getPointsRanking() {
		return pointsRanking;
	}

	/**
	 * Counts the regions of all countries held by this alliance and pairs the matching rank with that count.
	 */
	public Pair getCountryRanking(Database database) {
		int regionCount = 0;
		// Sums the region counts of every country held by this id; for example countries with 2
		// and 5 regions give 7, and the rank is looked up for 7.
		for (RegionCountry country : database.getRegionCountries()) {
			if (country.getFlags() == id) {
				regionCount += country.getExtraIds().length;
			}
		}
		return new Pair<>(database.getCountryRankTable().findRankForPoints(regionCount), regionCount);
	}

	/**
	 * Builds a link to this Alliance which can be sent to contacts.
	 * @param worlds The worlds that this Alliance relates to
	 * @return A link with the relevant Ids for this Alliance.
	 */
	@Override
	public String formatName(Worlds worlds) {
		StringBuilder sb = new StringBuilder();
		ResourceManager resourceManager = ResourceManager.getInstance();
		// Extended links are enabled when the preference has never been set.
		boolean enableExtendedLinks = resourceManager.getDefaultPreferences().getBoolean("isExtendedLinkEnabled", true);

		if (enableExtendedLinks) {
			sb.append(resourceManager.getStringWithArgs(StringIds.ALLIANCE_LINK_FORMAT, this.getName())).append(TextConstants.SEPARATOR);
		}
		sb.append(resourceManager.getString(StringIds.LINK_SCHEME));
		// The result ends in the alliance scheme, then "://alliance?", the id, "&" and the world
		// parameter, for example "://alliance?42&" plus the world's parameter.
		return sb.append("://alliance").append('?').append(this.getId()).append('&').append(worlds.getSelectedWorld().id).toString();
	}
}
