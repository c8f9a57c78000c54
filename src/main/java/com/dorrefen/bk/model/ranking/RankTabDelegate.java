/*
 * Holds the state of one ranking tab: the rank type parsed from its id, the selected entry, a page
 * counter, a lock flag and a BatchBuffer of rank elements. setRanks replaces the buffered list and
 * finds the selected entry. loadRanks does the same but passes no database. updateRanks merges a
 * further block and points selectedIndex at the boundary between old and new entries. Both paths
 * first sort the incoming elements and fill their icon resources. formatRank and formatInfo turn
 * values into display text through the SupportedRankType resolved in the constructor and a key
 * that must be set with setFormatKey before formatInfo is used.
 */
package com.dorrefen.bk.model.ranking;

import android.content.Context;

import androidx.annotation.NonNull;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.Database;
import com.dorrefen.bk.model.RankTable;
import com.dorrefen.bk.model.alliance.Alliance;
import com.dorrefen.bk.model.server.RankElement;
import com.dorrefen.bk.model.server.RankElementArrayResponse;
import com.dorrefen.bk.util.collections.ArrayUtils;
import com.dorrefen.bk.util.collections.BatchBuffer;

import app.errors.BooleanUtils;
import app.errors.CompareUtils;

import java.util.Arrays;

import app.support.StringIds;

import app.translation.ResourceProvider;

import dialog.DialogArgs;

public class RankTabDelegate {

	private final String typeId;
	/**
	 * Set by setRanks to a position in the sorted incoming list and by updateRanks to the boundary
	 * of the merged block; 0 when nothing matches.
	 */
	private int selectedIndex;
	private final ResourceProvider database;
	private String info, formatKey;
	/**
	 * Id of the entry to preselect, or its rank number when the response only has the plain ranks
	 * list; -1 means none.
	 */
	private int selectedId;
	private final int categoryId;
	/**
	 * Backed by a 150-slot array; the same 150 is the isRankingFirst limit in updateRanks.
	 */
	private final BatchBuffer rankList = new BatchBuffer(new RankElement[150], 50);
	private final ResourceManager gameHelper = ResourceManager.getInstance();
	/**
	 * Resolved once from typeId; an unknown id gives UNSUPPORTED, whose formatting yields null.
	 */
	private final SupportedRankType rankType;
	private final RankCategory.SupportedSubjectType subjectType;
	private boolean locked = false;
	/**
	 * Page counter starting at 1; resetPage returns it to 1.
	 */
	private int page = 1;

	/**
	 * typeId must be non-null, since SupportedRankType.fromId calls equals on it.
	 */
	public RankTabDelegate(final ResourceProvider database, final String typeId, final int selectedId, final int categoryId,
			final RankCategory.SupportedSubjectType subjectType) {
		this.typeId = typeId;
		this.selectedId = selectedId;
		this.categoryId = categoryId;
		this.subjectType = subjectType;
		this.rankType = SupportedRankType.fromId(typeId);
		this.database = database;
	}

	/**
	 * Falls back to the plain number when the type formats to null, as TOURNAMENT_POINTS and
	 * UNSUPPORTED do; rank 1234 then gives "1234".
	 */
	public String formatRank(final Context context, final int rank) {
		final String value = this.rankType.formatValue(context, rank, this.gameHelper);
		if (value == null) {
			return String.valueOf(rank);
		}
		return value;
	}

	/**
	 * Uses the key from setFormatKey with value as its argument; a null translation becomes an
	 * empty string.
	 */
	public String formatInfo(final Context context, final String value) {
		final CharSequence formattedPoints = this.database.translateWithArgs(context, this.formatKey, value);
		return formattedPoints != null ? formattedPoints.toString() : "";
	}

	/**
	 * Orders by rank through CompareUtils.compare and uses compareNames only to break ties, so
	 * elements with equal ranks are ordered by name.
	 */
	private static int compareElements(final RankElement rankElemnt1, final RankElement rankElemnt2) {
		final int rankResult = CompareUtils.compare(rankElemnt1.rank, rankElemnt2.rank);
		return rankResult == 0 ? CompareUtils.compareNames(rankElemnt1, rankElemnt2) : rankResult;
	}

	/**
	 * Only the first element's type picks the point source for the whole array: a "hero_numbers"
	 * block reads quantifier, and anything else, or an empty array, reads currentPoints. A null
	 * rankTable or database leaves the rank or region icon at 0, and loadRanks passes a null
	 * database, so its region icons are 0.
	 */
	private void fillElementPoints(final Database database, final RankElement[] rankElements, final RankTable rankTable) {
		final boolean useCurrentPoints = rankElements.length == 0 || !"hero_numbers".equals(rankElements[0].type);
		// Resolve the rank icons from the points
		for (final RankElement element : rankElements) {
			final int points = useCurrentPoints ? element.currentPoints : element.quantifier;
			final RankTable.Rank rank = rankTable != null ? rankTable.findRankForPoints(points) : null;
			element.rankIconRes = rank != null ? rank.getIconRes() : 0;
			final Alliance alliance = database != null ? database.getAlliance(element.id) : null;
			final RankTable.Rank regionRank = alliance != null ? alliance.getRegionRanking() : null;
			element.regionIconRes = regionRank != null ? regionRank.getIconRes() : 0;
		}
	}

	public void setFormatKey(final String formatKey) {
		this.formatKey = formatKey;
	}

	/**
	 * Same as setRanks without a database, so region icons are not resolved.
	 */
	public void loadRanks(final RankElementArrayResponse rankData, final RankTable rankTable) {
		this.setRanks(null, rankData, rankTable);
	}

	/**
	 * Takes playerRanks, else allianceRanks, else ranks; only the last fallback sets anotherType,
	 * which makes the selection match by rank instead of by id.
	 */
	public void setRanks(final Database database, final RankElementArrayResponse rankData, final RankTable rankTable) {
		boolean anotherType = false;
		RankElement[] rankElements = rankData.playerRanks;
		if (rankElements == null) {
			rankElements = rankData.allianceRanks;
			if (rankElements == null) {
				rankElements = rankData.ranks;
				anotherType = true;
			}
		}
		if (rankElements != null) {
			// Sorting happens before the selection search, so selectedIndex refers to sorted
			// order: with ranks 3, 1, 2 and selectedId 2 in the plain ranks list, the sorted order
			// 1, 2, 3 gives index 1.
			this.sortElements(rankElements);
			this.fillElementPoints(database, rankElements, rankTable);
		}
		// Find the index of the selected element:
		this.selectedIndex = 0;
		// A selectedId of -1 skips the search and leaves index 0; if several entries match, the
		// first one in sorted order wins.
		if (this.selectedId != -1 && rankElements != null) {
			for (int index = 0; index < rankElements.length; index++) {
				if ((anotherType ? rankElements[index].rank : rankElements[index].id) == this.selectedId) {
					this.selectedIndex = index;
					break;
				}
			}
		}
		// Now that we have the select index, load the elements.
		if (rankElements != null) {
			// A response with no list at all keeps the previous buffer contents, yet info below is
			// still overwritten, even with null.
			this.rankList.reset(rankElements, 0);
		}

		// Parse text info
		this.info = rankData.info;
	}

	/**
	 * Does not search for selectedId; instead selectedIndex is set from the size of the new block.
	 * It reads the buffered element at getLeadingCount() for its comparison, so setRanks or
	 * loadRanks must have loaded data first.
	 */
	public void updateRanks(final Database database, final RankElementArrayResponse rankData, final RankTable rankTable) {
		RankElement[] rankElements = rankData.playerRanks;
		if (rankElements == null) {
			rankElements = rankData.allianceRanks;
			if (rankElements == null) {
				rankElements = rankData.ranks;
			}
		}
		if (rankElements != null) {
			this.sortElements(rankElements);
			this.fillElementPoints(database, rankElements, rankTable);

		}

		final boolean prependData;

		final int startIndex;

		// Prepend when the new block starts before the first buffered element
		if (!ArrayUtils.isEmpty(rankData.ranks)) {
			startIndex = rankData.ranks[0].rank;
			prependData = startIndex != -1 && startIndex < ((RankElement) rankList.get(rankList.getLeadingCount())).rank;

		} else if (!ArrayUtils.isEmpty(rankElements)) {
			startIndex = rankElements[0].row;
			prependData = startIndex != -1 && startIndex < ((RankElement) rankList.get(rankList.getLeadingCount())).row;
		} else {
			startIndex = -1;
			prependData = false;
		}

		// A prepended block counts as first only if it starts at rank 1. An appended or reloaded
		// block counts if its start is at most 150, so 120 counts and 151 does not. With no data
		// startIndex is -1, which also counts as first.
		final boolean isRankingFirst = prependData ? startIndex == 1 : startIndex <= 150;

		if (prependData) {
			this.rankList.append(rankElements);
			// rankElements is non-null here, because prependData is only true when one of the
			// lists was non-empty; the index is the block length plus toInt(!isRankingFirst).
			this.selectedIndex = rankElements.length + BooleanUtils.toInt(!isRankingFirst);
		} else {
			// reload receives null when no list was sent; length then counts as 0, so the index
			// comes from the buffer size alone.
			rankList.reload(rankElements);
			int length = rankElements != null ? rankElements.length : 0;
			this.selectedIndex = rankList.size() - length + BooleanUtils.toInt(!isRankingFirst);
		}
	}

	private void sortElements(final RankElement[] rankElements) {
		// Sort by rank
		Arrays.sort(rankElements, (o1, o2) -> compareElements(o1, o2));
	}

	/**
	 * Shifts a position by the buffer's leading count, the same offset updateRanks uses to read
	 * its first buffered element.
	 */
	public int offsetPosition(final int position) {
		return position + this.rankList.getLeadingCount();
	}

	public int getSelectedIndex() {
		return this.selectedIndex;
	}

	public int getCategoryId() {
		return this.categoryId;
	}

	public BatchBuffer getRankList() {
		return this.rankList;
	}

	public String getInfo() {
		// Returns the stored info text.
		return this.info;
	}

	public int getSelectedId() {
		return this.selectedId;
	}

	public int getPage() {
		return page;
	}

	public boolean isLocked() {
		return this.locked;
	}

	public void setLocked(final boolean locked) {
		this.locked = locked;
	}

	/**
	 * Sets 0 rather than -1, so a later setRanks still searches, now for an entry whose id or rank
	 * is 0.
	 */
	public void clearSelectedId() {
		this.selectedId = 0;
	}

	public void setPage(final int page) {
		this.page = page;
	}

	public void resetPage() {
		this.page = 1;
	}

	/**
	 * Maps server rank-type ids to value formatting; each constant overrides formatValue.
	 */
	public enum SupportedRankType {
		ALLIANCE_POINTS("alliance_rank") {
			@Override
			public String formatValue(final Context context, final int value, final ResourceManager resourceManager) {
				final String formattedPoints = resourceManager.formatNumberWithSeparator(value);
				return resourceManager.getFormattedStringFromContext(context, StringIds.points_value, formattedPoints);
			}
		},
		ALLIANCE_POINTS_GROWTH_LAST_30_DAYS("alliance_points_growth_last_30_days") {
			@Override
			public String formatValue(final Context context, final int value, final ResourceManager resourceManager) {
				final String formattedPoints = resourceManager.formatNumberWithSeparator(value);
				return resourceManager.getFormattedStringFromContext(context, StringIds.points_value, formattedPoints);
			}
		},
		ALLIANCE_POINTS_AVERAGE("alliance_points_average") {
			@Override
			public String formatValue(final Context context, final int value, final ResourceManager resourceManager) {
				final String formattedPoints = resourceManager.formatNumberWithSeparator(value);
				return resourceManager.getFormattedStringFromContext(context, StringIds.average_points_value, formattedPoints);
			}
		},
		ALLIANCE_CASTLES_CONQUERED("alliance_castles_conquered") {
			@Override
			public String formatValue(final Context context, final int value, final ResourceManager resourceManager) {
				final String formattedCastles = resourceManager.formatNumberWithSeparator(value);
				return resourceManager.getFormattedStringFromContext(context, StringIds.castles_value, formattedCastles);
			}
		},
		ALLIANCE_CASTLES_CONQUERED_LAST_30("alliance_castles_conquered_last_30_days") {
			@Override
			public String formatValue(final Context context, final int value, final ResourceManager resourceManager) {
				final String formattedCastles = resourceManager.formatNumberWithSeparator(value);
				return resourceManager.getFormattedStringFromContext(context, StringIds.castles_value, formattedCastles);
			}
		},
		/**
		 * Passes the raw int, without the separator formatting the other count types apply.
		 */
		ALLIANCE_REGIONS_CONQUERED("alliance_regions_conquered") {
			@Override
			public String formatValue(final Context context, final int value, final ResourceManager resourceManager) {
				return resourceManager.getFormattedStringFromContext(context, StringIds.regions_value, value);
			}
		},
		PLAYER_POINTS("player_rank") {
			@Override
			public String formatValue(final Context context, final int value, final ResourceManager resourceManager) {
				final String formattedPoints = resourceManager.formatNumberWithSeparator(value);
				return resourceManager.getFormattedStringFromContext(context, StringIds.points_value, formattedPoints);
			}
		},
		PLAYER_POINTS_GROWTH_LAST_30_DAYS("player_points_growth_last_30_days") {
			@Override
			public String formatValue(final Context context, final int value, final ResourceManager resourceManager) {
				final String formattedPoints = resourceManager.formatNumberWithSeparator(value);
				return resourceManager.getFormattedStringFromContext(context, StringIds.points_value, formattedPoints);
			}
		},
		PLAYER_CASTLES_CONQUERED("player_castles_conquered") {
			@Override
			public String formatValue(final Context context, final int value, final ResourceManager resourceManager) {
				final String formattedCastles = resourceManager.formatNumberWithSeparator(value);
				return resourceManager.getFormattedStringFromContext(context, StringIds.castles_value, formattedCastles);
			}
		},
		PLAYER_CASTLES_CONQUERED_LAST_30_DAYS("player_castles_conquered_last_30_days") {
			@Override
			public String formatValue(final Context context, final int value, final ResourceManager resourceManager) {
				final String formattedCastles = resourceManager.formatNumberWithSeparator(value);
				return resourceManager.getFormattedStringFromContext(context, StringIds.castles_value, formattedCastles);
			}
		},
		/**
		 * Gives no value text, so formatRank shows the plain number.
		 */
		TOURNAMENT_POINTS("tournament_rank") {
			@Override
			public String formatValue(final Context context, final int value, final ResourceManager resourceManager) {
				return null;
			}
		},
		/**
		 * Builds the text through DialogArgs, with the heroes label as a nested argument, instead
		 * of through ResourceManager.
		 */
		HERO_NUMBERS("hero_numbers") {
			@Override
			public String formatValue(final Context context, final int value, final ResourceManager resourceManager) {
				final DialogArgs.DialogArg labelArg = new DialogArgs.DialogArg(StringIds.heroes_label);
				final DialogArgs formatArgs = new DialogArgs(StringIds.hero_numbers_value, value, labelArg);
				return formatArgs.getText(context);
			}
		},
		/**
		 * Returned by fromId as the fallback; its null id is never matched, because fromId calls
		 * equals on the searched id.
		 */
		UNSUPPORTED(null) {
			@Override
			public String formatValue(final Context context, final int value, final ResourceManager resourceManager) {
				return null;
			}
		};
		@NonNull
		private final String id;

		SupportedRankType(final String id) {
			this.id = id;
		}

		/**
		 * Linear scan over values(); unknown ids return UNSUPPORTED rather than null.
		 */
		public static SupportedRankType fromId(final String id) {
			for (final SupportedRankType rankType : SupportedRankType.values()) {
				if (id.equals(rankType.id)) {
					return rankType;
				}
			}
			return UNSUPPORTED;
		}

		/**
		 * Formats the given value to a String based on the
		 * {@link com.dorrefen.bk.model.ranking.RankTabDelegate.SupportedRankType}
		 * 
		 * @param value Value to format.
		 * @return String representation of the given value, or null if this type has none.
		 */
		public abstract String formatValue(final Context context, final int value, final ResourceManager resourceManager);

		public String getId() {
			return this.id;
		}
	}
}
