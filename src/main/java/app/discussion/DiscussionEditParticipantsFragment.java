/*
 * Lets the user pick the participants of one discussion from a player list, with a select-all row
 * above it and a choice of sort order. Each check change goes straight to the presenter, which
 * keeps the selection and redraws the list through showPlayers. Saving happens on leaving:
 * hasCustomMenu asks the presenter to send the change. setLoading then marks it done, notifies
 * other screens through the event bus and closes the screen.
 */
package app.discussion;

import android.os.Bundle;
import android.view.MenuItem;

import app.section.SelectionCallback;
import app.section.SelectAllSection;
import app.support.DrawableIds;
import com.dorrefen.bk.model.LimitModel;
import app.support.MenuIds;
import app.support.MenuResources;
import app.support.StringIds;
import app.ui.base.BaseMvpFragment;
import app.ui.base.FragmentUtils;
import app.ui.base.MenuConfig;

import org.greenrobot.eventbus.EventBus;

import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.Players;

import events.ParticipantsUpdatedEvent;

import java.util.Set;

public class DiscussionEditParticipantsFragment extends BaseMvpFragment<PlayersView, PlayerListView> implements PlayerListView, SelectionCallback {

    /**
     * Set once the change has been sent or finished; after that, hasCustomMenu lets the screen
     * leave.
     */
    private boolean submitted = false;

    public static DiscussionEditParticipantsFragment newInstance(String discussionId) {
        final DiscussionEditParticipantsFragment fragment = new DiscussionEditParticipantsFragment();
        final Bundle bundle = new Bundle(1);
        bundle.putString("KEY_DISCUSSION_ID", discussionId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * With no presenter, the settings case falls through to default and returns false.
     */
    private boolean handleMenuItem(MenuItem item) {
        switch (item.getItemId()) {
            case MenuIds.menu_toggle:
                contentHelper.toggleSections();
                return true;
            case MenuIds.menu_settings:
                if (presenter != null) {
                    presenter.toggleSortOrder();
                    return true;
                }
            default:
                break;
        }
        return false;
    }

    private void onParticipantToggled(boolean isSelected, Player participant) {
        if (presenter != null) {
            if (isSelected) {
                presenter.selectItem(participant);
            } else {
                presenter.deselectItem(participant);
            }
        }
    }

    private void onSelectAllToggled(boolean isSelected) {
        if (presenter != null) {
            if (isSelected) {
                presenter.selectAll();
            } else {
                presenter.deselectAll();
            }
        }
    }

    @Override
    public void showPlayers(int participantCount, Players players, Set selectedIds, Set unselectableIds, Players.Sorting sorting) {
        if (players != null) {
            // Checked when every player is selected, judged by size alone: 5 players and 5
            // selected ids give true.
            final boolean hasSelectedAllItems = players.size() == selectedIds.size();
            final SelectAllSection spinnerSection = new SelectAllSection(new LimitModel(StringIds.selectAll, StringIds.deselectAll, DrawableIds.selectAllIcon), hasSelectedAllItems, result -> onSelectAllToggled(result));
            // This fragment is passed as the SelectionCallback, so a sort choice made in the list
            // arrives in onSelected.
            final DiscussionParticipantsSection section = DiscussionParticipantsSection.create(participantCount, this, sorting, players, null, true,
                (result, participant) -> onParticipantToggled((Boolean) result, (Player) participant), unselectableIds, selectedIds);
            contentHelper.setSections(spinnerSection, section);
        }
    }

    @Override
    public void setLoading(boolean isLoading) {
        // Any call marks the change as submitted; only true posts the update event and leaves the
        // screen.
        submitted = true;
        if (isLoading) {
            EventBus.getDefault().post(new ParticipantsUpdatedEvent());
            reloadOrDismiss();
        }
    }

    @Override
    public boolean hasCustomMenu() {
        // The first call saves and returns true. After that it returns false and saves nothing,
        // also while the save's answer is still under way (a second back leaves).
        if (presenter != null && !submitted) {
            presenter.showRefresh();
            // Nothing to send: setLoading has run and the screen leaves. Sent: it stays for the answer.
            boolean sent = !submitted;
            submitted = true;
            return sent;
        }
        // Reached after a submit, giving false, or with no presenter before any submit, giving
        // true without saving anything.
        return submitted == false;
    }

    @Override
    public void onSelected(int position) {
        if (presenter != null) {
            // fromMenuResource turns the spinner position into a sort order.
            presenter.showSorting(Players.Sorting.fromMenuResource(position));
        }
    }

    @Override
    protected void onLoadData() {
        String discussionId = null;
        if (getArguments() != null) {
            discussionId = getArguments().getString("KEY_DISCUSSION_ID");
        }
        // Nothing loads without a discussion id, a connected session and a presenter.
        if (FragmentUtils.isSessionConnected(this.session) && presenter != null && discussionId != null) {
            presenter.openDiscussion(session.session.getDatabase(), session.session.getPlayer(), discussionId);
        }
    }

    @Override
    protected PlayersView createPresenter() {
        return new DiscussionEditParticipantsPresenter(getSchedulerProvider());
    }

    @Override
    protected PlayerListView createView() {
        return this;
    }

    @Override
    public String getLogTag() {
        return "DiscussionEditParticipantsFragment";
    }

    @Override
    public int getLayoutId() {
        return 2;
    }

    @Override
    protected int getTitleResId() {
        return StringIds.edit_participants_title;
    }

    @Override
    public MenuConfig createMenuAction() {
        // Same menu resource as the detail screen, but here the settings item toggles the sort
        // order.
        return new MenuConfig(MenuResources.discussion_menu, this::handleMenuItem);
    }
}
