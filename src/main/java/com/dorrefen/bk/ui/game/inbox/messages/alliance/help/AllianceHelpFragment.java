/*
 * Shows the alliance help screen and acts as its own MVP view. The presenter from createPresenter
 * drives it through the show* methods, most of which append a Section to the sections list, and
 * refresh hands the accumulated list to contentHelper. clear empties that list, and it also runs
 * in onDestroyView. User input flows the other way: menu items change the presenter's sorting, and
 * section callbacks ask the presenter to request help or to load or reload data. Presenter calls
 * are skipped while it is null, and dialogs are only shown while an activity is attached.
 */
package com.dorrefen.bk.ui.game.inbox.messages.alliance.help;

import android.view.Menu;
import android.view.MenuItem;

import app.callback2.Action;

import app.section.Section;

import app.support.MenuIds;
import app.support.MenuResources;
import app.support.StringIds;

import app.ui.base.BaseMvpFragment;
import app.ui.base.FragmentUtils;
import app.ui.base.MenuConfig;

import com.dorrefen.bk.model.AllianceHelpPlayer;
import com.dorrefen.bk.model.AllianceHelpSorting;
import com.dorrefen.bk.model.Players;
import com.dorrefen.bk.ui.game.castle.map.player.PlayerProfileFragment;
import com.dorrefen.bk.view.dialog.AlertDialogFactory;
import com.dorrefen.common.model.BkDeviceDate;

import alliancehelp.AlreadyHelpedSection;

import java.util.ArrayList;
import java.util.List;

public class AllianceHelpFragment
        extends BaseMvpFragment<AllianceHelpController, AllianceHelpView>
        implements AllianceHelpView {
    /**
     * Sections added by show* calls, kept in order until clear; refresh displays them in that
     * order.
     */
    private final List sections = new ArrayList();

    public static AllianceHelpFragment newInstance() {
        return new AllianceHelpFragment();
    }

    /**
     * Callback for a member row's help button in AllianceHelpMembersSection.
     */
    private void notifyMemberSelected(AllianceHelpPlayer player) {
        if (presenter != null) {
            presenter.requestHelp(player);
        }
    }

    private void onHelpSent() {
        showInfoMessage(860);
    }

    /**
     * Used as FreeHelpSection's first action.
     */
    private void requestHelpList() {
        if (presenter != null) {
            presenter.loadHelpData();
        }
    }

    /**
     * Used as AlreadyHelpedSection's first action; it calls presenter.reloadHelpList.
     */
    private void requestCityAbuseList() {
        if (presenter != null) {
            presenter.reloadHelpList();
        }
    }

    /**
     * Shows the same info message id as onHelpSent.
     */
    private void onHelpCancelled() {
        showInfoMessage(860);
    }

    /**
     * Tapping a member row opens that player's profile on top of this screen.
     */
    private void openPlayerProfile(AllianceHelpPlayer player) {
        pushFragment(PlayerProfileFragment.newInstance(player.getId()));
    }

    /** An inbox screen: it opens on the messages tab's stack. */
    @Override
    public int getTabType() {
        return 2;
    }

    @Override
    public int getTitleResId() {
        return StringIds.alliance_help_title;
    }

    @Override
    public void showSelectPlayer() {
        showInfoDialog(getString(StringIds.select_player));
    }

    @Override
    protected AllianceHelpController createPresenter() {
        return new AllianceHelpPresenter();
    }

    @Override
    public void showPlayerName(String playerName) {
        showInfoDialog(getString(StringIds.player_name_message, playerName));
    }

    /**
     * Returns false when there is no presenter, leaving the item unhandled. Each sort item checks
     * itself and sets the matching sorting, while toggle_order only flips the order and leaves the
     * checked item unchanged.
     */
    private boolean handleMenuItem(MenuItem item) {
        if (presenter != null) {
            int itemId = item.getItemId();
            if (itemId == MenuIds.back) {
                popBackStackIfAdded();
                return true;
            }
            if (itemId == MenuIds.sort_by_help_time) {
                item.setChecked(true);
                presenter.setSorting(AllianceHelpSorting.Sorting.HELP_TIME);
                return true;

            }
            if (itemId == MenuIds.sort_by_help_points) {
                item.setChecked(true);
                presenter.setSorting(AllianceHelpSorting.Sorting.HELP_POINTS);
                return true;
            }
            if (itemId == MenuIds.sort_alphabetically) {
                item.setChecked(true);
                presenter.setSorting(AllianceHelpSorting.Sorting.A_Z);
                return true;
            }
            if (itemId == MenuIds.sort_by_rights) {
                item.setChecked(true);
                presenter.setSorting(AllianceHelpSorting.Sorting.RIGHTS);
                return true;
            }
            if (item.getItemId() == MenuIds.toggle_order) {
                presenter.toggleSortOrder();
                return true;
            }
        }
        return false;
    }

    /**
     * Checks the menu item for the presenter's current sorting, or the HELP_TIME item when there
     * is no presenter.
     */
    private void updateSortMenu(Menu menu) {
        AllianceHelpSorting.Sorting sorting = presenter != null ? presenter.getSorting() : AllianceHelpSorting.Sorting.HELP_TIME;
        MenuItem sortTypeMenu = menu.findItem(sorting.getMenuItemId());
        sortTypeMenu.setChecked(true);
    }

    /**
     * Skipped when the fragment has no activity, because the dialog is created against it.
     */
    private void showInfoDialog(String message) {
        if (getActivity() != null) {
            new AlertDialogFactory.Builder()
                    .setTitleResId(StringIds.info_dialog_title)
                    .setMessageText(message)
                    .setPositiveButtonResId(StringIds.ok)
                    .create(getActivity())
                    .show();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clear();
    }

    @Override
    protected void onLoadData() {
        // The presenter gets the session only while it is connected; otherwise nothing is loaded.
        if (FragmentUtils.isSessionConnected(session)) {
            if (presenter != null) {
                presenter.setMessage(session.session);
            }
        }
    }

    @Override
    protected int getHintRes() {
        return StringIds.alliance_help_hint;
    }

    @Override
    public MenuConfig createMenuAction() {
        // Wires the alliance_help menu to handleMenuItem for taps and to updateSortMenu for
        // marking the current sorting.
        return new MenuConfig(MenuResources.alliance_help,
                item -> handleMenuItem(item),
                menu -> updateSortMenu(menu));
    }

    @Override
    public void clear() {
        sections.clear();
    }

    @Override
    public void refresh() {
        // Copies the list into an array, so sections added after this call appear only at the next
        // refresh.
        contentHelper.setSections((Section[]) sections.toArray(new Section[0]));
    }

    @Override
    public String getLogTag() {
        return "AllianceHelpFragment";
    }

    @Override
    public void showAlreadyHelped() {
        sections.add(new AlreadyHelpedSection(() -> requestCityAbuseList(), () -> onHelpCancelled()));
    }

    @Override
    public int getSpanCount() {
        return 2;
    }

    @Override
    public void showEmpty() {
        showInfoDialog(getString(StringIds.alliance_help_empty));
    }

    @Override
    public void showPlayers(Players players, AllianceHelpSorting.Sorting sorting,
            BkDeviceDate
                    cityAbuseDate,
            int currentPlayerId, boolean canHelp, int helpPoints) {
        // Both callbacks cast the reported object to AllianceHelpPlayer: help-button presses go to
        // notifyMemberSelected and row taps go to openPlayerProfile.
        sections.add(new AllianceHelpMembersSection(players, cityAbuseDate, canHelp, helpPoints, currentPlayerId, sorting,
                player -> notifyMemberSelected((AllianceHelpPlayer) player),
                player -> openPlayerProfile((AllianceHelpPlayer) player)));
    }

    @Override
    protected AllianceHelpView createView() {
        return this;
    }

    @Override
    public void showFreeHelpNotice(AllianceHelpPlayer player,
            BkDeviceDate helpEntityCitiesNextAbuseAt,
            boolean canHelp) {
        // FreeHelpSection gets requestHelpList and onHelpSent as its two actions.
        sections.add(new FreeHelpSection(player, helpEntityCitiesNextAbuseAt, () -> requestHelpList(), () -> onHelpSent(), canHelp));
    }

    @Override
    public void showPaymentDialog(int cost, String playerName, String name, Action onConfirmClickListener) {
        // Skipped when the session isn't connected, because the message reads the player's gold
        // from it. The format arguments are, in order: name, player name, cost, currency, current
        // gold, and currency again.
        if (FragmentUtils.isSessionConnected(session)) {
            final String message = getString(StringIds.help_payment_message,
                    name,
                    playerName, cost,
                    getString(StringIds.payment_currency),
                    session.session.getPlayer().getGold(),
                    getString(StringIds.payment_currency));

            dialogHelper().showCostDialog(getString(StringIds.help), message, cost, onConfirmClickListener);
        }
    }
}
