/*
 * Keeps an ordered, mutable list of players and produces sorted, reversed and filtered copies of
 * it. Sorting is an enum of comparator providers. Each constant ties a stored code and a menu item
 * id to an order, and most of these orders put larger values first and break ties by name. Static
 * methods store the chosen order for each screen in default preferences as that code and read it
 * back through fromCode. sorted() gets a comparator from the provider, passing any extra arguments
 * it needs, reverses it when the constant's toggle is set, and sorts a shallow copy so this list
 * keeps its order.
 */
package com.dorrefen.bk.model;

import com.dorrefen.bk.R;
import app.callback2.ObjectPredicate;
import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.ext.exceptions.DumbDeveloperException;
import app.errors.CompareUtils;
import com.dorrefen.bk.util.collections.ArrayUtils;
import com.dorrefen.bk.util.game.AlliancePermission;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Class handles player list plus sorting. */
public class Players<T extends PlayerInfo> implements Iterable<T>
{
	/**
	 * The varargs let an order take extra data at sort time: RESERVATIONS needs its map here, and
	 * the other constants ignore the arguments.
	 */
	public interface ComparatorProvider<T> {
		Comparator<T> getComparator(Object ...arguments);
	}

	/**
	 * A sort order that keeps its own ascending flag.
	 */
	public interface SortingOption extends ComparatorProvider {
		/**
		 * This extends the raw ComparatorProvider, so the comparator it returns has no element
		 * type and callers must cast it.
		 */
		Comparator getComparator(Object ...arguments);

		void setAscending(boolean ascending);

		boolean isAscending();
	}

	public enum Sorting implements ComparatorProvider<PlayerInfo> {

		NAME(0, R.id.menu_members_sort_by_name) {
			@Override
			public Comparator<PlayerInfo> getComparator(Object ...arguments) {
				return (one, other) -> CompareUtils.compareNames(one, other);
			}
		},
		PERMISSIONS(1, R.id.menu_members_sort_by_permissions) {
			@Override
			public Comparator<PlayerInfo> getComparator(Object ...arguments) {
				return (one, other) -> {

					int result;
					int onePermission = one.getAlliancePermission();
					int otherPermission = other.getAlliancePermission();
					int onePermLevel = permissionRank(onePermission);
					int otherPermLevel = permissionRank(otherPermission);
					// The arguments are swapped so a higher rank sorts first, and equal ranks fall
					// back to name order.
					result = CompareUtils.compareInts(otherPermLevel, onePermLevel);
					if (result == 0) {
						result = CompareUtils.compareNames(one, other);
					}
					return result;
				};
			}

			// The checks run from highest to lowest and the first permission granted decides, so a
			// value granting both dismiss and invite ranks 7. A value of -1 gets 12, above the
			// leader's 11, and a value granting none of the listed permissions gets 0 and sorts
			// last.
			private int permissionRank(int permission) {
				int rank = 0;
				if (permission == -1) {
					rank = 12;
				}
				else if (AlliancePermission.PERMISSION_ALLIANCE_LEADER.grants(permission)) {
					rank = 11;
				}
				else if (AlliancePermission.PERMISSION_DISBAND_ALLIANCE.grants(permission)) {
					rank = 10;
				}
				else if (AlliancePermission.PERMISSION_TREASURER_PERMISSION.grants(permission)) {
					rank = 9;
				}
				else if (AlliancePermission.PERMISSION_CHANGE_PERMISSION.grants(permission)) {
					rank = 8;
				}
				else if (AlliancePermission.PERMISSION_DISMISS_PLAYER.grants(permission)) {
					rank = 7;
				}
				else if (AlliancePermission.PERMISSION_DIPLOMATIC_RELATIONS.grants(permission)) {
					rank = 6;
				}
				else if (AlliancePermission.PERMISSION_ASSIGN_RESERVATIONS.grants(permission)) {
					rank = 5;
				}
				else if (AlliancePermission.PERMISSION_SEE_RESERVATIONS.grants(permission)) {
					rank = 4;
				}
				else if (AlliancePermission.PERMISSION_MODERATE_FORUM.grants(permission)) {
					rank = 3;
				}
				else if (AlliancePermission.PERMISSION_MASS_MAIL.grants(permission)) {
					rank = 2;
				}
				else if (AlliancePermission.PERMISSION_INVITE_PLAYER.grants(permission)) {
					rank = 1;
				}
				return rank;
			}
		},
		POINTS(2, R.id.menu_members_sort_by_points) {
			@Override
			public Comparator<PlayerInfo> getComparator(Object ...arguments) {
				return (one, other) -> compareByPoints(one, other);
			}

			private static int compareByPoints(PlayerInfo one, PlayerInfo other) {
					// The arguments are swapped, so a player with 500 points comes before one with
					// 300.
					int result = CompareUtils.compareInts(other.getPoints(),
							one.getPoints());
					if (result == 0) {
						result = CompareUtils.compareNames(one, other);
					}
					return result;
			}
		},
		RESERVATIONS(3, R.id.menu_members_sort_by_reservations) {
			@Override
			@SuppressWarnings("unchecked")
			public Comparator<PlayerInfo> getComparator(Object ...arguments) {
				// Only a HashMap passes this check. Null arguments, no arguments or any other Map
				// type throw here, and sorted() catches that and returns an unsorted copy.
				if (arguments != null && arguments.length > 0 &&
						arguments[0] instanceof HashMap<?,?> ) {
					HashMap<PlayerInfo,Integer> hMap = (HashMap<PlayerInfo,Integer>) arguments[0];
					return (one, other) -> compareByReservations(hMap, one, other);
				}
				else {
					throw new DumbDeveloperException("WRONG ARGUMENT FOR PLAYERS SORTING WHEN " +
							"SORTING TYPE = RESERVATIONS");
				}
			}
			private static int compareByReservations(Map<PlayerInfo, Integer> hMap, PlayerInfo one, PlayerInfo other) {
					// Unlike the other orders this one is ascending, with fewer reservations
					// first. Lookups go through the HashMap, so they depend on PlayerInfo's equals
					// and hashCode matching the keys' own.
					int result = CompareUtils.compareInts(hMap.get(one), hMap.get(other));
					if (result == 0) {
						result = CompareUtils.compareNames(one, other);
					}
					return result;
			}
		},
		MEDALS(4, R.id.menu_members_sort_by_medals)
		{
			@Override
			public Comparator<PlayerInfo> getComparator(Object ...arguments) {
				return (one, other) -> compareByMedals(one, other);
			}
			private static int compareByMedals(PlayerInfo one, PlayerInfo other) {

				// The arguments are swapped so the most medals come first.
				int result = CompareUtils.compareInts(other.getAllianceMedals(),
						one.getAllianceMedals());
				if (result == 0) {
					result = CompareUtils.compareNames(one, other);
				}
				return result;
			}
		},
		MEDALS_WEEKLY(5, R.id.menu_members_sort_by_medals_weekly)
		{
			@Override
			public Comparator<PlayerInfo> getComparator(Object ...arguments) {
				return (one, other) -> compareByMedalsWeekly(one, other);
			}
			private static int compareByMedalsWeekly(PlayerInfo one, PlayerInfo other) {
					// The arguments are swapped, as for MEDALS, so the highest weekly count comes
					// first.
					int result = CompareUtils.compareInts(other.getAllianceMedalWeekly(),
							one.getAllianceMedalWeekly());
					if (result == 0) {
						result = CompareUtils.compareNames(one, other);
					}
					return result;
			}
		},
		HABITATS_COUNT(6, R.id.menu_members_sort_by_habitats) {
			@Override
			public Comparator<PlayerInfo> getComparator(Object ...arguments) {
				// Most habitats first; an unknown count (-1) goes last, then by name.
				return (one, other) -> {
					int result = CompareUtils.compareInts(other.getWeightedHabitatCount(), one.getWeightedHabitatCount());
					return result != 0 ? result : CompareUtils.compareNames(one, other);
				};
			}
		};

		/**
		 * This code is the value stored in preferences, so changing it makes stored choices
		 * resolve to a different order or throw in fromCode.
		 */
		public final int code;
		public final int menuResource;
		/** The member list's order toggle: when set, sorted() returns this order reversed. */
		private boolean showAll;

		/**
		 * Enum constants are single shared instances, so this flag changes the order for every
		 * caller of the constant on every screen. Nothing here stores it; loadShowAll and
		 * saveShowAll keep it separately.
		 */
		public void setShowAll(boolean showAll) {
			this.showAll = showAll;
		}

		public boolean isShowAll() {
			return showAll;
		}

		Sorting(int code, int menuResource) {
			this.code = code;
			this.menuResource = menuResource;
		}

		/**
		 * Any code outside 0–6 throws, including a bad stored preference, because the getters
		 * below pass stored values straight in.
		 */
		public static Sorting fromCode(int code) {
			switch (code) {
				case 0:
					return NAME;
				case 1:
					return PERMISSIONS;
				case 2:
					return POINTS;
				case 3:
					return RESERVATIONS;
				case 4:
					return MEDALS;
				case 5:
					return MEDALS_WEEKLY;
				case 6:
					return HABITATS_COUNT;
			}
			throw new IllegalArgumentException("no value has the value of: " + code);
		}
		/**
		 * This searches values() in order and returns the first constant with that menu id; an
		 * unknown id throws.
		 */
		public static Sorting fromMenuResource(int menuResource) {
			for (Sorting sorting : values()) {
				if (sorting.menuResource == menuResource) {
					return sorting;
				}
			}
			throw new IllegalArgumentException("no sorting value for given menu");
		}
	}

	private final List<T> items;

	public Players() {
		this.items = new ArrayList<>();
	}

	public Players(int capacity) {
		this.items = new ArrayList<>(capacity);
	}

	/**
	 * This is a shallow copy: a new backing list holding the same element objects, so sorting or
	 * reversing the copy leaves the source order alone.
	 */
	private Players(Players<T> source){
		this.items = new ArrayList<>(source.items);
	}

	public static Sorting getDiscussionSorting(){
		// POINTS is used when nothing has been stored yet.
		return Sorting.fromCode(ResourceManager.getInstance().getDefaultPreferences()
				.getInt("current_players_discussion_sorting_option", Sorting.POINTS.code));
	}

	public static Sorting getMemberSorting(boolean medalsAllowed){
		Sorting s = Sorting.fromCode(ResourceManager.getInstance().getDefaultPreferences()
				.getInt("current_players_member_sorting_option", Sorting.POINTS.code));
		// Medal sortings fall back to points when treasury medals are off or medals are not allowed.
		boolean typeTreasury = GameSession2.getInstance().getDefaultValues().featureTreasuryMedals;
		boolean typeSortByMedals = s.code == Sorting.MEDALS.code ||
									s.code == Sorting.MEDALS_WEEKLY.code;
		// With treasury medals on, a medal order falls back to POINTS only when medalsAllowed is
		// false. With them off, MEDALS or MEDALS_WEEKLY always become POINTS, whatever
		// medalsAllowed says. Other orders pass through unchanged.
		if (typeTreasury ? !medalsAllowed && typeSortByMedals
						: typeSortByMedals) {
			s = Sorting.POINTS;
		}

		return s;
	}
	public static void setDiscussionSorting(Sorting sorting){
		// apply() updates the in-memory value at once and writes to disk in the background, so the
		// matching getter sees the new code right away.
		ResourceManager.getInstance().getDefaultPreferences().edit().putInt("current_players_discussion_sorting_option", sorting.code).apply();
	}
	public static void setMemberSorting(Sorting sorting){
		ResourceManager.getInstance().getDefaultPreferences().edit().putInt("current_players_member_sorting_option", sorting.code).apply();
	}
	public static Sorting getReservationSorting(){
		return Sorting.fromCode(ResourceManager.getInstance().getDefaultPreferences()
				.getInt("current_players_sorting_reservation_option", Sorting.POINTS.code));
	}
	public static void setReservationSorting(Sorting sorting){
		ResourceManager.getInstance().getDefaultPreferences().edit().putInt("current_players_sorting_reservation_option", sorting.code).apply();
	}

	/** Keeps the mass-action list's sort direction (MassAction.isSortingAscending reads it back). */
	public static void setSortingAscending(boolean ascending) {
		// This is stored under its own key and is separate from the per-constant showAll toggle.
		ResourceManager.getInstance().getDefaultPreferences().edit().putBoolean("PREF_MASS_ACTIONS_SORTING_ORDER", ascending).apply();
	}

	/** The member list's order toggle, kept across launches (default preferences). */
	public static boolean loadShowAll() {
		return ResourceManager.getInstance().getDefaultPreferences().getBoolean("current_players_member_show_all", false);
	}

	public static void saveShowAll(boolean showAll) {
		ResourceManager.getInstance().getDefaultPreferences().edit().putBoolean("current_players_member_show_all", showAll).apply();
	}

	/** The players whose name contains the text, ignoring case, in list order. */
	public Players<T> filterByName(String text) {
		Players<T> result = new Players<>();
		// Locale.ROOT keeps case folding independent of the device language. A null text throws
		// NullPointerException, and an empty text matches every Player that has a name.
		String needle = text.toLowerCase(java.util.Locale.ROOT);
		for (T item : this.items) {
			// Items that are not a Player, or whose name is null, never match.
			String name = item instanceof Player ? ((Player) item).getName() : null;
			if (name != null && name.toLowerCase(java.util.Locale.ROOT).contains(needle)) {
				result.add(item);
			}
		}
		return result;
	}

	/** The first player the predicate matches, or null. */
	@SuppressWarnings("unchecked")
	public T find(ObjectPredicate<? super T> predicate) {
		// The raw Iterable cast lets the predicate's wildcard type pass to firstMatch, and the
		// first match in list order is returned.
		return (T) ArrayUtils.firstMatch((Iterable) this.items, predicate);
	}

	private static boolean matchesId(int targetId, PlayerInfo member) {
		return member.getId() == targetId;
	}

	@SuppressWarnings("unchecked")
	public T findById(final int targetId) {
			// If ids repeat, the first player in list order wins, through the same lookup as find.
			return (T) ArrayUtils.firstMatch((Iterable) this.items,
					(ObjectPredicate<PlayerInfo>) member -> matchesId(targetId, member));
	}
	@SuppressWarnings("unchecked")
	public Players<T> sorted(ComparatorProvider<?> sorting, Object... dependency) {
		Players<T> resultSet = new Players<>(this);
		Comparator<? super T> comparator = null;
		// Exceptions thrown by getComparator, such as RESERVATIONS without its map, are logged
		// here. The comparator then stays null and an unsorted copy is returned.
		try {
			comparator = (Comparator<? super T>) sorting.getComparator(dependency);
		} catch (Exception e) {
			timber.log.Timber.tag("Players")
					.e(new DumbDeveloperException(
									"You tried to pass in a wrong sorting which can't be cast to " +
											"Comparator<? super T>"),
						"You tried to pass in a wrong sorting which can't be cast to " +
										"Comparator<? super T>");
		}
		// Only Sorting constants with the toggle set are reversed; other providers are never
		// reversed.
		if (comparator != null && sorting instanceof Sorting && ((Sorting) sorting).showAll) {
			comparator = Collections.reverseOrder(comparator);
		}
		if (comparator != null) {
			// Collections.sort is stable, so elements the comparator calls equal keep their
			// current relative order.
			Collections.sort(resultSet.items, comparator);
		}
		return resultSet;
	}
	
	/** A copy in the reverse order (the elements are shared); this list keeps its order. */
	public Players<T> reversed() {
		Players<T> resultSet = new Players<>(this);
		Collections.reverse(resultSet.items);
		return resultSet;
	}

	@Override
	public Iterator<T> iterator() {
		// Removing through this iterator edits this list. Calling add or remove during a for-each
		// loop throws ConcurrentModificationException.
		return this.items.iterator();
	}

	public void add(T item) { this.items.add(item); }
	public void addAll(Players<T> players) { this.items.addAll(players.items); }
	/**
	 * This removes the first equal occurrence and does nothing if the item is absent.
	 */
	public void remove(T item) { this.items.remove(item); }
	public int size() { return this.items.size(); }
	/**
	 * An index outside 0 to size()-1 throws IndexOutOfBoundsException.
	 */
	public T get(int index) { return this.items.get(index); }
	public boolean contains(T item) { return this.items.contains(item);	}
	public boolean isEmpty() { return this.items.isEmpty();	}
	public void clear() { this.items.clear(); }
}
