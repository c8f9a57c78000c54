/*
 * Shows the details of one reservation entry whose id arrives in the fragment arguments.
 * onLoadData reads that id, and showReservation looks the entry up in the session database and
 * passes it to the presenter; if it is not found, a request is sent and the lookup runs once more
 * when it completes. The presenter then calls the view methods, each appending Sections to items.
 * showLoading hands the collected sections to contentHelper, and hideLoading and onDestroyView
 * empty the list. Callbacks inside the sections lead back to the private methods here, which
 * forward to the presenter, attach child fragments or open confirmation dialogs.
 */
package castle;

import android.content.DialogInterface;
import android.os.Bundle;

import app.callback2.Action;
import app.habitat.info.HabitatInfoSection;
import app.section.Section;
import app.sections3.ResourceRow;
import app.sections3.ReservationManagementSection;
import app.sections3.WithdrawRequestOrReservationSection;
import app.alliance.detail.ExternalAllianceDetailFragment;
import app.callback2.ResultCallback;
import app.support.StringIds;
import app.ui.base.BaseMvpFragment;
import app.ui.base.FragmentUtils;

import com.dorrefen.bk.ext.exceptions.DumbDeveloperException;
import com.dorrefen.bk.model.GameSession;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.Habitable;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.Worlds;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.habitat.ReservationEntry;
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

import habitat.state.HighlightedHabitats;

import java.util.ArrayList;
import java.util.List;

import regions.RegionViewModel;

import settings.AppSettingsOpener;

/**
 * Acts as its own view: createView returns this, so presenter calls land on the show methods
 * below.
 */
public class CastleReservationDetailsFragment extends BaseMvpFragment<CastleMenuView, HabitatDetailsView> implements HabitatDetailsView {
    /**
     * Sections collected by the show methods between refreshes; only showLoading publishes them,
     * as a new array, so later clearing does not touch what is already on screen.
     */
    private final List<Section> items = new ArrayList<>();

    private void openHabitatMenu(PublicHabitat habitat) {
        final CastleMapArgsBuilder builder = new CastleMapArgsBuilder(0);
        // With a null habitat the builder is still built and attached, just without a habitat set.
        if (habitat != null) {
            builder.setHabitat(habitat);
        }
        this.attachChild(builder.build());
    }

    private void handleMenuAction(MenuActions action) {
        // The presenter reference can be null; every forwarding helper here does nothing in that
        // case.
        final CastleMenuView cps = this.presenter;
        if (cps != null) {
            cps.setMenuActions(action);
        }
    }

    /**
     * Stores the entry id under HBUNDLE_KEY, the same key onLoadData reads back.
     */
    public static CastleReservationDetailsFragment newInstance11(int reservationEntryId) {
        final CastleReservationDetailsFragment pageFragment = new CastleReservationDetailsFragment();
        final Bundle arguments = new Bundle(1);
        arguments.putInt(HBUNDLE_KEY, reservationEntryId);
        pageFragment.setArguments(arguments);
        return pageFragment;
    }

    /**
     * The loaded entry. It stays null until showReservation finds it, and every show method except
     * showPublicHabitat adds nothing while it is null.
     */
    private ReservationEntry habitat;

    /**
     * Returns true only when the session is connected, the entry exists and a presenter is
     * present. The field is assigned even when the presenter is missing. For example, an id not
     * yet in the database leaves habitat null and returns false, which makes onLoadData send a
     * request.
     */
    private boolean showReservation(int reservationEntryId) {
        if (FragmentUtils.isSessionConnected(session)) {
            ReservationEntry habitat2 = session.session.getDatabase().getReservation(reservationEntryId);
            this.habitat = habitat2;
            final CastleMenuView cps = this.presenter;
            if (cps != null && habitat2 != null) {
                cps.showHabitatMenu(session.session, GameSession2.getInstance(), session.worlds, habitat);
                return true;
            }
        }
        return false;
    }

    private void performHabitatAction(ResultCallback cb, PublicHabitat subject) {
        if (FragmentUtils.isSessionConnected(session)) {
            // A fresh HighlightedHabitats is built from the session on each call, and the result
            // of toggleHabitat goes to cb; when the session is disconnected, cb is never called.
            final HighlightedHabitats highlightedHabitats = new HighlightedHabitats(session.session);
            cb.accept(highlightedHabitats.toggleHabitat(subject));
        }
    }

    private void requestFirstSlot() {
        final CastleMenuView cps = this.presenter;
        if (cps != null) {
            cps.refreshCastleMap();
        }
    }

    private void requestSecondSlot() {
        final CastleMenuView cps = this.presenter;
        if (cps != null) {
            cps.onMenuClosed();
        }
    }

    private void confirmRelease() {
        if (this.presenter != null) {
            showConfirmDialog(StringIds.releaseTitle, StringIds.releaseMessage, this::confirmReleaseAction);
        }
    }

    /**
     * Maps the value from the management section: 1 refreshes the castle map, 2 closes the menu, 3
     * asks for confirmation first; any other value throws. A null value fails with a
     * NullPointerException when the switch unboxes it.
     */
    private void handleReservationType(Integer param) {
        final CastleMenuView p = this.presenter;
        if (p != null) {
            switch (param) {
                case 1: p.refreshCastleMap(); break;
                case 2: p.onMenuClosed(); break;
                case 3: showConfirmDialog(StringIds.reservationTypeConfirmTitle, StringIds.reservationTypeConfirmMessage, this::confirmReservationAction); break;
                default: throw new DumbDeveloperException("Not supported ReservationType: " + param);
            }

        }
    }

    private void confirmCancel(boolean isTaken) {
        final CastleMenuView p = this.presenter;
        if (p != null) {
            final CastleMenuView pp = p;
            // A taken entry closes the menu at once. Otherwise the withdraw confirmation is shown,
            // and that dialog's confirm also only hides the menu.
            if (isTaken) {
                pp.hideMenu();
                return;
            }
        }
        if (this.presenter != null) {
            showConfirmDialog(StringIds.withdrawTitle, StringIds.withdrawMessage, this::confirmCancelAction);
        }
    }

    private void openLordDetail(Hero hero, Player player) {
        // Launches only when the host is a GameActivity, because the launcher lives there, and
        // only when both hero and player are known.
        if (getActivity() != null && getActivity() instanceof GameActivity && hero != null && player != null) {
            final GameActivity gameActivity = (GameActivity) this.getActivity();
            gameActivity.lordDetailLauncher.launch(ModalActivity.IntentBuilder.from(gameActivity)
                .withArguments(LordDetailFragment.createBundleForHero(hero, player.getId()))
                .build(LordDetailFragment.class));
        }
    }

    private void openRegionDetails(int regionId) {
        final app.support.GameSession currentSession = session;
        if (currentSession != null) {
            // The region screen gets the region id plus the id of the current player's alliance.
            this.attachChild(RegionDetailsFragment.newInstance(regionId, currentSession.session.getPlayer().getAlliance2().getId()));
        }
    }

    /**
     * The positive button runs listener through runConfirmAction; the neutral button only
     * dismisses. Without an activity, no dialog appears and listener is never run.
     */
    public void showConfirmDialog(int title, int message, final Action listener) {
        if (this.getActivity() != null) {
            new AlertDialogFactory.Builder()
                .setTitleResId(title)
                .setMessageResId(message)
                .setPositiveButton(StringIds.confirmButton, (dialog, which) -> runConfirmAction(listener, dialog, which))
                .setNeutralButtonResId(StringIds.dismissButton)
                .create(this.getActivity())
                .show();
        }
    }

    @Override
    public void showPlayerInfo(Player2 subject) {
        if (FragmentUtils.isSessionConnected(session) && habitat != null) {
            // Row for the entry itself, flagged true; the rows for the habitat's other entries
            // pass false.
            items.add(new ResourceRow(subject, habitat, StringIds.reservationEntryLabel, param -> openPlayerDetail(param), true));
        }
    }

    @Override
    public void showAllianceMember(Player2 subject) {
        if (FragmentUtils.isSessionConnected(session) && habitat != null) {
            // The section reports a reservation type back as an Integer, handled by
            // handleReservationType.
            items.add(new ReservationManagementSection(subject, habitat, param -> handleReservationType(param)));
        }
    }

    @Override
    public void showPublicHabitat(PublicHabitat publicHabitat, boolean isTaken) {
        if (FragmentUtils.isSessionConnected(session)) {
            // isTaken is captured here, so the button acts on the state the section was built
            // with.
            items.add(new WithdrawRequestOrReservationSection(publicHabitat, isTaken, () -> confirmCancel(isTaken)));
        }
    }

    @Override
    public void showPlayerMenu(Player2 subject) {
        if (FragmentUtils.isSessionConnected(session) && habitat != null) {
            // Adds a row for every other type-1 entry on the same habitat; equals skips the entry
            // this screen shows.
            for (ReservationEntry entry : (List<ReservationEntry>) habitat.getHabitat().getEntriesOfTypes(1)) {
                if (!entry.equals(habitat)) {
                    items.add(new ResourceRow(subject, entry, StringIds.entriesOfType1Label, param -> openPlayerDetail(param), false));
                }
            }
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Emptied with the view so that sections from a destroyed view are not shown again when it
        // is recreated.
        items.clear();
    }

    @Override
    public void showHeroDetails(Player2 subject, RegionViewModel regionViewModel, Hero hero, LordSkillState lordSkillState, RegionCountry regionCountry, boolean showIsNpc) {
        if (FragmentUtils.isSessionConnected(session) && habitat != null) {
            final PublicHabitat habitat2 = habitat.getHabitat();
            // reserved is true when the subject's habitats contain this habitat; isChief compares
            // the habitat's getId2 with that of the session's habitat list.
            final boolean reserved = subject.getHabitats2().containsHabitat(habitat2);
            final boolean isChief = habitat2.getId2() == session.session.getHabitatList().getId2();
            // createReadOnly takes its arguments by position, so the order of the callbacks below
            // must match its parameter list exactly; each lambda only casts its argument and
            // forwards it to a method of this fragment.
            items.add(HabitatInfoSection.createReadOnly(
                habitat2,
                isChief,
                reserved,
                new HighlightedHabitats(session.session),
                showIsNpc,
                subject,
                habitat,
                null,
                regionViewModel,
                hero,
                lordSkillState,
                regionCountry,
                null,
                action -> handleMenuAction((MenuActions) action),
                (cb, habitat) -> performHabitatAction((ResultCallback) cb, (PublicHabitat) habitat),
                this::showInfo,
                habitat -> openHabitatMenu((PublicHabitat) habitat),
                param -> openPlayerDetail((Integer) param),
                param -> openHabitatInfo((Integer) param),
                param -> openRegionDetails((Integer) param),
                this::requestFirstSlot,
                this::requestSecondSlot,
                this::confirmRelease,
                (hero2, player) -> openLordDetail((Hero) hero2, (Player) player),
                param -> openCountryDetail((Integer) param),
                session.session.isAdvertisementEnabled(),
                session.session.getLastLoginDate(),
                session.session.getMaintenanceEnd()
            ));
        }
    }

    @Override
    public void showPlayerSettings(Player2 subject) {
        if (FragmentUtils.isSessionConnected(session) && habitat != null) {
            // Same as showPlayerMenu but for type-0 entries, with their own label.
            for (ReservationEntry entry : (List<ReservationEntry>) habitat.getHabitat().getEntriesOfTypes(0)) {
                if (!entry.equals(habitat)) {
                    items.add(new ResourceRow(subject, entry, StringIds.entriesOfType0Label, param -> openPlayerDetail(param), false));
                }
            }
        }
    }

    @Override
    protected void onLoadData() {
        // Falls back to -1 when the fragment has no arguments; that id then goes through the same
        // lookup.
        final int reservationEntryId = this.getArguments() != null ? this.getArguments().getInt(HBUNDLE_KEY) : -1;
        if (session != null) {
            if (!showReservation(reservationEntryId)) {
                // After the request finishes, the lookup runs once more through reloadReservation,
                // and its result is not checked, so a still-missing entry leaves the screen empty.
                GameSession.sendRequestWithoutData(session.session, getRequestHolder(), () -> reloadReservation(reservationEntryId));
            }
        }
    }

    private void showInfo() {
        this.showSnackbarResId(StringIds.infoMessage);
    }

    /**
     * All three confirmation actions do the same thing: they close the menu once the user
     * confirms.
     */
    private void confirmReleaseAction() {
        presenter.hideMenu();
    }

    private void confirmReservationAction() {
        presenter.hideMenu();
    }

    private void confirmCancelAction() {
        presenter.hideMenu();
    }

    private void showNoTargetError() {
        showSnackbarText(getString(StringIds.noTargetError));
    }

    private void reloadReservation(int habitatId) {
        showReservation(habitatId);
    }
    private static final String HBUNDLE_KEY = "habitat_reservation_id";

    /**
     * The dialog and the button index are ignored; only the action runs.
     */
    private static void runConfirmAction(Action confirmAction, DialogInterface dialogInterface, int i) {
        confirmAction.call();
    }

    private void openHabitatInfo(int habitatId) {
        this.attachChild(ExternalAllianceDetailFragment.newInstance(habitatId));
    }

    private void openCountryDetail(int countryId) {
        this.attachChild(CountryDetailFragment.newInstance(countryId));
    }

    private void openPlayerDetail(int playerId){
        this.attachChild(PlayerProfileFragment.newInstance(playerId));
    }

    @Override
    protected int getTitleResId() {
        return StringIds.reservationDetailsTitle;
    }

    @Override
    public void showWorldState(Worlds selectedServer, Habitable target) {
        // Passes the target's name, formatted for the selected world, to AppSettingsOpener.copy,
        // with showNoTargetError as the callback it may invoke.
        AppSettingsOpener.copy(getContext(), target.formatName(selectedServer), this::showNoTargetError);
    }

    @Override
    public void showLoading() {
        // Publishes everything the show methods have added so far, in the order they were added.
        contentHelper.setSections(items.toArray(new Section[0]));
    }

    @Override
    public void hideLoading() {
        // Starts the next batch empty; the array already given to contentHelper is separate and
        // stays on screen.
        items.clear();
    }

    @Override
    public void close() {
        this.popBackStackIfAdded();
    }

    @Override
    protected CastleMenuView createPresenter() {
        return  new HabitatPagePresenter();
    }


    @Override
    public String getLogTag() {
        return "CastleReservationDetailsFragment";
    }

    @Override
    protected HabitatDetailsView createView() {
        return this;
    }

    @Override
    public int getTabType() {
        return 3;
    }

}
