/*
 * Screen for choosing one alliance member to reserve a habitat for, acting as the view of
 * AssignReservationMembersPresenter. onLoadData hands the database, own player, habitat id and
 * session prefix to the presenter, which calls showMembers back; that builds a recently-assigned
 * section and a full-member section. Ticking a member calls presenter.onSelect, which tints the
 * floating button; pressing the button asks the presenter for the confirmation dialog, whose OK
 * button triggers the save, after which the presenter calls reloadData. Sort changes from the
 * toolbar or a section header go to the presenter, which re-sorts and calls showMembers again.
 */
package com.dorrefen.bk.ui.game.castle.map.castle.reservation;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import app.ui.base.BaseMvpFragment;
import app.ui.base.FabContent;
import app.ui.base.FragmentUtils;
import app.ui.base.MenuConfig;

import org.greenrobot.eventbus.Subscribe;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.Database;
import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.Players;
import com.dorrefen.bk.ui.game.castle.map.player.PlayerProfileFragment;
import com.dorrefen.bk.view.dialog.AlertDialogFactory;

import app.requests.HabitatListener;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;

import events.StickyEvent;

import org.greenrobot.eventbus.ThreadMode;

import app.support.DrawableIds;
import app.support.MenuIds;
import app.support.MenuResources;
import app.support.StringIds;

import app.section.SelectionCallback;

public class AssignReservationMembersFragment extends BaseMvpFragment<HabitatListener, AssignReservationMembersView> implements AssignReservationMembersView, SelectionCallback {

    /**
     * Argument key for the habitat id; onLoadData reads it back with -1 as the default when it is
     * absent.
     */
    private static final String HABITAT_ID = "habitat_id";

    public static AssignReservationMembersFragment newInstance(int habitatId) {
        AssignReservationMembersFragment fragment = new AssignReservationMembersFragment();
        Bundle args = new Bundle(1);
        args.putInt(HABITAT_ID, habitatId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Click handler of the floating button: presenter.onCancel shows the confirmation dialog, but
     * only once a habitat is loaded and a member has been ticked.
     */
    private void notifyPresenterReady() {
        if (presenter != null)
            presenter.onCancel();
    }

    /**
     * Returns true only for the info item, marking it as handled.
     */
    private boolean onSelectAllClicked(MenuItem menuItem) {
        if(menuItem.getItemId() == MenuIds.info) {
            showInfoMessage(20);
            return true;
        }
        return false;
    }

    /**
     * Back pops only when the parent manager has back stack entries, otherwise false is returned;
     * the sort order item flips the presenter's show-all flag and re-sorts both lists.
     */
    private boolean onMenuItemClicked(MenuItem menuItem) {
        if (menuItem.getItemId() == MenuIds.back && getParentFragmentManager().getBackStackEntryCount() > 0) {
            popBackStackIfAdded();
            return true;
        } else if(menuItem.getItemId() == MenuIds.sort_order) {
            if(presenter != null)
                presenter.toggleSortOrder();
            return true;
        }
        return false;
    }

    /**
     * Positive-button handler of the confirmation dialog; presenter.onUpdate sends the reservation
     * for the ticked member.
     */
    private void onSaveConfirmed(DialogInterface dialog, int which) {
        if (presenter != null) {
            presenter.onUpdate();
        }
    }

    /**
     * Checkbox handler for the recently-assigned section; it and onMemberSelected both forward to
     * presenter.onSelect, which keeps one selection across both sections.
     */
    private void onMemberClicked(Player player) {
        if (presenter != null) {
            presenter.onSelect(player);
        }
    }

    private void onMemberSelected(Player player) {
        if (presenter != null) {
            presenter.onSelect(player);
        }
    }

    @Override
    protected int getTitleResId() {
        return StringIds.assign_reservation_members_title;
    }

    @Override
    public String getLogTag() {
        return "AssignReservationMembersFragment";
    }

    @Override
    public void showMembers(Player2 self, Players.Sorting sorting, Players allMembers, Players lastSelected, Map<Player, AssignReservationMembersPresenter.DisableType> disableReasons, Map<Player, Integer> reservationCounts, Player currentSelection, int reservationLimit) {
        // The sort menu goes on the recently-assigned header when that list has entries, otherwise
        // on the full list header, so at most one header shows it. Row taps open the member's
        // profile, checkbox taps select the member.
        final boolean noPrevious = lastSelected.isEmpty();
        AssignReservationMembersSection selectedSection = AssignReservationMembersSection.create(self.getId(), StringIds.recently_assigned_members, this,
                sorting, !noPrevious, lastSelected, disableReasons, reservationCounts, currentSelection,
                reservationLimit, member -> onMemberClicked((Player) member), member -> showMemberInfo((Player) member));
        AssignReservationMembersSection availableSection = AssignReservationMembersSection.create(self.getId(), StringIds.alliance_members, this, sorting,
                noPrevious, allMembers, disableReasons, reservationCounts,
                currentSelection, reservationLimit, member -> onMemberSelected((Player) member),
                member -> showMemberInfo((Player) member));
        // Either section is null when its list is empty, because create returns null for zero
        // members.
        contentHelper.setSections(selectedSection, availableSection);
    }

    @Override
    protected void onSetupRecyclerView(ViewGroup parent, LayoutInflater inflater) {
        super.onSetupRecyclerView(parent, inflater);
        // Setup Fab
        contentHelper.addFab(new FabContent(2, this::notifyPresenterReady, DrawableIds.ic_assign, inflater, parent));
        // The button starts untinted; enableSaving tints it through the same value 2 once a member
        // is ticked.
        contentHelper.setTinted(2, false);
    }

    @Override
    protected void onLoadData() {
        // Needs a connected session, the fragment arguments and a presenter; otherwise nothing is
        // loaded.
        if (!FragmentUtils.isSessionConnected(session) || getArguments() == null || presenter == null) return;
        Database db = session.session.getDatabase();
        Player2 self = session.session.getPlayer();
        // The session prefix becomes the suffix of the presenter's preferences key for the
        // recently-assigned list.
        presenter.onItemSelected(db, self, getArguments().getInt(HABITAT_ID, -1), session.session.getPrefix());
    }

    @Override
    public void showConflictDialog(String habitatName, String playerName) {
        // Skips the dialog while the fragment has no activity to build it from.
        if(getActivity() == null) return;
        String message = ResourceManager.getInstance().getFormattedStringFromContext(getContext(), StringIds.assign_reservation_confirmation, habitatName, playerName);
        // Not cancelable, so only OK, which saves, or Cancel close it; Cancel has no listener and
        // leaves the selection unchanged.
        AlertDialogFactory.Builder builder = new AlertDialogFactory.Builder().setCancelable(false).setTitleResId(StringIds.confirm_title).setMessageText(message)
                .setPositiveButton(StringIds.ok, this::onSaveConfirmed).setNeutralButtonResId(StringIds.cancel);
        builder.create(getActivity()).show();
    }

    @Override
    public void showErrorDialog() {
        // Shown by the presenter when the habitat or the own alliance cannot be found in the
        // database.
        if(getActivity() == null) return;
        AlertDialogFactory.Builder builder = new AlertDialogFactory.Builder()
                .setCancelable(false)
                .setMessageResId(StringIds.reservation_error)
                .setPositiveButtonResId(StringIds.ok);
        builder.create(getActivity()).show();
    }

    @Override
    protected boolean subscribesToEvents() {
        return true;
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(@NonNull StickyEvent event) {
        // A sticky StickyEvent triggers a full reload; removing it afterwards stops EventBus from
        // delivering the same sticky event again to later registrations.
        onLoadData();
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Override
    protected HabitatListener createPresenter() {
        return new AssignReservationMembersPresenter();
    }

    @Override
    protected AssignReservationMembersView createView() {
        return this;
    }

    @Override
    public int getLayoutId() {
        return 1;
    }

    @Override
    public MenuConfig[] createActions() {
        // Two toolbar actions: info shows an info message, and sort order toggles the presenter's
        // show-all flag.
        return new MenuConfig[] { new MenuConfig(MenuResources.menu_info, this::onSelectAllClicked),
                new MenuConfig(MenuResources.menu_sort_order, this::onMenuItemClicked) };
    }

    @Override
    public void enableSaving() {
        // Called by presenter.onSelect, so the floating button looks usable once a member is
        // ticked.
        contentHelper.setTinted(2, true);
    }

    @Override
    public void reloadData() {
        // Called by the presenter after a save response arrives while this view is attached.
        reloadOrDismiss();
    }

    /**
     * Receives menu item ids from a section header's sort menu and maps them to a Players.Sorting
     * for the presenter.
     */
    @Override
    public void onSelected(int sortId) {
        if(presenter != null)
            presenter.onPlayerChanged(Players.Sorting.fromMenuResource(sortId));
    }

    /**
     * Row taps in either section land here and open that member's profile.
     */
    private void showMemberInfo(Player player) { navigateTo(PlayerProfileFragment.newInstance(player.getId())); }
}
