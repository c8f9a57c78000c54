/*
 * Backs the screen for editing who takes part in a discussion. It loads the discussion, builds the
 * candidate list from the current player's alliance plus anyone already listening, and tracks
 * which ids are selected. Selection methods change selectedIds and re-render through pushToView.
 * showRefresh compares the selection with the original participants and hands the added and
 * removed ids to DiscussionLoader. openDiscussion must run first, since it sets the player that
 * pushToView needs and triggers applyDiscussion.
 */
package app.discussion;

import mvp.DialogView;
import mvp.MvpView;

import com.dorrefen.bk.model.Database;
import com.dorrefen.bk.model.Discussion;
import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.Players;
import com.dorrefen.bk.util.collections.ArrayUtils;

import app.errors.SchedulerProvider;
import app.net.parse.RxNetHandlerFactory;

import game.text.StringUtils;

import rxutil.DisposableUtils;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class DiscussionEditParticipantsPresenter implements PlayersView {
	/**
	 * Holds the alliance member ids other than the current player's own id; deselectAll drops from
	 * the selection only the ids found in this set.
	 */
	private final Set excludedIds = new HashSet<>();
	private final Set selectedIds = new HashSet<>();
	/**
	 * Holds the ids of the players listening when the discussion loaded; showRefresh compares the
	 * selection against this list.
	 */
	private final List originalIds = new ArrayList<>();
	private final DiscussionActionRunner loader = new DiscussionLoader();
	private Players players = new Players();
	private PlayerListView view;
	private RxNetHandlerFactory session;
	private CompositeDisposable subscription;
	private Discussion discussion;
	private Players.Sorting sorting = Players.Sorting.NAME;
	private Player2 selectedPlayer;
	private final SchedulerProvider scheduler;

	DiscussionEditParticipantsPresenter(SchedulerProvider scheduler) {
		this.scheduler = scheduler;
	}

	private void applyDiscussion(Database discussionProvider, Player2 player, Discussion discussion) {
		this.discussion = discussion;
		// Every collection is reset so that data from an earlier discussion never leaks into the
		// comparison; a null discussion leaves them all empty.
		players = new Players();
		excludedIds.clear();
		selectedIds.clear();
		originalIds.clear();
		if (discussion != null) {
			Players otherPlayers = discussion.getListeningPlayers(discussionProvider);
			players.addAll(player.getAlliance().getPlayers());

			excludedIds.addAll(ArrayUtils.toList(player.getAlliance().getPlayerIds()));
			this.excludedIds.remove(player.getId());
			// Listening players from outside the alliance are appended, so the list holds alliance
			// members and current listeners without duplicates.
			for (Player otherPlayer : (Iterable<Player>) otherPlayers) {
				if (!players.contains(otherPlayer)) {
					players.add(otherPlayer);
				}
				originalIds.add(otherPlayer.getId());
			}

			// Since every listener was added above, this preselects exactly the current
			// participants.
			for (Player p : (Iterable<Player>) players) {
				if (originalIds.contains(p.getId())) {
					selectedIds.add(p.getId());
				}
			}
			showSorting(Players.getDiscussionSorting());
		}
	}

	private void pushToView() {
		Player player = selectedPlayer;
		// Nothing renders until openDiscussion has set the player and a view is attached.
		if (player != null && view != null) {
			view.showPlayers(player.getId(), players, selectedIds, excludedIds, sorting);
		}
	}

	private void showError(Throwable e) {
		DialogView display = view;
		if (display != null) {
			display.onFailure(e);
		} else {
			timber.log.Timber.tag("DiscussionEditParticipantsPresenter").e(e);
		}
	}

	private void setBusy(boolean busyState) {
		if (view != null) view.setLoading(busyState);
	}

	@Override
	public void onResult(RxNetHandlerFactory serverRequester) {
		session = serverRequester;
	}

	/**
	 * This runs when the request chain finishes; the view takes loading true as the save's end.
	 */
	private void onSubmitFinished() {
		setBusy(true);
	}

	public void removeParticipant(Player player) {
		selectedIds.remove(player.getId());
		pushToView();
	}

	public void addParticipant(Player player) {
		selectedIds.add(player.getId());
		pushToView();
	}

	@Override
	public void selectAll() {
		selectedIds.clear();
		for (Player player : (Iterable<Player>) players) {
			selectedIds.add(player.getId());
		}
		pushToView();
	}

	@Override
	public void showRefresh() {
		// Without a session, or with nothing changed, the loading state is cleared instead of
		// sending requests.
		if (session != null) {
			List added = new ArrayList<>();
			List removed = new ArrayList<>();

			if (discussion != null) {
				// Example: original ids [1, 2] and selection {2, 3} give added [3] and removed
				// [1].
				for (Object o : selectedIds) {
					if (!originalIds.contains(o)) {
						added.add((Integer) o);
					}
				}

				for (Object o : originalIds) {
					if (!selectedIds.contains(o)) {
						removed.add((Integer) o);
					}
				}
			}

			// Empty lists become null, which DiscussionLoader treats as no request for that side.
			String addedIds = added.isEmpty() ? null : StringUtils.collectionToString(added);
			String removedIds = removed.isEmpty() ? null : StringUtils.collectionToString(removed);

			if (addedIds != null || removedIds != null) {
				Discussion discussion = this.discussion;

				if (discussion != null) {
					loader.performAction(session, addedIds, removedIds, discussion.getId(), this::onSubmitFinished);
				}
			} else {
				setBusy(false);
			}
		} else {
			setBusy(false);
		}
	}

	@Override
	public void openDiscussion(Database discussionProvider, Player2 player, final String discussionId) {
		this.selectedPlayer = player;

		// Any earlier load is disposed so a slow response cannot overwrite a newer discussion.
		DisposableUtils.dispose(subscription);
		subscription = new CompositeDisposable();
		subscription.add(discussionProvider.getDiscussionStore()
				.loadDiscussion(discussionId, null)
				.observeOn(scheduler.getObserveScheduler())
				.subscribe(discussion -> applyDiscussion(discussionProvider, player, (Discussion) discussion), discussionError -> showError((Throwable) discussionError)));
	}

	@Override
	public void deselectAll() {
		Iterator iterator = selectedIds.iterator();
		while (iterator.hasNext()) {
			if (excludedIds.contains(iterator.next())) {
				iterator.remove();
			}
		}
		pushToView();
	}

	@Override
	public void toggleSortOrder() {
		// Flips the sorting's show-all flag in place and reapplies it through showSorting.
		boolean asc = sorting.isShowAll();
		sorting.setShowAll(!asc);
		showSorting(sorting);
	}

	@Override
	public void showSorting(Players.Sorting sorting) {
		this.sorting = sorting;

		// Without a view the sorting is only remembered; the list is not resorted or stored until
		// a view exists.
		if (view != null) {
			players = players.sorted(sorting);
			Players.setDiscussionSorting(sorting);
			pushToView();
		}
	}

	@Override
	public void selectItem(Object identifier) {
		addParticipant((Player) identifier);
	}

	@Override
	public void deselectItem(Object object) {
		removeParticipant((Player) object);
	}

	@Override
	public void attachObserver(MvpView view) {
		setView((PlayerListView) view);
	}

	@Override
	public void onDestroyView() {
		DisposableUtils.dispose(subscription);
		view = null;
	}

	public void setView(PlayerListView view) {
		this.view = view;
	}

	/** Empties the selection. */
	@Override
	public void clearSelection() {
		selectedIds.clear();
		pushToView();
	}
}
