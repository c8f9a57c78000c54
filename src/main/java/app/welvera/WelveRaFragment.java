/*
 * Shows the detail screen for a target identified by habitat id and bridge key, and builds its
 * list of sections for a WelveRaPresenter. The presenter drives each refresh: beginUpdate clears
 * the pending list, the show methods append sections in call order, and finishUpdate hands them to
 * the content helper. Taps inside the sections come back through private handlers that forward to
 * the presenter or open other screens. A result launcher registered in onCreateView receives
 * edited comments. A sticky alliance-change event marks the session unsynced and reloads.
 */
package app.welvera;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;

import app.alliance.detail.ExternalAllianceDetailFragment;
import app.arrivaltime.SupportArrivalTimeFragment;
import org.greenrobot.eventbus.EventBus;
import app.callback2.Action;
import app.callback2.ResultCallback;
import app.comment.WelveRaCommentFragment;
import events.AllianceChangedEvent;
import app.habitat.info.HabitatInfoSection;
import app.net.parse.RxNetHandlerFactory;
import app.section.Section;
import settings.AppSettingsOpener;
import app.support.MenuIds;
import app.support.MenuResources;
import app.support.StringIds;
import app.ui.base.BaseMvpFragment;
import app.ui.base.FragmentUtils;
import app.ui.base.MenuConfig;
import habitat.state.HighlightedHabitats;
import regions.RegionViewModel;
import sendsupport.SendSupportFragment;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.Habitable;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.Worlds;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.server.Hero;
import com.dorrefen.bk.ui.ModalActivity;
import com.dorrefen.bk.ui.game.alliance.countries.detail.CountryDetailFragment;
import com.dorrefen.bk.ui.game.alliance.countries.models.RegionCountry;
import com.dorrefen.bk.ui.game.alliance.regions.detail.RegionDetailsFragment;
import com.dorrefen.bk.ui.game.castle.CastleMapArgsBuilder;
import com.dorrefen.bk.ui.game.castle.map.MenuActions;
import com.dorrefen.bk.ui.game.castle.map.player.PlayerProfileFragment;
import com.dorrefen.bk.ui.main.GameActivity;
import com.dorrefen.bk.ui.main.heroes.details.LordDetailFragment;
import com.dorrefen.bk.ui.main.heroes.details.LordSkillState;
import com.dorrefen.bk.view.dialog.AlertDialogFactory;
import com.dorrefen.bk.view.dialog.DateTimeDialogs;
import com.dorrefen.common.model.BkDeviceDate;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WelveRaFragment extends BaseMvpFragment<WelveRaPresenter, WelveRaDetailsView>
        implements WelveRaDetailsView {

    /**
     * Pending sections for the current refresh: filled between beginUpdate and finishUpdate and
     * shown only by finishUpdate.
     */
    private final List sections = new ArrayList();
    /**
     * Elapsed-realtime time of the last back press that showed the exit toast; 0 until the first
     * one.
     */
    private long lastBackPressTime;
    /**
     * Created in onCreateView and unregistered in onDestroyView; while it is null, openComment
     * does nothing.
     */
    private ActivityResultLauncher resultLauncher = null;
    /**
     * Chooses the subtitle and the menu variant; set only through setPlayerConnected.
     */
    private boolean supportEnabled;

    /**
     * Only successful results that carry data are parsed; other results, and results arriving
     * without a presenter, are dropped.
     */
    private void handleResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
            if (presenter != null) {
                presenter.updateComment(WelveRaCommentFragment.parseResult(result.getData()));
            }
        }
    }

    /**
     * Both menu ids are checked independently. Share counts as handled only when a presenter
     * exists, so without one this returns false.
     */
    private boolean onBridgeMenuItemSelected(MenuItem item) {
        boolean handled = false;

        if (item.getItemId() == MenuIds.menuCompose) {
            showInfoMessage(97);
            handled = true;
        }

        if (item.getItemId() == MenuIds.menuShare) {
            if (presenter != null) {
                presenter.shareBridge(session != null ? session.worlds : null);
                handled = true;
            }
        }

        return handled;
    }

    @Override
    public void showDeadlines(BkDeviceDate selected, BkDeviceDate min, BkDeviceDate max) {
        if (getActivity() != null) {
            // A picked date goes back to the presenter as the new start date.
            DateTimeDialogs.showDatePicker(getActivity(), date -> onDateSet((BkDeviceDate) date), selected, min, max, true);
        }
    }

    private void onDateSet(BkDeviceDate date) {
        if (presenter != null) {
            presenter.setStartDate(date);
        }
    }

    private void openComment(WelveRaTarget target, int requestCode, boolean canEdit) {
        // Nothing opens when the comment feature is off or the launcher is not registered.
        if (GameSession2.getInstance().getDefaultValues().featureWelveRaComment && resultLauncher != null) {
            WelveRaTarget.CommentInfo item = target.getInfo();

            // Editable and read-only comments both show the existing text.
            String comment = item.getCommentText();

            // The comment screen receives the current text, its author and change time, plus the
            // target key and habitat id.
            Bundle arguments = WelveRaCommentFragment.createArguments(comment, item.getCommentChangeTime(), item.getCommentPlayerId(), item.getCommentPlayerNick(), target.getKey(), target.getHabitat().getId2());

            resultLauncher.launch(ModalActivity.IntentBuilder.from(this).withArguments(arguments).build(WelveRaCommentFragment.class));
        }
    }

    private void openCommentFor(WelveRaTarget target, int requestCode, boolean canEdit) {
        openComment(target, requestCode, canEdit);
    }

    private void openLordDetail(Hero hero, Player player) {
        if (getActivity() != null && getActivity() instanceof GameActivity && hero != null && player != null) {
            GameActivity gameActivity = (GameActivity) getActivity();

            gameActivity.lordDetailLauncher.launch(ModalActivity.IntentBuilder.from(gameActivity).withArguments(LordDetailFragment.createBundleForHero(hero, player.getId())).build(LordDetailFragment.class));
        }
    }

    private void openRegionDetails(int regionId) {
        if (session != null) {
            // Passes the player's alliance id, or -1 when the player is in no alliance.
            int playerId = session.session.getPlayer().isInAlliance() ? session.session.getPlayer().getAlliance().getId() : -1;
            openScreen(RegionDetailsFragment.newInstance(regionId, playerId));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clears the pending sections along with the view so none carry over into the next view.
        beginUpdate();

        ActivityResultLauncher launcher = resultLauncher;
        if (launcher != null) {
            // Pairs with the fresh registration in onCreateView, so a recreated view registers its
            // own launcher.
            launcher.unregister();
        }
    }

    private void openHabitatDetails(PublicHabitat habitat) {
        if (session != null) {
            int worldId = session.session.getHabitatList().getId2();
            // Uses the id of the session's habitat list as the first argument and passes no extra
            // data.
            openScreen(SendSupportFragment.newInstance(worldId, habitat.getId2(), null));
        }
    }

    private void handleSendResult(int habitatType, boolean recall) {
        // A true flag with an activity shows the error dialog, and a true flag without one does
        // nothing. A false flag toggles the round state for the given value.
        if (recall && getActivity() != null) {
            new AlertDialogFactory.Builder().setTitleResId(StringIds.errorTitle).setMessageResId(StringIds.errorMessage).setPositiveButtonResId(StringIds.okButton).create(getActivity()).show();
        } else if (!recall) {
            if (presenter != null) {
                presenter.toggleRoundState(habitatType);
            }
        }
    }

    private void handleCountResult(boolean recall, Integer value) {
        // Swaps the argument order; the value is the round row position selected in
        // BattleRoundSection.
        handleSendResult(value, recall);
    }

    private void openSettings() {
        if (session != null) {
            if (presenter != null) {
                presenter.openHabitatDetails();
            }
        }
    }

    private void applyMenuAction(MenuActions action) {
        if (presenter != null) {
            presenter.onMenuAction(action);
        }
    }

    @Override
    protected boolean subscribesToEvents() {
        return true;
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(@NonNull AllianceChangedEvent event) {
        // The sticky event is removed first so it is not delivered again when the fragment
        // subscribes again.
        EventBus.getDefault().removeStickyEvent(event);
        if (session != null) {
            // Marks the session unsynced before loading again, so that onLoadData fetches fresh
            // data.
            session.session.setSynced(false);
        }
        // reload the data
        onLoadData();
    }

    @Override
    public boolean onBackPressed() {
        long now = SystemClock.elapsedRealtime();

        // A press more than 2000 ms after the last toast shows the toast and consumes the press; a
        // press within the window returns false. Example: a toast at 10,000 ms and a press at
        // 11,500 ms differ by 1,500, so that press is not consumed.
        if (now - lastBackPressTime > 2000) {
            showToast(getString(StringIds.exitConfirmMessage));

            // Reads the clock again rather than reusing now, so the stored time is taken after the
            // toast call.
            lastBackPressTime = SystemClock.elapsedRealtime();

            return true;
        }

        return false;
    }

    @Override
    public void setCanManage(boolean supportEnabled) {
        Activity activity = getActivity();

        // Only a true argument, with an activity present, refreshes the options menu.
        if (supportEnabled && activity != null) {
            activity.invalidateOptionsMenu();
        }
    }

    private void openMovement(PublicHabitat habitat) {
        openScreen(new CastleMapArgsBuilder(0).setHabitat(habitat).build());
    }

    private void openArrivalFinder(PublicHabitat publicHabitat, BkDeviceDate deviceDate) {
        openScreen(SupportArrivalTimeFragment.Companion.newInstance(publicHabitat.getId2(), deviceDate));
    }

    private void onArrivalTimeChosen(PublicHabitat habitat, BkDeviceDate date) {
        // With the combined finder flag set, the arrival time finder opens for the habitat and
        // date; otherwise the send-support screen opens without the date.
        if (GameSession2.getInstance().getDefaultValues().featureCombineWelveRaArrivalTimeFinder) {
            openArrivalFinder(habitat, date);
        } else {
            openHabitatDetails(habitat);
        }
    }

    private void openProfile(int playerId) {
        openScreen(ExternalAllianceDetailFragment.newInstance(playerId));
    }

    private void openCountry(int alliancesCountryId) {
        openScreen(CountryDetailFragment.newInstance(alliancesCountryId));
    }

    private void openCastle(int playerId) {
        openScreen(PlayerProfileFragment.newInstance(playerId));
    }

    private void showNoAction() {
        showToast(getString(StringIds.noAction));
    }

    private void sendHabitatRequest(ResultCallback handle, PublicHabitat habitat) {
        if (session != null) {
            // Toggles the habitat in a new HighlightedHabitats over the session and passes the
            // toggle result to the section's callback.
            handle.accept(new HighlightedHabitats(session.session).toggleHabitat(habitat));
        }
    }

    private void onConfirmAction() {
        if (presenter != null) {
            // Hands showNoPermission to the presenter as a callback.
            presenter.createBridgeAction(this::showNoPermission);
        }
    }

    private void onToggleAction() {
        if (presenter != null) {
            presenter.toggleBridgePublished();
        }
    }

    private void onRetry() {
        if (presenter != null) {
            presenter.duplicateBridgeAction();
        }
    }

    private void onUnitCountChanged(Integer count) {
        if (presenter != null) {
            presenter.setPageCount(count);
        }
    }

    private void onCallForHelp() {
        if (presenter != null) {
            presenter.reloadFromServer();
        }
    }

    private void onTimeSet(BkDeviceDate date) {
        if (presenter != null) {
            presenter.onManualTimeChanged(date);
        }
    }

    private void showErrorMessage() {
        showToast(getString(StringIds.genericError));
    }

    private void showNoPermission() {
        showToast(getString(StringIds.noPermission));
    }

    @Override
    public void showMessage(int simulationMessage) {
        showToast(getString(simulationMessage));
    }

    @Override
    public void beginUpdate() {
        // Starts a refresh; it must precede the show calls, or new sections are added after the
        // previous ones.
        sections.clear();
    }

    @Override
    public void showOwnHabitat(PublicHabitat targetHabitat, WelveRaTarget target) {
        int description = targetHabitat.getPublicType().res.descriptionRes();

        sections.add(new WelveRaHabitatSection(targetHabitat, description, habitat -> openMovement((PublicHabitat) habitat)));
    }

    @Override
    public void showHabitatDetails(PublicHabitat habitat, Player2 owner, RegionViewModel region, Hero hero, LordSkillState lordSkillState, RegionCountry country, boolean enabled) {
        if (FragmentUtils.isSessionConnected(session)) {
            // Skipped entirely without a connected session, so that refresh has no habitat info
            // section.
            sections.add(HabitatInfoSection.createSimple(habitat, new HighlightedHabitats(session.session), enabled, owner, region, hero, lordSkillState, country,
                    action -> applyMenuAction((MenuActions) action),
                    (callback, target) -> sendHabitatRequest((ResultCallback) callback, (PublicHabitat) target),
                    () -> showNoAction(),
                    target -> openMovement((PublicHabitat) target),
                    id -> openCastle((Integer) id),
                    id -> openProfile((Integer) id),
                    id -> openRegionDetails((Integer) id),
                    (lord, player) -> openLordDetail((Hero) lord, (Player) player),
                    id -> openCountry((Integer) id)));
        }
    }

    @Override
    public void showRoundCounts(boolean hasRounds, boolean hasReport, WelveRaTarget target, int habitatType) {
        // Confirm and toggle actions are null when their flags are false; retry and settings are
        // always supplied.
        Action onConfirm = hasRounds ? () -> onConfirmAction() : null;
        Action onToggle = hasReport ? () -> onToggleAction() : null;

        Action onRetry = () -> onRetry();

        sections.add(new WelveRaActionsSection(target, onConfirm, onToggle, onRetry, () -> openSettings()));
    }

    @Override
    public void showAllianceClash(boolean called) {
        sections.add(new CallForHelpSection(called, () -> onCallForHelp()));
    }

    @Override
    public void showRounds(WelveRaTarget target, int habitatType, boolean canAction) {
        // The habitat type becomes the section's visible row limit. canAction both decides the
        // selection outcome in handleSendResult and puts the section in compact mode.
        sections.add(BattleRoundSection.create(target, habitatType, StringIds.supportTitle,
                this::onUnitCountChanged,
                (Integer value) -> handleCountResult(canAction, value),
                (arg1, arg2) -> onArrivalTimeChosen(arg1, arg2), canAction));
    }

    @Override
    public void showComment(WelveRaTarget target, int id, boolean canAction) {
        // Tapping the comment passes the target, id and flag on to the comment launcher.
        sections.add(new CommentSection(target.getInfo(), () -> openCommentFor(target, id, canAction)));
    }

    @Override
    public void showDates(BkDeviceDate date, boolean canAction) {
        // A picked time goes to the presenter as a manual time change.
        sections.add(DateSections.instance.create(date, value -> onTimeSet(value), canAction));
    }

    @Override
    public void close() {
        popBackStackIfAdded();
    }

    @Override
    public String getLogTag() {
        return "WelveRaFragment";
    }

    @Override
    public void setPlayerConnected(boolean enabled) {
        supportEnabled = enabled;

        // Stores the flag read by getSubtitle and createMenuAction before refreshing.
        refreshSections();
    }

    @Override
    public void copyLink(Worlds worlds, Habitable selectedHabitat) {
        AppSettingsOpener.copy(getContext(), selectedHabitat.formatName(worlds), this::showErrorMessage);
    }

    @Override
    protected void onLoadData() {
        // Missing arguments give habitat id -1 and a null bridge key. The presenter is initialized
        // only when a session is connected and a presenter exists.
        int habitatId = getArguments() != null ? getArguments().getInt("habitatId", -1) : -1;

        String bridgeKey = getArguments() != null ? getArguments().getString("bridgeKey") : null;

        if (FragmentUtils.isSessionConnected(session)) {
            if (presenter != null) {
                presenter.initialize(habitatId, bridgeKey, (com.dorrefen.bk.model.GameSession) session.session, GameSession2.getInstance().getGameState(), session.worlds);
            }
        }
    }

    @Override
    public int getTabType() {
        return 1;
    }

    @Override
    public RxNetHandlerFactory getRequestHolder() {
        return super.getRequestHolder(); // no screen host (ScreenProvider) hands out a request holder of its own
    }

    /**
     * Stores both values under the keys onLoadData reads.
     */
    public static WelveRaFragment newInstance(int habitatId, String bridgeKey) {
        WelveRaFragment fragment = new WelveRaFragment();

        Bundle args = new Bundle(2);
        args.putInt("habitatId", habitatId);
        args.putString("bridgeKey", bridgeKey);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void showHabitatId(int habitatType) {
        // Opens the settings screen as a modal activity without waiting for a result.
        startActivity(ModalActivity.IntentBuilder.from(this).withArguments(SettingsFragment.createArguments(habitatType)).build(SettingsFragment.class));
    }

    @Override
    public void finishUpdate() {
        // Publishes all sections collected since beginUpdate, in insertion order.
        contentHelper.setSections((Section[]) sections.toArray(new Section[0]));
    }

    @Override
    protected String getSubtitle() {
        return supportEnabled ? ResourceManager.getInstance().getStringFromContext(getContext(), StringIds.supportTitle) : null;
    }

    @Override
    public MenuConfig createMenuAction() {
        // The menu resource follows supportEnabled, and every item goes to
        // onBridgeMenuItemSelected.
        return new MenuConfig(supportEnabled ? MenuResources.supportMenuOn : MenuResources.supportMenuOff, this::onBridgeMenuItemSelected);
    }

    @Override
    protected WelveRaPresenter createPresenter() {
        return new WelveRaPresenter();
    }

    @Override
    protected WelveRaDetailsView createView() {
        return this;
    }

    private ActivityResultLauncher createResultLauncher() {
        // Results are routed to handleResult.
        return registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> handleResult(result));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered before the superclass builds the view, each time a view is created.
        resultLauncher = createResultLauncher();

        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
