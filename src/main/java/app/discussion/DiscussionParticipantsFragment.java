/*
 * Shows the read-only participant list of one discussion, with a debounced search box, sort and
 * section toggles, and a menu entry that opens the editing screen. The discussion id travels in
 * the fragment arguments and is read in onLoadData, which asks DiscussionParticipantsPresenter to
 * load it. The presenter answers through onParticipantsSorted with the filtered, sorted players
 * and whether the add entry should show. A sticky ParticipantsUpdatedEvent makes the list reload
 * from the stored discussion.
 */
package app.discussion;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.SearchView;

import androidx.annotation.NonNull;

import app.players.PlayerListSection;
import app.section.SelectionCallback;
import app.support.MenuIds;
import app.support.MenuResources;
import app.support.StringIds;
import app.ui.base.BaseMvpFragment;
import app.ui.base.FragmentUtils;
import app.ui.base.MenuConfig;

import com.trello.rxlifecycle3.android.FragmentEvent;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.Players;
import com.dorrefen.bk.ui.game.castle.map.player.PlayerProfileFragment;

import events.ParticipantsUpdatedEvent;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;

import rxutil.DisposableUtils;

import org.greenrobot.eventbus.ThreadMode;

import io.reactivex.disposables.CompositeDisposable;

public class DiscussionParticipantsFragment extends BaseMvpFragment<DiscussionParticipantsView, ParticipantsListener>
		implements ParticipantsListener, SelectionCallback {

	private String discussionId;
	private CompositeDisposable searchSubscription;
	private MenuItem addMenuItem;

	/**
	 * The id is stored under KEY_DISCUSSION_ID, the same key onLoadData reads, so it survives
	 * fragment recreation.
	 */
	public static DiscussionParticipantsFragment newInstance(String discussionId) {
		Bundle args = new Bundle(1);
		args.putString("KEY_DISCUSSION_ID", discussionId);
		DiscussionParticipantsFragment fragment = new DiscussionParticipantsFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onDestroyView() {
		// The menu item belongs to the destroyed view's menu, so that reference and the search
		// subscription are released here.
		addMenuItem = null;

		DisposableUtils.dispose(searchSubscription);
		super.onDestroyView();
	}

	@Override
	public String getLogTag() {
		return "DiscussionParticipantsFragment";
	}

	@Override
	public int getContentType() {
		return 2;
	}

	@Override
	protected MenuConfig[] createActions() {
		return new MenuConfig[] {
				new MenuConfig(MenuResources.discussion_participants, this::onAddClicked, menu -> setupSearch(menu)),
				new MenuConfig(MenuResources.participant_options, this::onSortMenuItemSelected)
		};
	}

	@Override
	protected int getTitleResId() {
		return StringIds.participants;
	}

	@Override
	protected void onLoadData() {
		discussionId = getArguments() != null ? getArguments().getString("KEY_DISCUSSION_ID") : null;

		// Loading needs a presenter, a session and an id; if any is missing nothing is requested.
		if (presenter != null && session != null && discussionId != null) {
			presenter.showParticipants(session.session, discussionId, Players.getDiscussionSorting());
		}
	}

	@Override
	protected boolean subscribesToEvents() {
	    return true;
	}

	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	public void onEventMainThread(@NonNull ParticipantsUpdatedEvent event) {
		if (presenter != null) {
			presenter.showEmptyState();
		}
		// The sticky event is removed after handling so it is not delivered again on the next
		// registration.
		EventBus.getDefault().removeStickyEvent(event);
	}

	@Override
	public void onSelected(int sorting) {
		if (presenter != null) presenter.showSortingOptions(Players.Sorting.fromMenuResource(sorting));
	}

	@Override
	public void onParticipantsSorted(Players players, Players.Sorting sorting, boolean showAddButton) {
		// Sections are rebuilt only while connected, since the list needs the current player's id.
		if (FragmentUtils.isSessionConnected(session)) {
			contentHelper.setSections(PlayerListSection.create(session.session.getPlayer().getId(), false, this, sorting, players, player -> onParticipantClicked(player), false, null, null));
			// The add item changes only when its visibility differs from showAddButton, which is
			// the presenter's mass-mail permission result.
			if (addMenuItem != null && addMenuItem.isVisible() != showAddButton) {
				addMenuItem.setVisible(showAddButton);
			}
		}
	}

	@Override
	protected DiscussionParticipantsView createPresenter() {
		return new DiscussionParticipantsPresenter(getSchedulerProvider());
	}

	@Override
	protected ParticipantsListener createView() {
		return this;
	}

	/**
	 * Returns false when the item is not the add entry or no id is known, leaving the click
	 * unhandled.
	 */
	private boolean onAddClicked(MenuItem item) {
		if (item.getItemId() == MenuIds.add_participant) {
			if (discussionId != null) {
				showFragment(DiscussionEditParticipantsFragment.newInstance(discussionId));
				return true;
			}
		}
		return false;
	}

	private boolean onSortMenuItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == MenuIds.toggle_sections) {
			contentHelper.toggleSections();
			return true;
		} else if (itemId == MenuIds.sort) {
			if (presenter != null) {
				presenter.toggleSortOrder();
				return true;
			}
		}
		return false;
	}

	private void onSearchTextChanged(CharSequence charSequence) {
		presenter.showMessage(charSequence.toString());
	}

	private void setupSearch(Menu menu) {
		addMenuItem = menu.findItem(MenuIds.add_participant);

		if (presenter != null) {
			presenter.showEmptyState();
		}

		MenuItem searchItem = menu.findItem(MenuIds.search);
		SearchView searchView = (SearchView) searchItem.getActionView();
		// setupSearch can run again when the menu is rebuilt, so the previous query subscription
		// is disposed first.
		DisposableUtils.dispose(searchSubscription);
		searchSubscription = new CompositeDisposable();
		// Typing is debounced by 300 ms and delivered on the main thread, and the stream ends when
		// the fragment is destroyed.
		searchSubscription.add(com.jakewharton.rxbinding3.widget.RxSearchView.queryTextChanges(searchView)
				.debounce(300, TimeUnit.MILLISECONDS)
				.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
				.compose(bindUntilEvent(FragmentEvent.DESTROY))
				.subscribe(query -> onSearchTextChanged(query), error -> showError(error)));
	}

	private void onParticipantClicked(Player player) {
		showFragment(PlayerProfileFragment.newInstance(player.getId()));
	}

	/** A failed search subscription is shown like any other request failure. */
	public void showError(Throwable error) {
		onFailure(error);
	}
}
