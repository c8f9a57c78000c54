/*
 * Models a habitat on the public map as the client sees it: updateFromServer copies the server's
 * values into plain fields, and refreshProviders then keys four lazy IdArrayProviders that resolve
 * the owner, the reservations, the hero and the region from the Database. Call updateFromServer
 * before refreshProviders, because the hero lookup compares against this habitat's id. Resolving
 * the reservation provider also recomputes the flags bitmask and primaryEntry as a side effect, so
 * getMarkerType, getStatusCode and getPrimaryEntry first call ensureInitialized. The nested Type
 * enum maps server type ids to a coarser PublicType that carries display resources.
 */
package com.dorrefen.bk.model.habitat;

import android.content.Context;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.ext.exceptions.DumbDeveloperException;
import com.dorrefen.bk.model.ComputerPlayer;
import com.dorrefen.bk.model.Database;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.Habitable;
import com.dorrefen.bk.model.HeroState;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.Worlds;
import com.dorrefen.bk.model.provider.IdArrayProvider;
import com.dorrefen.bk.model.server.BkRegion;
import com.dorrefen.bk.model.server.BkServerHabitat;
import com.dorrefen.bk.model.server.BkServerPlayerHero;
import com.dorrefen.bk.model.server.DefaultValues;
import com.dorrefen.bk.util.collections.ArrayUtils;
import com.dorrefen.common.model.BkDeviceDate;
import app.support.Separator;
import app.support.StringIds;
import app.habitat2.DistanceCalculator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class PublicHabitat implements Habitable {
	/**
	 * Resolves the owner from the first id; this loader never returns null, since it falls back to
	 * a computer player.
	 */
	private final IdArrayProvider playerProvider = new IdArrayProvider(new IdArrayProvider.Loader() {
		@Override
		public Class<?> getType() {
			return Player.class;
		}

		@Override
		public Player resolveIds(Database database, int[] ids) {
			Player player = null;
			if (database != null && ids != null && ids.length != 0) {
				player = database.getPlayer(ids[0]);
				// A database player is rejected when its habitat count is unchanged and its
				// habitat id list lacks this habitat, so a stale owner is not shown.
				if (player != null && !player.hasHabitatCountChanged() && !ArrayUtils.contains(player.getHabitatIdList(), readId(PublicHabitat.this))) {
					player = null;
				}
			}

			if (player == null) {
				// The fallback player takes its id, points and public type from this habitat
				// itself.
				player = ComputerPlayer.ComputerPlayerBuilder.create().setId(readId(PublicHabitat.this)).setPoints(readPoints(PublicHabitat.this)).setPublicType(readType(PublicHabitat.this).publicType).build();
			}

			return player;
		}
	});
	/**
	 * Resolving the reservations rebuilds flags and primaryEntry from scratch; the ids passed in
	 * are not used, the list is filtered by this habitat's id.
	 */
	private final IdArrayProvider entryProvider = new IdArrayProvider(new IdArrayProvider.Loader() {
		@Override
		public Class<?> getType() {
			return ReservationEntry.class;
		}

		@Override
		public ReservationList resolveIds(Database database, int[] ids) {
			ReservationList newList;
			// Flags are reset first so that bits from an earlier resolve do not survive.
			writeFlags(PublicHabitat.this, 0);
			ReservationEntry primary = null;
			Player currentPlayer;
			int currentPlayerId;
			int priorAllianceId;
			if (database != null && !database.isCleared()) {
				currentPlayer = database.getPlayer(database.getCurrentPlayerId());
				currentPlayerId = currentPlayer.getId();
				priorAllianceId = currentPlayer.getAlliance().getId();
				newList = database.getReservations().filterByHabitat(readId(PublicHabitat.this));
				Iterator iterator = newList.iterator();
				while (iterator.hasNext()) {
					ReservationEntry r = (ReservationEntry) iterator.next();
					if (r.isAccepted()) {
						// Accepted entries set 4 for the current player's own, 1 for a member of
						// the same alliance and 2 for anyone else.
						if (r.getPlayerBuilding().getId() == currentPlayerId) {
							writeFlags(PublicHabitat.this, readFlags(PublicHabitat.this) | 4);
						} else if (r.getPlayerBuilding().isInAlliance() && r.getPlayerBuilding().getAlliance().getId() == priorAllianceId) {
							writeFlags(PublicHabitat.this, readFlags(PublicHabitat.this) | 1);
						} else {
							writeFlags(PublicHabitat.this, readFlags(PublicHabitat.this) | 2);
						}
					} else if (r.isRequested()) {
						if (r.getPlayerBuilding().getId() == currentPlayerId) {
							// Own and alliance requests are only recorded while no own or alliance
							// acceptance (mask 5) has been seen, so the result depends on the list
							// order; requests by others always set 0x10.
							if ((readFlags(PublicHabitat.this) & 5) == 0) {
								writeFlags(PublicHabitat.this, readFlags(PublicHabitat.this) | 0x20);
							}
						} else if (r.getPlayerBuilding().isInAlliance() && r.getPlayerBuilding().getAlliance().getId() == priorAllianceId) {
							if ((readFlags(PublicHabitat.this) & 5) == 0) {
								writeFlags(PublicHabitat.this, readFlags(PublicHabitat.this) | 8);
							}
						} else {
							writeFlags(PublicHabitat.this, readFlags(PublicHabitat.this) | 0x10);
						}
					}

					// The first own entry becomes primary and is replaced by a later own entry
					// only while the held one is pending.
					if (r.getPlayerBuilding().getId() == currentPlayerId && (primary == null || primary.isPending())) {
						primary = r;
					}
				}

				writeEntry(PublicHabitat.this, primary);
			} else {
				// Without a usable database the list is empty and primaryEntry is cleared, leaving
				// flags at 0.
				newList = new ReservationList(0);
				writeEntry(PublicHabitat.this, null);
			}

			return newList;
		}
	});
	private final IdArrayProvider heroProvider = new IdArrayProvider(new IdArrayProvider.Loader() {
		@Override
		public Class<?> getType() {
			return BkServerPlayerHero.class;
		}

		@Override
		public HeroState resolveIds(Database database, int[] ids) {
			HeroState result = null;
			// Picks the first database hero whose getStrength() equals the first id; an empty id
			// array or null database yields null.
			if (!ArrayUtils.isEmpty(ids) && database != null) {
				result = (HeroState) ArrayUtils.firstMatch(database.getHeroes(), element -> matchesHeroId(ids, (HeroState) element));
			}

			return result;
		}

		private static boolean matchesHeroId(int[] ids, HeroState hero) {
			return hero.getStrength() == ids[0];
		}
	});

	private final IdArrayProvider regionProvider = new IdArrayProvider(new IdArrayProvider.Loader() {
		@Override
		public Class<?> getType() {
			return BkRegion.class;
		}

		@Override
		public BkRegion resolveIds(Database database, int[] ids) {
			// An empty id array becomes region id -1 before the game state's regions are searched.
			int regionId = ArrayUtils.firstOrDefault(ids, -1);
			return (BkRegion) GameSession2.getInstance().getGameState().regions.findById(regionId);
		}
	});

	private BkDeviceDate heroProtectionEndDate;

	/** The relationship the server last sent for this habitat (BkServerHabitat.relationship). */
	private int relationship;

	/** The blink status the server last sent for this habitat (BkServerHabitat.blinkStatus, 0 when not blinking). */
	private int blinkStatus;

	public int level;

	private int id;
	private int mapX;
	private int mapY;
	private int points;

	private String name;

	/**
	 * -1 means no owner is known.
	 */
	private int playerId = -1;

	/**
	 * Starts true and changes only in updateFromServer.
	 */
	private boolean free = true;
	private BkDeviceDate nextBattleDate;
	private BkDeviceDate noobProtectionEndDate;
	private int slotCount;
	private String shortName;
	private String description;
	private int rank = -1;
	private ReservationEntry primaryEntry;
	private Type type = Type.BASE;
	// Reservation bits: 1 alliance accepted, 2 other accepted, 4 own accepted,
	// 8 alliance requested, 0x10 other requested, 0x20 own requested.
	private int flags = 0;
	private int regionId = -1;

	/**
	 * Copies the server-derived fields and the cached reservation results, but not shortName,
	 * description or the providers, so a copy keeps its own providers.
	 */
	public static void copyFields(PublicHabitat source, PublicHabitat destination) {
		destination.level = source.level;
		destination.id = source.id;
		destination.mapX = source.mapX;
		destination.mapY = source.mapY;
		destination.points = source.points;
		destination.name = source.name;
		destination.playerId = source.playerId;
		destination.free = source.free;
		destination.nextBattleDate = source.nextBattleDate;
		destination.noobProtectionEndDate = source.noobProtectionEndDate;
		destination.slotCount = source.slotCount;
		destination.rank = source.rank;
		destination.primaryEntry = source.primaryEntry;
		destination.flags = source.flags;
		destination.type = source.type;
		destination.heroProtectionEndDate = source.heroProtectionEndDate;
		destination.regionId = source.regionId;
		destination.relationship = source.relationship;
		destination.blinkStatus = source.blinkStatus;
	}

	/**
	 * Keeps entries whose status equals any of the given types; a null array returns every entry,
	 * an empty one returns none. Reading entryProvider also refreshes flags.
	 */
	public List getEntriesOfTypes(int... types) {
		List resultList = new ArrayList();
		ReservationList allEntries = (ReservationList) this.entryProvider.get();
		int[] typeArray = types;
		Iterator iterator = allEntries.iterator();

		while (iterator.hasNext()) {
			ReservationEntry entry = (ReservationEntry) iterator.next();
			if (types == null) {
				resultList.add(entry);
			} else {
				int[] array = typeArray;
				int typeIndex = typeArray.length;

				for (int arrayIndex = 0; arrayIndex < typeIndex; ++arrayIndex) {
					int type = array[arrayIndex];
					if (type == entry.getStatus()) {
						resultList.add(entry);
						break;
					}
				}
			}
		}

		return resultList;
	}

	/**
	 * Returns 0 when the current player does not own a habitat with this id.
	 */
	public int getWorkerCount(Player2 currentPlayer) {
		OwnedHabitat ownedHabitat = currentPlayer.getHabitats2().findById(this.getId2());
		return ownedHabitat != null ? ownedHabitat.getTransitCount() : 0;
	}

	/**
	 * Scans the active transits of every habitat the current player owns and keeps those related
	 * to this habitat, sorted by key.
	 */
	public TransitList collectTransits(Player2 currentPlayer) {
		TransitList result = new TransitList();
		Iterator iterator = currentPlayer.getHabitats2().iterator();

		while (iterator.hasNext()) {
			OwnedHabitat habitat = (OwnedHabitat) iterator.next();
			Iterator transitIterator = habitat.getActiveTransitList().iterator();

			while (transitIterator.hasNext()) {
				Transit transit = (Transit) transitIterator.next();
				if (transit.isRelatedTo(this)) {
					result.add(transit);
				}
			}
		}

		result.sortByKey();
		return result;
	}

	/**
	 * CASTLE is always allowed, the other public types only when their feature flag is on; the
	 * habitat must also be free and priced above 0.
	 */
	public boolean isFreelyPurchasable(DefaultValues defValues) {
		Type.PublicType type = this.getType().publicType;
		boolean enabled;
		switch (type) {
			case CASTLE:
				enabled = true;
				break;
			case FORTRESS:
				enabled = defValues.featureFreeFortressPurchase;
				break;
			case CITY:
				enabled = defValues.featureFreeCityPurchase;
				break;
			case METROPOLIS:
				enabled = defValues.featureFreeMetropolisPurchase;
				break;
			default:
				// Reached only by a PublicType constant without a case above.
				throw new DumbDeveloperException("Unsupported habitat type: " + type);
		}

		return this.isFree() && enabled && defValues.getFreeHabitatPurchasePrice(type) > 0;
	}

	/**
	 * The reach is points divided by the multiplier: 300 points with multiplier 1.5 allow 200, so
	 * a distance of 201 is beyond range. A zero multiplier means nothing is ever beyond range.
	 */
	public boolean isBeyondRange(int playerX, int playerY) {
		double transitDistanceMultiplier = GameSession2.getInstance().getDefaultValues().transitDistanceMultiplier;
		int distance = this.distanceTo(playerX, playerY);
		return transitDistanceMultiplier != 0.0D && (double) distance > (double) this.getPoints() / transitDistanceMultiplier;
	}

	public void updateFromServer(BkServerHabitat habitat) {
		this.id = habitat.id;
		this.mapX = habitat.mapX;
		this.mapY = habitat.mapY;
		this.regionId = habitat.regionId;
		// The server sends -1 points, a null name or player -1 to mean unchanged, so the stored
		// value is kept.
		if (habitat.points != -1) {
			this.points = habitat.points;
		}

		this.noobProtectionEndDate = habitat.noobProtectionEndDate;
		if (habitat.name != null) {
			this.name = habitat.name;
		}

		if (habitat.player != -1) {
			this.playerId = habitat.player;
		}

		// Free only when neither this message nor an earlier one named an owner; once playerId is
		// known the habitat stays not free.
		this.free = habitat.player == -1 && this.playerId == -1;
		this.nextBattleDate = habitat.nextBattleDate;
		// Type ids outside 0 to the constant count minus one are ignored and the previous type
		// stays.
		if (habitat.publicHabitatType > -1 && habitat.publicHabitatType < Type.values().length) {
			this.type = Type.fromId(habitat.publicHabitatType);
		}

		this.heroProtectionEndDate = habitat.heroProtectionEndDate;
		this.relationship = habitat.relationship;
		this.blinkStatus = habitat.blinkStatus;
	}

	/**
	 * Builds an OwnedHabitat keyed to the given player through a blank server record, then
	 * copyFields overwrites its fields, playerId included, with this habitat's values; the
	 * argument reaches only the clone's player provider.
	 */
	public OwnedHabitat cloneForPlayer(Database database, int playerId) {
		OwnedHabitat result = new OwnedHabitat();
		BkServerHabitat server = new BkServerHabitat();
		server.player = playerId;
		result.updateFromServer(server);
		result.refreshProviders(database, server);
		copyFields(this, result);
		return result;
	}

	public void refreshProviders(Database database, BkServerHabitat habitat) {
		// The owner provider is only re-keyed when the server names an owner, so it otherwise
		// keeps its previous owner.
		if (habitat.player != -1) {
			this.playerProvider.setId(database, habitat.player);
		}

		this.entryProvider.setId(database, 0);
		HeroState heroState = (HeroState) ArrayUtils.firstMatch(database.getHeroes(), element -> belongsToThis((HeroState) element));
		// The hero is the one whose getSpeed() equals this habitat's id; -1 keys the provider when
		// none matches.
		this.heroProvider.setId(database, heroState != null ? heroState.getStrength() : -1);
		boolean hasRegions = GameSession2.getInstance().getDefaultValues().featureRegion;
		int regionId = habitat.regionId;
		// When the server sends no region and regions are enabled, the region is looked up from
		// the map coordinates.
		if (regionId == -1 && hasRegions) {
			regionId = database.getRegionMapDataManager().regionIdAt(habitat.mapX, habitat.mapY);
		}

		this.regionProvider.setId(database, regionId);
	}

	@Override
	public String formatName(Worlds worlds) {
		StringBuilder builder = new StringBuilder();
		// Returns an empty string when no world is selected.
		if (worlds.getSelectedWorld() != null) {
			ResourceManager res = ResourceManager.getInstance();
			// The extended form, on when the preference is absent, prefixes habitat, owner and
			// alliance lines before the coordinates link.
			if (res.getDefaultPreferences().getBoolean("isExtendedLinkEnabled", true)) {
				builder.append(res.getStringWithArgs(this.getPublicType().res.infoTextRes(), this.getDisplayName()));
				builder.append(Separator.SEPARATOR);
				builder.append(res.getStringWithArgs(StringIds.playerNameFormat, this.getCurrentPlayer().getName()));
				builder.append(Separator.SEPARATOR);
				if (this.getCurrentPlayer().isInAlliance()) {
					builder.append(res.getStringWithArgs(StringIds.allianceNameFormat, this.getCurrentPlayer().getAlliance().getName()));
					builder.append(Separator.SEPARATOR);
				}
			}

			builder.append(res.getCoordinatesUrl(this.mapX, this.mapY, worlds.getSelectedWorld().worldId.intValue()));
		}

		return builder.toString();
	}

	/**
	 * Priority is other accepted 4, other requested 5, alliance accepted 0 unless the argument is
	 * 0, alliance requested 2 unless the argument is 2, otherwise -1. Example: flags 0x9 with
	 * argument 2 give 0.
	 */
	public int getMarkerType(int selectedPlayerAccepted) {
		this.ensureInitialized();
		if ((this.flags & 2) != 0) {
			return 4;
		} else if ((this.flags & 0x10) != 0) {
			return 5;
		} else if (selectedPlayerAccepted != 0 && (this.flags & 1) != 0) {
			return 0;
		} else {
			return selectedPlayerAccepted != 2 && (this.flags & 8) != 0 ? 2 : -1;
		}
	}

	/**
	 * Unlike getEntriesOfTypes, this filters a list the caller supplies, keeping entries with the
	 * exact status whose habitat has this id.
	 */
	public List filterEntries(ReservationList reservationList, int status) {
		List result = new ArrayList();
		Iterator iterator = reservationList.iterator();

		while (iterator.hasNext()) {
			ReservationEntry r = (ReservationEntry) iterator.next();
			if (status == r.getStatus() && this.isSameHabitat(r.getHabitat())) {
				result.add(r);
			}
		}

		return result;
	}

	/**
	 * Truncates the same reach as isBeyondRange: 300 points over 1.5 give 200; a zero multiplier
	 * gives 0.
	 */
	public int getMaxTransitRange() {
		double transitDistanceMultiplier = GameSession2.getInstance().getDefaultValues().transitDistanceMultiplier;
		return transitDistanceMultiplier != 0.0D ? (int) ((double) this.getPoints() / transitDistanceMultiplier) : 0;
	}

	@Override
	public String toString() {
		String name = String.valueOf(this.getDisplayName());
		String flag = this.free ? "free" : "not-free";
		return name + " (" + this.id + ") - from " + flag + " - at (" + this.mapX + "|" + this.mapY + ")";
	}

	/**
	 * Unnamed habitats show their type name and id; the English locale keeps the digits ASCII.
	 */
	public String getDisplayName() {
		if (this.name == null) {
			ResourceManager res = ResourceManager.getInstance();
			return String.format(Locale.ENGLISH, "%s %d", res.getString(this.type.publicType.res.nameRes()), this.id);
		} else {
			return this.name;
		}
	}

	public String getLocalizedName(Context context) {
		if (this.name == null) {
			ResourceManager res = ResourceManager.getInstance();
			return String.format(Locale.ENGLISH, "%s %d", res.getStringFromContext(context, this.type.publicType.res.nameRes()), this.id);
		} else {
			return this.name;
		}
	}

	/**
	 * An expired date is cleared on read, so later calls and hasNoobProtection see no protection.
	 */
	public BkDeviceDate getActiveNoobProtectionEnd() {
		if (this.noobProtectionEndDate != null && !this.noobProtectionEndDate.isInFuture()) {
			this.noobProtectionEndDate = null;
		}

		return this.noobProtectionEndDate;
	}

	/**
	 * Own acceptance gives 1; alliance acceptance gives 0, or 3 when the player also requested and
	 * no one else accepted or requested (0x21 gives 3, 0x31 gives 0); an own request alone gives
	 * 3, an alliance request 2, otherwise -1.
	 */
	public int getStatusCode() {
		this.ensureInitialized();
		if ((this.flags & 4) != 0) {
			return 1;
		} else if ((this.flags & 1) != 0 && (this.flags & 0x20) == 0) {
			return 0;
		} else if ((this.flags & 1) != 0 && (this.flags & 0x20) != 0) {
			return (this.flags & 0x12) != 0 ? 0 : 3;
		} else if ((this.flags & 0x20) != 0) {
			return 3;
		} else {
			return (this.flags & 8) != 0 ? 2 : -1;
		}
	}

	public ReservationEntry getPrimaryEntry() {
		this.ensureInitialized();
		return this.primaryEntry;
	}

	private boolean belongsToThis(HeroState heroState) {
		return heroState.getSpeed() == this.getId2();
	}

	public Player getCurrentPlayer() {
		return (Player) this.playerProvider.get();
	}

	/**
	 * True when the owners of this habitat and of the given one are members of the same alliance.
	 */
	public boolean isAlliedWith(PublicHabitat habitat) {
		Player owner = this.getCurrentPlayer();
		Player other = habitat != null ? habitat.getCurrentPlayer() : null;
		return owner != null && other != null && owner.isInAlliance() && other.isInAlliance()
				&& owner.getAlliance().getId() == other.getAlliance().getId();
	}

	public int getPoints() {
		return this.points;
	}

	public Type.PublicType getPublicType() {
		return this.type.publicType;
	}

	public BkRegion getRegion() {
		return (BkRegion) this.regionProvider.get();
	}

	public int getRegionId() {
		return this.regionId;
	}

	public String getShortName() {
		return this.shortName;
	}

	public String getDescription() {
		return this.description;
	}

	public int getSlotCount() {
		return this.slotCount;
	}

	public Type getType() {
		return this.type;
	}

	public boolean hasNoName() {
		return this.name == null;
	}

	public boolean isSameHabitat(PublicHabitat habitat) {
		return habitat != null && habitat.id == this.id;
	}

	/**
	 * Reading the provider runs the reservation loader, which fills flags and primaryEntry.
	 */
	private void ensureInitialized() {
		this.entryProvider.get();
	}

	/**
	 * A habitat is active while a player holds it, that is while it is not free.
	 */
	public boolean isActive() {
		return !isFree();
	}

	/**
	 * True when both habitats belong to the same known player.
	 */
	public boolean isOwnedBySame(PublicHabitat other) {
		// An unknown owner (-1) never matches, even when both sides are -1.
		return other != null && this.playerId != -1 && this.playerId == other.playerId;
	}

	public boolean isFree() {
		return this.free;
	}

	public boolean hasNoobProtection() {
		return this.getActiveNoobProtectionEnd() != null;
	}

	public boolean isTooFar(PublicHabitat playerHabitat) {
		return this.isBeyondRange(playerHabitat.mapX, playerHabitat.mapY);
	}

	public boolean isOwnedBy(Player player) {
		return this.playerId == player.getId();
	}

	public boolean isInRegion(HabitatUnderAttackSet habitatUnderAttackSet) {
		return habitatUnderAttackSet != null && habitatUnderAttackSet.contains(this.id);
	}

	/**
	 * Ids of 0 or below count as unset.
	 */
	public boolean hasId() {
		return this.id > 0;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public void setRegionId(int regionId) {
		this.regionId = regionId;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setSlotCount(int slotCount) {
		this.slotCount = slotCount;
	}

	public OwnedHabitat findEntry(Player2 currentPlayer) {
		return currentPlayer == null ? null : currentPlayer.getHabitats2().findById(this.id);
	}

	public int getRank() {
		return this.rank;
	}

	/**
	 * Distance is counted in hex map steps between the two coordinate pairs.
	 */
	public int distanceTo(int x, int y) {
		return DistanceCalculator.hexDistance(this.getMapX(), this.getMapY(), x, y);
	}

	public int distanceToHabitat(PublicHabitat habitat) {
		return this.distanceTo(habitat.getMapX(), habitat.getMapY());
	}

	public IdArrayProvider getHeroProvider() {
		return this.heroProvider;
	}

	public BkDeviceDate getHeroProtectionEnd() {
		return this.heroProtectionEndDate;
	}

	public int getRelationship() {
		return this.relationship;
	}

	/** The server's blink status of the habitat on the map (BkServerHabitat.blinkStatus); 0 when it does not blink. */
	public int getBlinkStatus() {
		return this.blinkStatus;
	}

	/** Whether the server marks the habitat as the player's own (relationship 5, as DiplomacyUtils reads it). */
	public boolean isOwnHabitat() {
		return this.relationship == 5;
	}

	public int getId2() {
		return this.id;
	}

	public int getMapX() {
		return this.mapX;
	}

	public int getMapY() {
		return this.mapY;
	}

	public BkDeviceDate getNextBattleDate() {
		return this.nextBattleDate;
	}

	/**
	 * Package-level accessors through which the anonymous loaders above read and write this
	 * habitat's private fields.
	 */
	static int readId(PublicHabitat habitat) {
		return habitat.id;
	}

	static int readPoints(PublicHabitat habitat) {
		return habitat.points;
	}

	static int readFlags(PublicHabitat habitat) {
		return habitat.flags;
	}

	static Type readType(PublicHabitat habitat) {
		return habitat.type;
	}

	static void writeEntry(PublicHabitat habitat, ReservationEntry value) {
		habitat.primaryEntry = value;
	}

	static void writeFlags(PublicHabitat habitat, int value) {
		habitat.flags = value;
	}

	/**
	 * The id matches the server's publicHabitatType; each center variant maps to the public type
	 * below it and is the only expandable kind.
	 */
	public enum Type {
		BASE(0, PublicHabitat.Type.PublicType.CASTLE, false),
		FORTRESS_CENTER(1, PublicHabitat.Type.PublicType.CASTLE, true),
		FORTRESS(2, PublicHabitat.Type.PublicType.FORTRESS, false),
		CITY_CENTER(3, PublicHabitat.Type.PublicType.FORTRESS, true),
		CITY(4, PublicHabitat.Type.PublicType.CITY, false),
		METROPOLIS_CENTER(5, PublicHabitat.Type.PublicType.CITY, true),
		METROPOLIS(6, PublicHabitat.Type.PublicType.METROPOLIS, false);

		public final PublicType publicType;
		public final int id;
		private final boolean mIsExpandable;

		Type(int id, PublicHabitat.Type.PublicType type, boolean isExpandable) {
			this.id = id;
			this.publicType = type;
			this.mIsExpandable = isExpandable;
		}

		/**
		 * Unknown ids fall back to BASE.
		 */
		public static PublicHabitat.Type fromId(int id) {
			for (PublicHabitat.Type type : values()) {
				if (type.id == id) {
					return type;
				}
			}

			return BASE;
		}

		public int getPopulationCap() {
			return this.publicType.res.iconRes();
		}

		public int getGrowthRate() {
			return this.publicType.res.pluralNameRes();
		}

		public boolean isExpandable() {
			return this.mIsExpandable;
		}

		public enum PublicType {
			CASTLE(0, new FortressHabitatStyle()),
			FORTRESS(2, new CityHabitatStyle()),
			CITY(4, new MetropolisHabitatStyle()),
			METROPOLIS(6, new EvenOddHabitatShape());

			public final HabitatResources res;
			public final int id;

			PublicType(int id, HabitatResources res) {
				this.id = id;
				this.res = res;
			}

			/**
			 * CASTLE is always listed; the others only when their feature flag is on, in
			 * declaration order.
			 */
			public static List getAvailableTypes() {
				List result = new LinkedList();
				DefaultValues defVals = GameSession2.getInstance().getDefaultValues();

				for (PublicHabitat.Type.PublicType type : values()) {
					if (type == CASTLE) {
						result.add(type);
					} else if (type == FORTRESS && defVals.featureFortress) {
						result.add(type);
					} else if (type == CITY && defVals.featureCity) {
						result.add(type);
					} else if (type == METROPOLIS && defVals.featureMetropolis) {
						result.add(type);
					}
				}

				return result;
			}

			/**
			 * Unlike Type.fromId, an unknown id returns null.
			 */
			public static PublicHabitat.Type.PublicType fromId(int id) {
				for (PublicHabitat.Type.PublicType type : values()) {
					if (type.id == id) {
						return type;
					}
				}

				return null;
			}
		}
	}
}
