/*
 * Shows one alliance's detail screen, with the alliance id read from the "alliance_id" argument
 * that newInstance sets. onLoadData asks the presenter to bind that alliance, and the presenter
 * calls the show* methods, each of which appends a Section whose callbacks lead back to private
 * methods here. User actions such as joining, applying, revoking or sharing run through optional
 * confirmation dialogs and end in presenter calls. Two activity-result launchers live from
 * onCreateView to onDestroyView. The EventBus subscription lives from onResume to onPause, so
 * DataUpdatedEvent refreshes the presenter only while the screen is resumed.
 */
package app.alliance.detail;

import app.callback2.Action;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import org.greenrobot.eventbus.EventBus;

import app.ui.base.BaseMvpFragment;
import app.ui.base.FabContent;
import app.ui.base.FragmentUtils;
import app.ui.base.MenuConfig;

import com.dorrefen.bk.R;
import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.RankTable;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.alliance.Alliance;
import com.dorrefen.bk.model.alliance.AllianceCollection;
import com.dorrefen.bk.ui.ModalActivity;
import com.dorrefen.bk.ui.game.alliance.countries.overview.CountriesOverviewFragment;
import com.dorrefen.bk.ui.game.alliance.regions.RegionsOverviewFragment;
import com.dorrefen.bk.ui.game.alliance.sections.AllianceInfoSection;
import com.dorrefen.bk.ui.game.alliance.sections.AllianceRankingsStatisticsSection;
import com.dorrefen.bk.ui.game.alliance.sections.RegionActionsSection;
import com.dorrefen.bk.ui.game.castle.map.player.ranking.RankingOverviewFragment;
import com.dorrefen.bk.view.dialog.AlertDialogFactory;

import app.forum.compose.CreateMessageFragment;

import app.support.DrawableIds;
import app.support.GameSession;
import app.support.MenuIds;
import app.support.MenuResources;
import app.support.StringIds;

import org.greenrobot.eventbus.Subscribe;

import events.DataUpdatedEvent;

import habitat.state.HighlightedHabitats;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import alliance.message.CreateAllianceLeadersMessageController;

import app.alliance2.AllianceMembersFragment;

import org.greenrobot.eventbus.ThreadMode;

import rankings.PlayerRankingsFragment;

import app.alliance.relationship.ChangeAllianceRelationshipFragment;

import app.section.Section;

import sections.AllianceActionsSection;
import app.sections3.AllianceStatusSection;
import sections.AllianceTextSection;
import app.sections3.EditableDescriptionSection;

import settings.AppSettingsOpener;

import app.statistics.StatisticsFragment;

import app.world.TournamentPlacementsFragment;

/**
 * Fragment for one alliance's detail screen. The presenter fills the sections list through the
 * view callbacks, and showContent hands a snapshot of it to the list controller.
 */
public class ExternalAllianceDetailFragment extends BaseMvpFragment<HabitatView, HabitatScreen> implements HabitatScreen {
    /**
     * Sections pile up across show calls until showLoading empties them, so a reload must clear
     * before adding or every section shows twice.
     */
    private final List sections = new ArrayList();
    /**
     * Opens the relationship screen; an OK result reloads the data through onCreateResult. It
     * stays null until onCreateView, and launches made before then are skipped.
     */
    private ActivityResultLauncher createLauncher = null;
    /**
     * Opens the leaders message screen from showNoAccess; an OK result shows the message-sent
     * snackbar.
     */
    private ActivityResultLauncher viewLauncher = null;

    /**
     * Receives the boxed id straight from the fourth callback of the actions section; with no
     * presenter the decline is dropped.
     */
    private void declineInvitation(Integer allianceId) {
        if (this.presenter != null) {
            this.presenter.declineInvitation(allianceId);
        }
    }

    /**
     * Routes taps from the rankings and statistics section. RANKINGS pushes the alliance's player
     * rankings, while the other two cells open modal activities. Any other cell type does nothing.
     */
    private void handleCellTap(Alliance alliance, AllianceRankingsStatisticsSection.CellType cellType) {
        switch (cellType) {
            case RANKINGS:
                openRankingsByIndex(alliance.getId());
                break;
            case TOURNAMENT_PLACEMENTS:
                openTournamentPlacements(alliance);
                break;
            case STATISTICS:
                openStatistics(alliance);
                break;
            default:
                break;
        }
    }

    /**
     * For ranking type 3 the ranking screen gets the first index in place of the second, e.g.
     * (regionCount=7, countryRankCount=12, rankingType=3) opens rankings(3, 7), while rankingType=1
     * opens rankings(1, 12).
     */
    private void onRankingTypeSelected(int regionCount, int countryRankCount, Integer rankingType) {
        // Ranking type 3 uses the first index instead of the second
        if (rankingType.intValue() == 3) {
            countryRankCount = regionCount;
        }
        openRankings(rankingType.intValue(), countryRankCount);
    }

    /**
     * Positive-button handler of the apply confirmation. The alliance id comes from the lambda,
     * not from the dialog arguments.
     */
    private void onApplyConfirmed(int allianceId, DialogInterface dialogInterface, int which) {
        if (this.presenter != null) {
            this.presenter.applyToAlliance(allianceId);
        }
    }

    private void openAllianceName(Alliance alliance) {
        if (this.presenter != null) {
            this.presenter.onAllianceUpdated(alliance);
        }
    }

    /**
     * Only RESULT_OK triggers a reload; a cancelled relationship screen leaves the current
     * sections in place.
     */
    private void onCreateResult(ActivityResult activityResult) {
        if (activityResult.getResultCode() == Activity.RESULT_OK) {
            onLoadData();
        }
    }

    private void onViewResult(ActivityResult activityResult) {
        if (activityResult.getResultCode() == Activity.RESULT_OK) {
            showSnackbarResId(StringIds.messageSent);
        }
    }

    /**
     * Callback of the floating action button added in onSetupRecyclerView.
     */
    private void onPresenterRefresh() {
        if (this.presenter != null) {
            this.presenter.showOwnershipState();
        }
    }

    /**
     * Only the primary action item is handled, and it toggles the sections; every other item
     * returns false, which reports it as not handled.
     */
    public boolean onMenuItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() != MenuIds.primaryAction) {
            return false;
        }
        this.contentHelper.toggleSections();
        return true;
    }

    /**
     * Positive-button handler of the join confirmation dialog. It forwards the id to acceptInvitation.
     */
    private void onJoinConfirmed(int allianceId, DialogInterface dialogInterface, int which) {
        if (this.presenter != null) {
            this.presenter.acceptInvitation(allianceId);
        }
    }

    private void onRevokeConfirmed(int allianceId, DialogInterface dialogInterface, int which) {
        if (this.presenter != null) {
            this.presenter.revokeApplication(allianceId);
        }
    }

    /**
     * Does nothing while the session is disconnected. A player outside any alliance joins at once,
     * while one already in an alliance must confirm in a dialog whose OK leads to onJoinConfirmed.
     * Cancel, the neutral button, sends nothing.
     */
    private void confirmJoin(int allianceId) {
        if (FragmentUtils.isSessionConnected(this.session)) {
            if (!this.session.session.getPlayer().isInAlliance()) {
                if (this.presenter != null) {
                    this.presenter.acceptInvitation(allianceId);
                }
            } else if (getActivity() != null) {
                new AlertDialogFactory.Builder().setTitleResId(StringIds.joinConfirmTitle).setPositiveButton(StringIds.ok, (dialogInterface, which) -> onJoinConfirmed(allianceId, dialogInterface, which)).setNeutralButtonResId(StringIds.cancel).create(getActivity()).show();
            }
        }
    }

    /**
     * Unlike join and apply, revoking always asks for confirmation, provided an activity is
     * attached.
     */
    private void confirmRevokeApplication(int allianceId) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            new AlertDialogFactory.Builder().setTitleResId(StringIds.confirmTitle).setMessageResId(R.string.alliance_revoke_application_message).setPositiveButton(StringIds.ok, (dialogInterface, which) -> onRevokeConfirmed(allianceId, dialogInterface, which)).setNeutralButtonResId(StringIds.cancel).create(activity).show();
        }
    }

    /**
     * The ranking overview is opened at the alliance's points.
     */
    private void openRankingOverview(Alliance alliance) {
        startActivity(ModalActivity.IntentBuilder.from(this).withArguments(RankingOverviewFragment.createPointsBundle(alliance.getPoints())).build(RankingOverviewFragment.class));
    }

    /**
     * The value passed as points comes from onRankingTypeSelected as a region or country count.
     */
    private void openRankings(int screenType, int points) {
        startActivity(ModalActivity.IntentBuilder.from(this).withArguments(RankingOverviewFragment.createScreenBundle(screenType, points)).build(RankingOverviewFragment.class));
    }

    /**
     * Uses the same "alliance_id" key that newInstance and getAllianceId use.
     */
    private void openStatistics(Alliance alliance) {
        Bundle bundle = new Bundle();
        bundle.putInt("alliance_id", alliance.getId());
        startActivity(ModalActivity.IntentBuilder.from(this).withArguments(bundle).build(StatisticsFragment.class));
    }

    private void openTournamentPlacements(Alliance alliance) {
        Bundle bundle = new Bundle(1);
        bundle.putInt("alliance_id", alliance.getId());
        startActivity(ModalActivity.IntentBuilder.from(this).withArguments(bundle).build(TournamentPlacementsFragment.class));
    }

    /**
     * A player with no alliance collection, or an empty one, applies without being asked. Otherwise
     * a confirmation dialog is shown, and only when an activity is attached.
     */
    private void confirmApply(int allianceId) {
        if (FragmentUtils.isSessionConnected(this.session)) {
            // Only the size of the application collection decides whether to ask, not which
            // alliances it holds.
            AllianceCollection allianceCollection = this.session.session.getPlayer().getAllianceApplications();
            if (allianceCollection == null || allianceCollection.size() == 0) {
                if (this.presenter != null) {
                    this.presenter.applyToAlliance(allianceId);
                    return;
                }
                return;
            } else if (getActivity() == null) {
            } else {
                // The dialog uses the leave-confirmation texts, and OK routes through
                // onApplyConfirmed to the presenter.
                new AlertDialogFactory.Builder().setTitleResId(StringIds.leaveConfirmTitle).setMessageResId(StringIds.leaveConfirmMessage).setPositiveButton(StringIds.ok, (dialogInterface, which) -> onApplyConfirmed(allianceId, dialogInterface, which)).setNeutralButtonResId(StringIds.cancel).create(getActivity()).show();
            }
        }
    }

    /**
     * Opens ChangeAllianceRelationshipFragment through createLauncher, so an OK result reloads
     * this screen; before onCreateView the launcher is null and the tap is ignored.
     */
    private void launchAllianceMembers(Alliance alliance) {
        Bundle bundle = new Bundle();
        bundle.putInt("alliance_id", alliance.getId());
        ActivityResultLauncher activityResultLauncher = this.createLauncher;
        if (activityResultLauncher != null) {
            activityResultLauncher.launch(ModalActivity.IntentBuilder.from(this).withArguments(bundle).build(ChangeAllianceRelationshipFragment.class));
        }
    }

    /**
     * Formats the name with the session's worlds before copying. The third argument is the
     * callback that shows the no-link snackbar. Without a session nothing is copied.
     */
    private void copyAllianceLink(Alliance alliance) {
        GameSession gameSession = this.session;
        if (gameSession == null) {
            return;
        }
        AppSettingsOpener.copy(getContext(), alliance.formatName(gameSession.worlds), () -> showNoLinkMessage());
    }

    private void showNoLinkMessage() {
        showSnackbarText(getString(StringIds.noLinkMessage));
    }

    /**
     * The only path shown that sets "alliance_id"; without it getAllianceId throws as soon as
     * getTitle or onLoadData runs.
     */
    public static ExternalAllianceDetailFragment newInstance(int allianceId) {
        ExternalAllianceDetailFragment externalAllianceDetailFragment = new ExternalAllianceDetailFragment();
        Bundle bundle = new Bundle(1);
        bundle.putInt("alliance_id", allianceId);
        externalAllianceDetailFragment.setArguments(bundle);
        return externalAllianceDetailFragment;
    }

    private void showErrorDialog(int messageResId) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            new AlertDialogFactory.Builder().setTitleResId(StringIds.errorTitle).setMessageResId(messageResId).setNeutralButtonResId(StringIds.ok).create(activity).show();
        }
    }

    /**
     * Maps each of the six info-section cell types to an action. Every action captures the
     * alliance passed in here, so taps act on that snapshot until the presenter rebuilds the
     * sections.
     */
    private Map buildCellActions(final Alliance alliance) {
        HashMap hashMap = new HashMap(6);
        hashMap.put(AllianceInfoSection.CellType.NAME, new Action() {
            @Override
            public void call() {
                ExternalAllianceDetailFragment.this.openAllianceName(alliance);
            }
        });
        hashMap.put(AllianceInfoSection.CellType.ALLIANCE_RANK, new Action() {
            @Override
            public void call() {
                ExternalAllianceDetailFragment.this.openRankingOverview(alliance);
            }
        });
        hashMap.put(AllianceInfoSection.CellType.RANKINGS, new Action() {
            @Override
            public void call() {
                ExternalAllianceDetailFragment.this.pushFragment(PlayerRankingsFragment.forAlliance(alliance.getId()));
            }
        });
        hashMap.put(AllianceInfoSection.CellType.STATISTICS, new Action() {
            @Override
            public void call() {
                ExternalAllianceDetailFragment.this.openStatistics(alliance);
            }
        });
        hashMap.put(AllianceInfoSection.CellType.MEMBERS, new Action() {
            @Override
            public void call() {
                ExternalAllianceDetailFragment.this.pushFragment(AllianceMembersFragment.newInstance(alliance.getId()));
            }
        });
        hashMap.put(AllianceInfoSection.CellType.COPY_ALLIANCE_LINK, new Action() {
            @Override
            public void call() {
                ExternalAllianceDetailFragment.this.copyAllianceLink(alliance);
            }
        });
        return hashMap;
    }

    /**
     * With no arguments the id is -1, and a missing key reads as 0 from Bundle.getInt, so both
     * throw; for example, no key gives "Wrong allianceId 0". Only positive ids pass.
     */
    private int getAllianceId() {
        int allianceId = getArguments() != null ? getArguments().getInt("alliance_id") : -1;
        if (allianceId > 0) {
            return allianceId;
        }
        throw new IllegalArgumentException("Wrong allianceId " + allianceId);
    }

    /**
     * Toggles the alliance's highlight when a session exists, and then always runs the action,
     * even without a session.
     */
    private void runAfterFavorite(Action action, Alliance alliance) {
        GameSession gameSession = this.session;
        if (gameSession != null) {
            new HighlightedHabitats(gameSession.session).toggleAlliance(alliance.getId());
        }
        action.call();
    }

    /**
     * The sharing callbacks hand over String values, which are passed to the presenter unchanged.
     */
    private void requestSharing(String allianceId) {
        if (this.presenter != null) {
            this.presenter.requestSharing(allianceId);
        }
    }

    private void acceptSharing(String sharingId) {
        if (this.presenter != null) {
            this.presenter.acceptSharing(sharingId);
        }
    }

    private void deleteSharing(String sharingId) {
        if (this.presenter != null) {
            this.presenter.deleteSharing(sharingId);
        }
    }

    /**
     * Opens the leaders message screen for targetId through viewLauncher; if the view has not been
     * created yet, nothing opens.
     */
    @Override
    public void showNoAccess(int targetId) {
        ActivityResultLauncher activityResultLauncher = this.viewLauncher;
        if (activityResultLauncher != null) {
            activityResultLauncher.launch(ModalActivity.IntentBuilder.from(this).withArguments(CreateMessageFragment.createArguments(targetId)).build(CreateAllianceLeadersMessageController.class));
        }
    }

    /**
     * The info section gets the highlight state for the session plus the per-cell actions; its
     * favorite callback casts both arguments before toggling.
     */
    @Override
    public void showHabitatDetails(Session session, Player2 player, Alliance alliance, ArrayList arrayList) {
        this.sections.add(new AllianceInfoSection(player, alliance, arrayList, 0, 0, false, new HighlightedHabitats(session),
                (action, alliance2) -> runAfterFavorite((Action) action, (Alliance) alliance2), null, null, buildCellActions(alliance)));
    }

    /**
     * The launchers are registered each time a view is created and unregistered in onDestroyView,
     * keeping the pair balanced. Registering here comes before the fragment is STARTED, which
     * registerForActivityResult requires.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.createLauncher = registerCreateLauncher();
        this.viewLauncher = registerViewLauncher();
        return super.onCreateView(layoutInflater, viewGroup, bundle);
    }

    @Override
    public void onDestroyView() {
        // Clearing sections first means a recreated view does not start with the old sections and
        // then append a second copy.
        showLoading();
        ActivityResultLauncher activityResultLauncher = this.createLauncher;
        if (activityResultLauncher != null) {
            activityResultLauncher.unregister();
        }
        ActivityResultLauncher activityResultLauncher2 = this.viewLauncher;
        if (activityResultLauncher2 != null) {
            activityResultLauncher2.unregister();
        }
        super.onDestroyView();
    }

    /**
     * Any data update reloads the presenter on the main thread. false is passed through unchanged
     * to refresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(@NonNull DataUpdatedEvent dataUpdatedEvent) {
        if (this.presenter != null) {
            this.presenter.refresh(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The isRegistered guards keep register and unregister paired, since EventBus rejects
        // registering the same subscriber twice.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected String getTitle() {
        Alliance alliance;
        GameSession gameSession = this.session;
        // Falls back to the default title when there is no session, the alliance is not in the
        // local database, or its name is empty.
        return (gameSession == null || (alliance = gameSession.session.getDatabase().getAlliance(getAllianceId())) == null || TextUtils.isEmpty(alliance.getName())) ? ResourceManager.getInstance().getStringFromContext(getContext(), StringIds.defaultAllianceTitle) : alliance.getName();
    }

    @Override
    protected void onLoadData() {
        // Loading is skipped while disconnected or before a presenter exists; otherwise the
        // session, the default values and the argument id go to the presenter.
        if (FragmentUtils.isSessionConnected(this.session)) {
            if (this.presenter != null) {
                this.presenter.bindHabitat(this.session.session, GameSession2.getInstance().getDefaultValues(), getAllianceId());
            }
        }
    }

    @Override
    public void showPlayerInfo(Player2 player, Alliance alliance) {
        // Tapping the status section opens the relationship screen through launchAllianceMembers.
        this.sections.add(AllianceStatusSection.create(player, alliance, value -> launchAllianceMembers((Alliance) value)));
    }

    @Override
    public void showUnitsTable(Player2 player, Alliance alliance) {
        // Four callbacks, in order: join, confirmed action, apply, and a raw option forwarded to
        // the presenter. Each receives an Integer unboxed here.
        this.sections.add(AllianceActionsSection.create(alliance.getId(), player,
                value -> confirmJoin(((Integer) value).intValue()),
                value -> confirmRevokeApplication(((Integer) value).intValue()),
                value -> confirmApply(((Integer) value).intValue()),
                value -> declineInvitation((Integer) value)));
    }

    @Override
    public void showAllianceHeader(final Alliance alliance) {
        // Only the description text is used; no edit callbacks are wired.
        this.sections.add(EditableDescriptionSection.create(alliance.getDescription(), 0, false, false, null, null, null, null));
    }

    @Override
    public void showContent() {
        // Passes a copy as an array, so sections added afterwards appear only after the next
        // showContent.
        this.contentHelper.setSections((Section[]) this.sections.toArray(new Section[0]));
    }

    @Override
    public void showLoading() {
        this.sections.clear();
    }

    @Override
    public void clearContent() {
        // Republishes the current list, so the screen empties only if showLoading cleared it
        // first.
        showContent();
    }

    @Override
    public void scrollToTop() {
        this.contentHelper.scrollToTop();
    }

    @Override
    public void showEmptyState() {
        // Reports failure with the leave-error text in a dialog, shown only when an activity is
        // attached.
        showErrorDialog(StringIds.leaveError);
    }

    @Override
    public void setLeaderVisible(boolean isVisible) {
        // Position 2 is counted in the list given by showContent, so which section it hides
        // depends on the order in which the presenter called the show* methods.
        this.contentHelper.setVisibleAt(2, isVisible);
    }

    private void openRegions(Alliance alliance) {
        pushFragment(RegionsOverviewFragment.newInstance(alliance.getId()));
    }

    private void openCountries(Alliance alliance) {
        pushFragment(CountriesOverviewFragment.newInstance3(alliance.getId()));
    }

    private void openRankingsByIndex(int allianceId) {
        pushFragment(PlayerRankingsFragment.forAlliance(allianceId));
    }

    @Override
    public String getLogTag() {
        return "ExternalAllianceDetailFragment";
    }

    @Override
    public int getLayoutId() {
        return 3;
    }

    @Override
    public void showDescription(Player2 player, Alliance alliance) {
        this.sections.add(AllianceTextSection.create(player, alliance,
                value -> requestSharing((String) value),
                value -> acceptSharing((String) value),
                value -> deleteSharing((String) value)));
    }

    @Override
    public void showTypeCounts(Session session, final Alliance alliance, final int regionCount, final int countryCount, RankTable.Rank regionRank, RankTable.Rank countryRank, final int countryRankCount) {
        // The last two arguments are true only for a positive region or country count; for
        // example, regionCount=0 passes false. The info callback unboxes a message id for
        // showInfoMessage.
        List list = this.sections;
        RegionActionsSection.Factory factory = RegionActionsSection.Factory;
        list.add(factory.createRegions(session, regionCount, countryCount, regionRank, countryRank, countryRankCount,
                () -> openRegions(alliance),
                () -> openCountries(alliance),
                value -> showInfoMessage(((Integer) value).intValue()),
                value -> onRankingTypeSelected(regionCount, countryRankCount, (Integer) value),
                regionCount > 0, countryCount > 0));
    }

    @Override
    protected HabitatView createPresenter() {
        return new AllianceHabitatPresenter();
    }

    @Override
    public void showProfile(final Alliance alliance) {
        // Cell taps are forwarded to handleCellTap with the alliance captured here.
        this.sections.add(new AllianceRankingsStatisticsSection(alliance,
                value -> handleCellTap(alliance, (AllianceRankingsStatisticsSection.CellType) value)));
    }

    @Override
    protected MenuConfig createMenuAction() {
        return new MenuConfig(MenuResources.allianceDetail, menuItem -> onMenuItemSelected(menuItem));
    }

    @Override
    public void showOwnState() {
        // Reports failure with the delete-error text, through the same dialog as showEmptyState.
        showErrorDialog(StringIds.deleteError);
    }

    @Override
    protected HabitatScreen createView() {
        return this;
    }

    private ActivityResultLauncher registerCreateLauncher() {
        return registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), activityResult -> onCreateResult(activityResult));
    }

    private ActivityResultLauncher registerViewLauncher() {
        return registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), activityResult -> onViewResult(activityResult));
    }

    @Override
    protected void onSetupRecyclerView(ViewGroup viewGroup, LayoutInflater layoutInflater) {
        // The button, created with the first argument 2, calls onPresenterRefresh.
        this.contentHelper.addFab(new FabContent(2, () -> onPresenterRefresh(), DrawableIds.fabIcon, layoutInflater, viewGroup));
    }
}
