/*
 * Loads a discussion and supplies its listening players to the participants screen, sorted and
 * filtered by a name search. showParticipants starts the load. onDiscussionLoaded stores the
 * discussion, works out whether the player may mass-mail and pushes the first list. Later filter
 * or sort changes re-render from the stored players.
 */
package app.discussion;

import mvp.DialogView;
import mvp.MvpView;

import com.dorrefen.bk.model.Database;
import com.dorrefen.bk.model.Discussion;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.Players;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.util.game.AlliancePermission;

import app.errors.SchedulerProvider;

import java.util.Locale;

import rxutil.DisposableUtils;

import io.reactivex.disposables.CompositeDisposable;

public class DiscussionParticipantsPresenter implements DiscussionParticipantsView {
	private ParticipantsListener view;
	private Database discussion;
	private Discussion discussionModel;
	private boolean canMassMail;
	private CompositeDisposable subscription;
	private Players players;
	private String filter = "";
	private Players.Sorting sorting = Players.Sorting.NAME;
	private final SchedulerProvider scheduler;

	DiscussionParticipantsPresenter(SchedulerProvider scheduler) {
		this.scheduler = scheduler;
	}

	private void pushToView() {
		if (view != null) {
			view.onParticipantsSorted(getFilteredPlayers(), sorting, canMassMail);
		}
	}

	private void onDiscussionLoaded(Players.Sorting sorting, Session player, Discussion discussion) {
		discussionModel = discussion;
		this.sorting = sorting;
		// All three checks must hold: a connected session, alliance membership and the mass-mail
		// permission; the view uses the result to show its add button.
		canMassMail = player.isConnected()
				&& player.getPlayer().isInAlliance()
				&& AlliancePermission.PERMISSION_MASS_MAIL.grants(player.getPlayer().getAlliancePermission());
		showEmptyState();
	}

	private void showError(Throwable e) {
		DialogView display = view;
		if (display != null) {
			display.onFailure(e);
		} else {
			timber.log.Timber.tag("DiscussionParticipantsPresenter").e(e);
		}
	}

	@Override
	public void showMessage(String filter) {
		this.filter = filter;
		pushToView();
	}

	protected Players getFilteredPlayers() {
		Players filtered = new Players();

		if (players != null) {
			// The stored list is re-sorted on each call and kept in that order.
			players = players.sorted(sorting);
			for (int i = 0; i < players.size(); i++) {
				Player player = (Player) players.get(i);
				// This is a case-insensitive substring match: filter "ab" keeps "Tabby", the
				// default empty filter keeps everyone, and a null filter keeps no one.
				if (filter != null && player.getName().toLowerCase(Locale.ENGLISH).contains(filter.toLowerCase(Locale.ENGLISH))) {
					filtered.add(player);
				}
			}
		}
		return filtered;
	}

	@Override
	public void showParticipants(Session player, String discId, Players.Sorting sort) {
		// A pending load is disposed first so only the latest discussion id reaches
		// onDiscussionLoaded.
		DisposableUtils.dispose(subscription);
		subscription = new CompositeDisposable();
		discussion = player.getDatabase();
		subscription.add(discussion.getDiscussionStore()
				.loadDiscussion(discId, null)
				.observeOn(scheduler.getObserveScheduler())
				.subscribe(discussion -> onDiscussionLoaded(sort, player, (Discussion) discussion), discussionError -> showError((Throwable) discussionError)));
	}

	@Override
	public void toggleSortOrder() {
		boolean asc = sorting.isShowAll();
		sorting.setShowAll(!asc);
		showSortingOptions(sorting);
	}

	@Override
	public void showEmptyState() {
		if (discussionModel != null) {
			// The players are fetched again from the stored database each time, so a refresh picks
			// up membership changes.
			players = discussionModel.getListeningPlayers(discussion);
		}
		pushToView();
	}

	@Override
	public void showSortingOptions(Players.Sorting sorting) {
		// Without a view the new sorting is dropped rather than stored.
		if (view != null) {
			this.sorting = sorting;
			Players.setDiscussionSorting(sorting);
			pushToView();
		}
	}

	@Override
	public void attachObserver(MvpView view) {
		setView((ParticipantsListener) view);
	}

	@Override
	public void onDestroyView() {
		DisposableUtils.dispose(subscription);
		view = null;
	}

	public void setView(ParticipantsListener view) {
		this.view = view;
	}
}
