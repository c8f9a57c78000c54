/*
 * Shows the details of one map habitat as a scrolling list of sections plus a floating action
 * menu, and serves as the view half of an MVP pair whose presenter is created in createPresenter.
 * onLoadData reads the habitat id from the fragment arguments, looks the habitat up through the
 * connected session and passes everything to the presenter's load. The sections list is emptied by
 * clearSections, filled by the add…Section methods and handed to contentHelper by showSections,
 * while the set…/update… methods configure individual menu buttons. Each menu button shares one
 * click listener that routes by view id into onFabClicked. Dialog holders and the modal result
 * launcher live from onCreateView to onDestroyView, and EventBus events trigger reloads or transit
 * refreshes.
 */
package app.habitat.info;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import activity.BaseActivity;

import app.alliance.detail.ExternalAllianceDetailFragment;

import app.ColorIds;
import app.support.DrawableIds;
import app.support.LayoutIds;
import app.support.MenuIds;
import com.dorrefen.bk.model.Session;
import app.support.GameSession;
import app.support.StringIds;

import app.presenter.dialog.ArchitectDialogView;
import app.presenter.dialog.ArchitectDialogSelector;
import app.sectionlist.PaymentDialogPresenter;
import app.sectionlist.SectionTaskCallbacks;

import app.attack2.SendAttackFragment;

import app.welvera.WelveRaFragment;
import app.welvera.WelveRaRules;

import org.greenrobot.eventbus.EventBus;


import app.callback2.Action;
import app.callback2.ResultCallback;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.ext.sound.SoundManager;
import com.dorrefen.bk.model.Habitable;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.server.BkServerWorld;
import com.dorrefen.bk.model.Worlds;
import com.dorrefen.bk.model.habitat.HabitatResources;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.habitat.ReservationEntry;
import com.dorrefen.bk.model.habitat.Transit;
import com.dorrefen.bk.model.habitat.TransitList;
import com.dorrefen.bk.model.server.Hero;
import com.dorrefen.bk.model.server.Unit;
import com.dorrefen.bk.ui.ModalActivity;
import com.dorrefen.bk.ui.game.alliance.countries.detail.CountryDetailFragment;
import com.dorrefen.bk.ui.game.alliance.countries.models.RegionCountry;
import com.dorrefen.bk.ui.game.alliance.regions.detail.RegionDetailsFragment;
import com.dorrefen.bk.ui.game.castle.CastleFragment;
import com.dorrefen.bk.ui.game.castle.CastleMapArgsBuilder;
import com.dorrefen.bk.ui.game.castle.CastleViewArgs;
import com.dorrefen.bk.ui.game.castle.map.MenuActions;
import com.dorrefen.bk.ui.game.castle.map.castle.hero.CallHeroFragment;
import com.dorrefen.bk.ui.game.castle.map.castle.info.MovementTransitSection;
import com.dorrefen.bk.ui.game.castle.map.castle.reservation.AssignReservationMembersFragment;
import com.dorrefen.bk.ui.game.castle.map.player.PlayerProfileFragment;
import com.dorrefen.bk.ui.game.castle.units.TroopMovementDetailsFragment;
import com.dorrefen.bk.ui.game.castle.units.UnitsRecallFragment;
import com.dorrefen.bk.ui.game.castle.units.TroopType;
import com.dorrefen.bk.ui.game.castle.units.TroopMovementFragment;
import com.dorrefen.bk.ui.game.castle.units.transit.TroopOverviewSection;
import com.dorrefen.bk.ui.main.GameActivity;
import com.dorrefen.bk.ui.main.closesthabitats.ClosestHabitatsFragment;
import com.dorrefen.bk.ui.main.heroes.details.LordDetailFragment;
import com.dorrefen.bk.ui.main.heroes.details.LordSkillState;
import com.dorrefen.bk.ui.start.tutorial.ViewTag;
import com.dorrefen.bk.util.game.AlliancePermission;
import com.dorrefen.bk.util.game.BuildTimeUtils;
import com.dorrefen.bk.util.game.HabitatUtils;
import com.dorrefen.bk.view.dialog.AlertDialogFactory;
import com.dorrefen.common.model.BkDeviceDate;

import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;

import org.greenrobot.eventbus.Subscribe;

import events.DataPatchEvent;
import events.DataUpdatedEvent;
import events.SessionChangedEvent;
import events.TransitsChangedEvent;

import app.errors.DateFormatter;

import app.transit.TransitRequest;

import game.modifiers.HeroSelections;

import habitat.state.HighlightedHabitats;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

import org.greenrobot.eventbus.ThreadMode;

import ui.goldpopup.GoldPopUp;

import regions.RegionViewModel;

import app.spy.SendSpyFragment;

import app.ui.base.FabContent;
import settings.AppSettingsOpener;
import screen.Navigation;
import app.ui.base.BaseMvpFragment;

import app.section.Section;

import app.cyrerio.CyreRioFragment;

import app.model.collections.ModifierList;
import app.model.collections.GameModel;

import android.text.TextUtils;

import sendsupport.SendSupportFragment;

import dialog.DialogArgs;

import arrivaltime.ArrivalTimeFragment;

import tutorial.TutorialTag;

import app.unit.UnitDetailFragment;


import worlds.WorldChecks;

/**
 * As a Navigation.ParentProvider the fragment reports, through getParentPage, which castle page
 * counts as its parent, so upward navigation depends on whether the session is connected at that
 * moment.
 */
public class HabitatInfoFragment extends BaseMvpFragment<HabitatInfoPresenterApi, HabitatInfoView> implements HabitatInfoView, Navigation.ParentProvider {
    /**
     * Sections collected between clearSections and showSections; the add…Section methods only
     * append here, so nothing becomes visible until showSections copies the list into
     * contentHelper. It is also emptied in onDestroyView.
     */
    private final List<Section> sections = new ArrayList<>();
    /**
     * Looked up by id in onLoadData; many menu handlers fall back to id -1 or skip their action
     * while it is still null.
     */
    private PublicHabitat habitat;
    /**
     * The player's currently selected own habitat, taken from the session in onLoadData; it is the
     * source habitat in openOwnHabitatTab and the first name in the action cost message.
     */
    private OwnedHabitat settings;
    /**
     * Stored by addHabitatSections; showSummaryDialog treats each element as DialogArgs and turns
     * it into one line of text.
     */
    private List costs;
    /**
     * Session captured in onLoadData; openRegionDetails and the abandon cooldown fallback read the
     * player from it rather than from the live session field.
     */
    private Session game;
    /**
     * A single listener instance shared by every menu button; the set…/update… methods attach it
     * again each time they configure a button, and it dispatches on the view id.
     */
    private final View.OnClickListener clickListener = view -> onFabClick(view);
    /**
     * Created in onCreateView and set to null in onDestroyView; getArchitectDialogHolder throws
     * outside that window.
     */
    private ArchitectDialogSelector architectDialogHolder;
    /**
     * Same lifetime as the architect holder; getBuyHabitatDialogHolder throws while it is null.
     */
    private PaymentDialogPresenter buyHabitatDialogHolder;
    /**
     * Registered in onCreateView and unregistered in onDestroyView; it launches the modal
     * call-hero and lord-detail screens, and their results arrive in onModalResult.
     */
    public ActivityResultLauncher modalLauncher = null;

    /**
     * These keys are read back in onLoadData and openTroopTransit, so they must stay in sync.
     */
    public static Bundle createArguments(int habitatId, boolean shouldOpenFabMenu) {
        // Capacity 2 matches the two keys written below.
        Bundle bundle = new Bundle(2);
        bundle.putInt("KEY_HABITAT_ID", habitatId);
        bundle.putBoolean("KEY_SHOULD_OPEN_FAB_MENU", shouldOpenFabMenu);
        return bundle;
    }

    @Override
    protected HabitatInfoPresenterApi createPresenter() {
        return new HabitatInfoPresenter(getSchedulerProvider());
    }

    @Override
    protected HabitatInfoView createView() {
        return this;
    }

    @Override
    protected void onSetupRecyclerView(ViewGroup buttonContainer, LayoutInflater inflater) {
        // The menu content is registered at slot 2; setFabMenuVisible and setupFabMenu toggle the
        // same slot, and getFabMenu expects the inflated menu to be the first child of the content
        // container.
        this.contentHelper.addFab(new FabContent(2, null, DrawableIds.fabMenuIcon, LayoutIds.habitatInfoFabMenu, inflater, buttonContainer));
    }

    /**
     * Does nothing at all, with no sound and no callback, when there is no session. Otherwise it
     * flips the highlight state and reports the new state to the caller's callback before showing
     * the snackbar, so the section can update its own toggle.
     */
    private void applyHabitatCheck(ResultCallback result, PublicHabitat habitat) {
        if (this.session != null) {
            SoundManager.playClickSound();
            HighlightedHabitats highlightedHabitats = new HighlightedHabitats(this.session.session);
            // True means the habitat is highlighted after the toggle, which selects the "added"
            // snackbar text; false selects the "removed" text.
            boolean highlight = highlightedHabitats.toggleHabitat(habitat);
            result.accept(highlight);
            final int highlightSnackbarTextRes;
            if (highlight) {
                highlightSnackbarTextRes = StringIds.highlightAdded;
            } else {
                highlightSnackbarTextRes = StringIds.highlightRemoved;
            }
            showSnackbarResId(highlightSnackbarTextRes);
        }
    }

    @Override
    public void addBuildSection(BkDeviceDate buildTimeRemaining, TransitRequest buildCurrentHabitatEvent, Pair event) {
        if (this.session != null) {
            GameModel modelData = GameSession2.getInstance().getGameState();
            BkDeviceDate timeline = buildTimeRemaining;
            sections.add(new BuildingSection(buildTimeRemaining, timeline, modelData.units, modelData.resources, buildCurrentHabitatEvent, event, () -> onHabitatEvent(buildCurrentHabitatEvent), () -> notifyRefresh()));
        }

    }

    /**
     * Like the other small delegates below, this forwards a tap from a section to the presenter
     * and silently ignores it when no presenter is attached.
     */
    private void onHabitatSelected(PublicHabitat habitat) {
        HabitatInfoPresenterApi presenter = this.presenter;
        if (presenter != null) {
            presenter.onHabitatClicked(habitat);
        }

    }

    private void notifyRefresh() {
        if (this.presenter != null) {
            this.presenter.refresh();
        }

    }

    private void onHabitatEvent(TransitRequest habitatEvent) {
        this.showHabitatEventDialog(habitatEvent);
    }

    private void onTransitSelected(Transit transit) {
        if (this.presenter != null) {
            this.presenter.onTransitClicked(transit);
        }

    }

    private void openUnitDetail(Unit unit) {
        this.push(UnitDetailFragment.newInstance2(unit.getId()));
    }

    private void onHeroSelected(Hero hero) {
        if (this.presenter != null) {
            this.presenter.onHeroClicked(hero);
        }

    }

    private void onRecallRequested() {
        if (this.presenter != null) {
            this.presenter.onReserveClicked();
        }

    }

    /**
     * The dialog and button index are unused; the signature matches the positive-button lambda
     * built in showTransitCancel.
     */
    private void onConfirmTransitCancel(ReservationEntry transit, DialogInterface dialog, int which) {
        if (this.presenter != null) {
            this.presenter.confirmReservation(transit);
        }

    }

    /**
     * Handles results from both modal screens. An OK result carrying both extras, say HabitatId 5
     * and PlayerHeroId 7, becomes presenter.onHeroCalled(5, 7). If either extra is missing it
     * reads as -1, and when the host is a GameActivity the returned intent is set as that
     * activity's intent and this screen is popped. Cancelled results and results without data are
     * ignored.
     */
    private void onModalResult(ActivityResult result) {
        Intent data = result.getData();
        if (result.getResultCode() == Activity.RESULT_OK && data != null && this.presenter != null) {
            int habitatId = data.getIntExtra("HabitatId", -1);
            int heroId = data.getIntExtra("PlayerHeroId", -1);
            if (habitatId != -1 && heroId != -1) {
                this.presenter.onHeroCalled(habitatId, heroId);
            } else if (this.getActivity() instanceof GameActivity) {
                GameActivity gameActivity = (GameActivity) this.getActivity();
                gameActivity.setIntent(data);
                this.closeScreen();
            }
        }

    }

    @Override
    public void showMessageDialog(int message) {
        // The dialog appears only while the fragment is attached to an activity; without one the
        // call does nothing.
        FragmentActivity activity = this.getActivity();
        if (activity != null) {
            (new AlertDialogFactory.Builder()).setCancelable(true).setTitleResId(StringIds.notAvailable).setMessageResId(StringIds.notAvailable).setNeutralButtonResId(StringIds.ok).create(activity).show();
        }

    }

    /**
     * Receives the open/closed state from the toggle listener installed in setupFabMenu and
     * reports it to the presenter.
     */
    private void onFabMenuToggled(boolean delayed) {
        if (this.presenter != null) {
            this.presenter.onFabMenuToggled(delayed);
        }

    }

    private void onAbandonConfirmed(DialogInterface dialog, int which) {
        if (this.presenter != null) {
            this.presenter.abandonHabitat();
        }

    }

    private void onAlertAcknowledged(DialogInterface dialog, int which) {
        if (this.presenter != null) {
            this.presenter.onHabitatEventAcknowledged();
        }

    }

    /**
     * Called from the cost dialog's confirm action. An actionId of 2 maps to true and anything
     * else to false, so actionId 2 with cost 50 becomes confirmHabitatAction(true, 50).
     */
    private void onTroopSendConfirmed(int actionId, int populationSlots) {
        if (this.presenter != null) {
            this.presenter.confirmHabitatAction(actionId == 2, populationSlots);
        }

    }

    // The dialog text keeps the initially given date; the ticking date is ignored.
    private String formatTimeRange(int message, BkDeviceDate initial, BkDeviceDate selected) {
        return this.getString(message, initial.formatDateTime(getContext()));
    }

    @Override
    public void showTransitCancel(ReservationEntry transit) {
        FragmentActivity activity = this.getActivity();
        if (activity != null) {
            (new AlertDialogFactory.Builder()).setTitleResId(transit.isAccepted() ? StringIds.reservationCancelTitle : StringIds.reservationTitle).setMessageResId(transit.isAccepted() ? StringIds.reservationCancelMessage : StringIds.reservationMessage).setPositiveButton(StringIds.ok, (dialog, which) -> onConfirmTransitCancel(transit, dialog, which)).setNeutralButtonResId(StringIds.cancel).create(activity).show();
        }

    }

    /**
     * Central dispatcher for every menu button, keyed on the clicked view id. The habitat id stays
     * -1 until onLoadData has found the habitat, and the screens pushed below receive that value.
     */
    private void onFabClicked(int fabId) {
        int habitatId = -1;
        if (this.habitat != null) {
            habitatId = this.habitat.getId2();
        }

        if (fabId == MenuIds.fabDate) {
            this.push(ArrivalTimeFragment.newInstance(habitatId));
        } else if (fabId == MenuIds.fabAttack) {
            if (this.presenter != null) {
                if (this.presenter.canAttack()) {
                    this.toggleFabMenu(false);
                    this.push(SendAttackFragment.newInstance(0, habitatId, null));
                } else if (this.presenter.isAttackRestricted()) {
                    this.showErrorDialog(StringIds.attackRestricted);
                } else if (this.presenter.isTargetProtected()) {
                    this.showErrorDialog(StringIds.targetProtected);
                } else {
                    this.showSummaryDialog();
                }
            }
        } else if (fabId == MenuIds.fabSupport) {
            if (this.presenter != null && this.presenter.canSupport()) {
                this.push(SendSupportFragment.newInstance(0, habitatId, null));
            } else {
                this.showSummaryDialog();
            }
        } else if (fabId == MenuIds.fabSend) {
            if (this.presenter != null && this.presenter.canSend()) {
                this.push(CyreRioFragment.newInstance(0, habitatId));
            } else {
                this.showSummaryDialog();
            }
        } else if (fabId == MenuIds.fabReinforce) {
            if (this.presenter != null && this.presenter.canReinforce()) {
                this.push(SendSpyFragment.newInstance(0, habitatId));
            } else {
                this.showSummaryDialog();
            }
        } else if (fabId == MenuIds.fabInfo) {
            // Abandoning is offered only once the player's abandon cooldown lies before the
            // current time. Otherwise a date dialog shows the cooldown end, and it falls back to
            // the current time when no game was captured.
            if (isSessionConnected(this.session) && this.session.session.getPlayer().abandonHabitatCooldown.before(BkDeviceDate.now())) {
                this.showAbandonDialog(this.habitat);
            } else {
                this.showDateSelection(this.getTypeNameRes(this.habitat.getPublicType()), StringIds.availableInFormat, this.game != null ? this.game.getPlayer().abandonHabitatCooldown : BkDeviceDate.now());
            }
        } else if (fabId == MenuIds.fabBuild) {
            // Build starts habitat action 1 and call-back starts action 2; showHabitatActionCost
            // and onTroopSendConfirmed recognise the same value 2.
            if (this.presenter != null) {
                this.presenter.startHabitatAction(1);
            }
        } else if (fabId == MenuIds.fabCallBack) {
            if (this.presenter != null) {
                BkDeviceDate contractTime = null;

                if (contractTime == null) {
                    this.presenter.startHabitatAction(2);
                } else {
                    this.showDateSelection(StringIds.habitatActionTitle, StringIds.availableInFormat, contractTime);
                }
            }
        } else if (fabId == MenuIds.fabUpgrade) {
            if (this.presenter != null) {
                this.presenter.upgradeHabitat();
            }
        } else if (fabId == MenuIds.fabTroopPage) {
            if (this.presenter != null) {
                this.presenter.showTroops();
            }
        } else if (fabId == MenuIds.fabCallHero) {
            if (this.presenter == null) {
                return;
            }

            // Opening the call-hero screen needs presenter permission, an attached activity and a
            // registered launcher, and its result returns through onModalResult. In every other
            // case the presenter's error string resource is shown instead.
            if (this.presenter.canCallHero() && this.getActivity() != null && this.modalLauncher != null) {
                Bundle args = CallHeroFragment.createArguments(habitatId);
                this.modalLauncher.launch(ModalActivity.IntentBuilder.from(this).withArguments(args).build(CallHeroFragment.class));
            } else {
                this.showAlertDialog(this.presenter.getCallHeroError());
            }
        } else if (fabId == MenuIds.fabThrowSpear) {
            if (this.presenter != null) {
                this.presenter.throwSpear();
            }
        } else if (fabId == MenuIds.fabView && this.habitat != null) {
            this.push(ClosestHabitatsFragment.newInstance(this.habitat.getId2()));
        }

    }

    /**
     * Launches the lord detail as a modal screen; with a new owner the owner's id goes into the
     * arguments as well. Nothing happens without an activity, a hero or a launcher.
     */
    private void openLordDetail(Hero hero, Player newOwner) {
        if (this.getActivity() != null && hero != null && this.modalLauncher != null) {
            Bundle args;
            if (newOwner != null) {
                args = LordDetailFragment.createBundleForHero(hero, newOwner.getId());
            } else {
                args = LordDetailFragment.createBundleForHero(hero);
            }

            this.modalLauncher.launch(ModalActivity.IntentBuilder.from(this).withArguments(args).build(LordDetailFragment.class));
        }

    }

    private void openReservation() {
        if (this.habitat != null) {
            this.push(AssignReservationMembersFragment.newInstance(this.habitat.getId2()));
        }

    }

    /**
     * The region screen also receives the player's alliance id, and it is not opened before
     * onLoadData has captured the game.
     */
    private void openRegionDetails(int region) {
        if (this.game != null) {
            this.push(RegionDetailsFragment.Companion.newInstance(region, this.game.getPlayer().getAlliance().getId()));
        }

    }

    /**
     * Uses the transit's attacker habitat as the target. Attacker transits reopen the attack
     * screen and defense transits the support screen, each with the transit id; other types, or a
     * missing habitat, are ignored.
     */
    private void openTransitDetail(Transit transit) {
        PublicHabitat target = transit.getAttackerHabitat();
        if (target != null) {
            if (transit.getType().equals(Transit.Type.ATTACKER)) {
                this.push(SendAttackFragment.newInstance(0, target.getId2(), transit.getId()));
            } else if (transit.getType().equals(Transit.Type.DEFENSE)) {
                this.push(SendSupportFragment.newInstance(0, target.getId2(), transit.getId()));
            }
        }

    }

    /**
     * Detail is shown only for a transit that has a non-empty unit count list, with the habitat id
     * read back from KEY_HABITAT_ID. A transit without unit counts triggers a transit refresh
     * through the presenter instead.
     */
    private void openTroopTransit(Transit transit) {
        if (this.getArguments() != null && transit.getUnitCounts() != null && transit.getUnitCounts().size() > 0) {
            this.push(TroopMovementDetailsFragment.newInstance6(transit.getId(), this.getArguments().getInt("KEY_HABITAT_ID")));
        } else if (this.presenter != null) {
            this.presenter.refreshTransits(null);
        }

    }

    private void openUnitsOverview() {
        // Falls back to -1 when the habitat has not been loaded.
        int habitatId = this.habitat != null ? this.habitat.getId2() : -1;
        this.push(TroopMovementFragment.newInstanceWithoutFilter(habitatId, false));
    }

    private void openTroopPage(TroopType type) {
        if (this.habitat != null) {
            this.push(UnitsRecallFragment.newInstance7(type, this.habitat.getId2(), false));
        }

    }

    private void openAllianceDetail(int allianceId) {
        this.push(ExternalAllianceDetailFragment.newInstance(allianceId));
    }

    private void openPlayerDetail(int playerId) {
        this.push(PlayerProfileFragment.newInstance(playerId));
    }

    private void openWelveRa(int habitatId) {
        this.push(WelveRaFragment.newInstance(habitatId, null));
    }

    /**
     * Unwraps the habitat id so the troop section's bridge action can pass the whole habitat.
     */
    private void openWelveRaFor(PublicHabitat habitat) {
        this.openWelveRa(habitat.getId2());
    }

    private void showInfoDialog() {
        FragmentActivity activity = this.getActivity();
        if (activity != null) {
            (new AlertDialogFactory.Builder()).setMessageResId(StringIds.habitatInfoMessage).setNeutralButtonResId(StringIds.ok).create(activity).show();
        }

    }

    private void openLordDetailForHero(Hero hero) {
        this.openLordDetail(hero, null);
    }

    private void openCountryDetail(int countryId) {
        this.push(CountryDetailFragment.Companion.newInstance(countryId));
    }

    /**
     * Only colours change here and the button stays clickable, so a grey button still reaches
     * onFabClicked, which then explains why the action is unavailable. The ripple reuses the
     * pressed colour in both states.
     */
    private void applyFabColors(FloatingActionButton fab, boolean enabled) {
        fab.setColorNormalResId(enabled ? ColorIds.fabNormal : ColorIds.fabInactive);
        fab.setColorPressedResId(enabled ? ColorIds.fabPressed : ColorIds.fabInactivePressed);
        fab.setColorRippleResId(enabled ? ColorIds.fabPressed : ColorIds.fabInactivePressed);
    }

    /**
     * An enabled button is set INVISIBLE, which keeps its slot in the menu layout, while a
     * disabled one is removed with GONE.
     */
    private void applyFabEnabled(FloatingActionButton fab, boolean enabled) {
        fab.setEnabled(enabled);
        fab.setVisibility(enabled ? View.INVISIBLE : View.GONE);
    }

    @Override
    public int getScreenLevel() {
        return 1;
    }

    @Override
    public void setFabMenuVisible(boolean enabled) {
        // Toggles the same slot 2 that onSetupRecyclerView registered for the menu.
        contentHelper.setVisibleAt(2, enabled);
    }

    @Override
    public void showSections() {
        // toArray creates a new array, so adding to or clearing the list afterwards does not alter
        // what was handed over here.
        contentHelper.setSections(this.sections.toArray(new Section[0]));
    }

    @Override
    public void closeScreen() {
        // Pops the back stack only while the fragment is added, so a late call after removal does
        // nothing.
        popBackStackIfAdded();
    }

    @Override
    public void showMessage(int message) {
        showSnackbarResId(message);
    }

    /**
     * Yields an empty string without a session; otherwise the remaining time until the date is
     * placed into the format. showDateSelection uses it as the dialog's date text formatter.
     */
    private String formatDate(int message, BkDeviceDate date) {
        GameSession session = this.session;
        return session != null ? this.getString(message, DateFormatter.formatRemaining(session, date)) : "";
    }

    private String formatMessage(DialogArgs dialogArgs) {
        return dialogArgs.getText(this.getContext());
    }

    private void onFabClick(View view) {
        this.onFabClicked(view.getId());
    }

    @Override
    protected void onLoadData() {
        if (isSessionConnected(this.session) && this.presenter != null && this.getArguments() != null) {
            this.game = this.session.session;
            int habitatId = this.getArguments().getInt("KEY_HABITAT_ID");
            this.habitat = this.game.getDatabase().getPublicHabitat(habitatId);
            this.settings = this.game.getHabitatList();
            TransitRequest habitatEvent = TransitRequest.getActive();
            // The progress pair is computed only when a habitat event is active; otherwise both
            // the event and its progress go to the presenter as null.
            Pair event = habitatEvent == null ? null : habitatEvent.getProgress(this.session);
            boolean openFabMenu = this.getArguments() != null && this.getArguments().getBoolean("KEY_SHOULD_OPEN_FAB_MENU");
            this.presenter.load(this.session.session, this.session, GameSession2.getInstance().getGameState(), this.session.accountManager, this.habitat, habitatId, this.settings, event, habitatEvent, openFabMenu);
        }

    }

    @Override
    public void clearSections() {
        this.sections.clear();
    }

    @Override
    public String getLogTag() {
        return "HabitatInfoFragment";
    }

    private void openHabitatDetail(PublicHabitat habitat) {
        // With a null habitat the castle map opens without a preselected habitat.
        CastleMapArgsBuilder builder = new CastleMapArgsBuilder(0);
        if (habitat != null) {
            builder.setHabitat(habitat);
        }
        this.push(builder.build());
    }

    @Override
    public void openHabitatTab(int habitatId) {
        this.push(new CastleMapArgsBuilder(0).setHabitat(this.habitat).setTargetHabitatId(habitatId).build());
    }

    @Override
    public void openOwnHabitatTab(int fromHabitatId) {
        this.push(new CastleMapArgsBuilder(0).setHabitat(this.settings).setSourceIsOwn(true).setTargetHabitatId(fromHabitatId).build());
    }

    @Override
    public void selectOwnHabitat(OwnedHabitat ownHabitat) {
        GameSession session = this.session;
        if (session != null) {
            session.session.setHabitatList(ownHabitat);
        }
        if (this.getActivity() != null) {
            ((GameActivity) this.getActivity()).openCastleOverview();
        }
    }

    /**
     * Returns null until the content container exists, and every button setter checks for that, so
     * calls made before the layout is ready have no effect.
     */
    private FloatingActionMenu getFabMenu() {
        ViewGroup actionHolder = this.contentHelper.getContainer();
        return actionHolder == null ? null : (FloatingActionMenu) actionHolder.getChildAt(0);
    }

    @Override
    public ArchitectDialogSelector getArchitectDialogHolder() {
        if (this.architectDialogHolder != null) {
            return this.architectDialogHolder;
        } else {
            throw new IllegalStateException("mArchitectDialogHolder is null");
        }
    }

    @Override
    public SectionTaskCallbacks getBuyHabitatDialogHolder() {
        if (this.buyHabitatDialogHolder != null) {
            return this.buyHabitatDialogHolder;
        } else {
            throw new IllegalStateException("mBuyHabitatDialogHolder is null");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        this.architectDialogHolder = new ArchitectDialogView();
        this.architectDialogHolder.onSelect(this);
        this.buyHabitatDialogHolder = new PaymentDialogPresenter();
        this.buyHabitatDialogHolder.attachFragment(this);
        this.modalLauncher = this.registerHeroLauncher();
        return super.onCreateView(inflater, parent, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearSections();
        if (this.modalLauncher != null) {
            this.modalLauncher.unregister();
        }

        if (this.architectDialogHolder != null) {
            this.architectDialogHolder.onDestroyView();
            this.architectDialogHolder = null;
        }

        // Reads the field once into a local, then clears the field after the holder is released.
        PaymentDialogPresenter buyHolder = this.buyHabitatDialogHolder;
        if (buyHolder != null) {
            buyHolder.onDestroyView();
            this.buyHabitatDialogHolder = null;
        }

    }

    private int getTypeNameRes(PublicHabitat.Type.PublicType type) {
        // Maps a public habitat type to its name string resource through the type's resource
        // bundle.
        return type.res.nameRes();
    }

    @Override
    protected boolean subscribesToEvents() {
        return true;
    }

    @Subscribe(
            sticky = true,
            threadMode = ThreadMode.MAIN
    )
    public void onEventMainThread(@NonNull DataPatchEvent event) {
        if (this.presenter != null) {
            this.presenter.onDataPatched(event);
        }

        EventBus.getDefault().removeStickyEvent(event);
    }

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void onEventMainThread(@NonNull DataUpdatedEvent event) {
        // A general data update rebuilds the whole screen through onLoadData.
        this.onLoadData();
    }

    @Subscribe(
            sticky = true,
            threadMode = ThreadMode.MAIN
    )
    public void onEventMainThread(@NonNull SessionChangedEvent event) {
        // Reloads with the new session first, then removes the sticky event so later subscribers
        // do not receive it again.
        this.onLoadData();
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void onEventMainThread(@NonNull TransitsChangedEvent event) {
        // Transit changes trigger only a transit refresh, not a full reload.
        if (this.presenter != null) {
            this.presenter.refreshTransits(null);
        }

    }

    @Override
    public void setViewButton(boolean enabled) {
        FloatingActionMenu fabMenu = this.getFabMenu();
        if (fabMenu != null) {
            FloatingActionButton homeButton = (FloatingActionButton) fabMenu.findViewById(MenuIds.fabView);
            if (homeButton != null) {
                homeButton.setOnClickListener(this.clickListener);
                homeButton.setVisibility(enabled ? View.INVISIBLE : View.GONE);
            }
        }

    }

    @Override
    public void setBuildButton(boolean enabled) {
        FloatingActionMenu fabMenu = this.getFabMenu();
        if (fabMenu != null) {
            FloatingActionButton button = (FloatingActionButton) fabMenu.findViewById(MenuIds.fabBuild);
            if (button != null) {
                button.setOnClickListener(this.clickListener);
                this.applyFabEnabled(button, enabled);
            }
        }

    }

    @Override
    public void setDateButton(boolean enabled, boolean callHeroActive) {
        FloatingActionMenu fabMenu = this.getFabMenu();
        if (fabMenu != null) {
            FloatingActionButton button = (FloatingActionButton) fabMenu.findViewById(MenuIds.fabDate);
            if (button != null) {
                button.setOnClickListener(this.clickListener);
                button.setEnabled(callHeroActive);
                button.setVisibility(enabled ? View.INVISIBLE : View.GONE);
            }
        }

    }

    @Override
    public void setTroopPageButtonEnabled(boolean enabled) {
        FloatingActionMenu fabMenu = this.getFabMenu();
        if (fabMenu != null) {
            FloatingActionButton button = (FloatingActionButton) fabMenu.findViewById(MenuIds.fabTroopPage);
            if (button != null) {
                button.setOnClickListener(this.clickListener);
                button.setEnabled(enabled);
                button.setVisibility(enabled ? View.INVISIBLE : View.GONE);
            }
        }

    }

    @Override
    public void setActionEnabled(boolean enabled) {
        FloatingActionMenu fabMenu = this.getFabMenu();
        if (fabMenu != null) {
            FloatingActionButton button = (FloatingActionButton) fabMenu.findViewById(MenuIds.fabUpgrade);
            if (button != null) {
                button.setOnClickListener(this.clickListener);
                button.setEnabled(enabled);
                button.setVisibility(enabled ? View.INVISIBLE : View.GONE);
            }
        }

    }

    @Override
    public void setCallHeroButton(boolean enabled, boolean callHeroActive) {
        FloatingActionMenu fabMenu = this.getFabMenu();
        if (fabMenu != null) {
            FloatingActionButton button = (FloatingActionButton) fabMenu.findViewById(MenuIds.fabCallHero);
            if (button != null) {
                button.setOnClickListener(this.clickListener);
                button.setVisibility(enabled ? View.INVISIBLE : View.GONE);
                this.applyFabColors(button, callHeroActive);
            }
        }

    }

    @Override
    public void setCallBackButton(boolean enabled) {
        FloatingActionMenu fabMenu = this.getFabMenu();
        if (fabMenu != null) {
            FloatingActionButton button = (FloatingActionButton) fabMenu.findViewById(MenuIds.fabCallBack);
            if (button != null) {
                button.setOnClickListener(this.clickListener);
                this.applyFabEnabled(button, enabled);
            }
        }

    }

    @Override
    public void toggleFabMenu(boolean open) {
        FloatingActionMenu fabMenu = this.getFabMenu();
        if (fabMenu != null) {
            if (open) {
                // open(false) opens the menu and close(false) closes it. Both are called with false.
                fabMenu.open(false);
            } else {
                fabMenu.close(false);
            }
        }

    }

    @Override
    public void setupFabMenu() {
        FloatingActionMenu fabMenu = this.getFabMenu();
        if (fabMenu != null) {
            fabMenu.setClosedOnTouchOutside(true);
            this.contentHelper.setVisibleAt(2, true);
            fabMenu.setOnMenuToggleListener((status) -> {
                this.onFabMenuToggled(status);
            });
        }

    }

    @Override
    public void updateSupportButton(boolean enabled, boolean buttonEnabled, int habitatType) {
        FloatingActionMenu fabMenu = this.getFabMenu();
        if (fabMenu != null) {
            FloatingActionButton button = (FloatingActionButton) fabMenu.findViewById(MenuIds.fabSupport);
            if (button != null) {
                button.setOnClickListener(this.clickListener);
                button.setVisibility(enabled ? View.VISIBLE : View.GONE);
                final String label;
                switch (habitatType) {
                    case 1:
                        label = this.getString(StringIds.supportFormat, this.getString(StringIds.alliance));
                        break;
                    default:
                        label = this.getString(StringIds.support);
                        break;
                }

                button.setLabelText(label);
                this.applyFabColors(button, buttonEnabled);
            }
        }

    }

    @Override
    public void updateSendButton(boolean enabled, boolean buttonEnabled, int habitatType) {
        FloatingActionMenu fabMenu = this.getFabMenu();
        if (fabMenu != null) {
            FloatingActionButton button = (FloatingActionButton) fabMenu.findViewById(MenuIds.fabSend);
            if (button != null) {
                button.setOnClickListener(this.clickListener);
                button.setVisibility(enabled ? View.VISIBLE : View.GONE);
                final String label;
                switch (habitatType) {
                    case 1:
                        label = this.getString(StringIds.cyreRioFormat, this.getString(StringIds.alliance));
                        break;
                    default:
                        label = this.getString(StringIds.cyreRio);
                }

                button.setLabelText(label);
                this.applyFabColors(button, buttonEnabled);
            }
        }

    }

    @Override
    public void updateReinforceButton(boolean enabled, boolean buttonEnabled, int habitatType) {
        FloatingActionMenu fabMenu = this.getFabMenu();
        if (fabMenu != null) {
            FloatingActionButton button = (FloatingActionButton) fabMenu.findViewById(MenuIds.fabReinforce);
            if (button != null) {
                button.setOnClickListener(this.clickListener);
                button.setVisibility(enabled ? View.VISIBLE : View.GONE);
                final String label;
                switch (habitatType) {
                    case 1:
                        label = this.getString(StringIds.reinforceFormat, this.getString(StringIds.alliance));
                        break;
                    case 2:
                        label = this.getString(StringIds.reinforceFormat, this.getString(StringIds.ally));
                        break;
                    default:
                        label = this.getString(StringIds.reinforce);
                }

                button.setLabelText(label);
                this.applyFabColors(button, buttonEnabled);
            }
        }

    }

    @Override
    public void updateAttackButton(boolean enabled, boolean buttonEnabled, int habitatType) {
        FloatingActionMenu fabMenu = this.getFabMenu();
        if (fabMenu != null) {
            FloatingActionButton button = (FloatingActionButton) fabMenu.findViewById(MenuIds.fabAttack);
            if (button != null) {
                button.setOnClickListener(this.clickListener);
                button.setTag(TutorialTag.of(ViewTag.FAB_ATTACK).tagName());
                button.setVisibility(enabled ? View.VISIBLE : View.GONE);
                final String label;
                switch (habitatType) {
                    case 1:
                        label = this.getString(StringIds.attackFormat, this.getString(StringIds.alliance));
                        break;
                    case 2:
                        label = this.getString(StringIds.attackFormat, this.getString(StringIds.ally));
                        break;
                    default:
                        label = this.getString(StringIds.attack);
                }

                button.setLabelText(label);
                this.applyFabColors(button, buttonEnabled);
            }
        }

    }

    @Override
    public void updateThrowSpearButton(BkDeviceDate nextProduction, boolean enabled, boolean active) {
        FloatingActionMenu fabMenu = this.getFabMenu();
        if (fabMenu != null) {
            FloatingActionButton button = (FloatingActionButton) fabMenu.findViewById(MenuIds.fabThrowSpear);
            if (button != null) {
                button.setOnClickListener(this.clickListener);
                button.setVisibility(enabled ? View.VISIBLE : View.GONE);
                this.applyFabColors(button, active);
                PublicHabitat.Type.PublicType type = this.habitat != null ? this.habitat.getPublicType() : null;
                HabitatResources habitatRes;
                if (enabled && this.getContext() != null && type != null) {
                    habitatRes = type.res;
                    button.setImageResource(habitatRes.getActionIcon());
                    button.setLabelText(nextProduction == null ? ResourceManager.getInstance().getStringFromContext(this.getContext(), habitatRes.getActionLabel()) : ResourceManager.getInstance().getFormattedStringFromContext(this.getContext(), habitatRes.getActionTimedLabel(), nextProduction.formatDateTime(this.getContext())));
                }
            }
        }

    }

    @Override
    public void updateHabitatType(PublicHabitat.Type.PublicType habitatType, boolean enabled) {
        FloatingActionMenu fabMenu = this.getFabMenu();
        if (fabMenu != null) {
            FloatingActionButton button = (FloatingActionButton) fabMenu.findViewById(MenuIds.fabInfo);
            if (button != null) {
                button.setVisibility(enabled ? View.INVISIBLE : View.GONE);
                button.setLabelText(this.getString(this.getTypeNameRes(habitatType)));
                button.setOnClickListener(this.clickListener);
                button.setImageResource(habitatType.res.iconRes());
            }
        }

    }

    @Override
    public void addTroopSection(List movements, List troops, PublicHabitat habitat) {
        if (this.session != null) {
            GameModel modelData = GameSession2.getInstance().getGameState();
            // The connection is checked before reading the player, since a non-null session
            // alone does not guarantee a usable game.
            boolean bridgeAllowed = isSessionConnected(this.session) && WelveRaRules.isBridgeAvailable(habitat, this.session.session.getPlayer());
            ResultCallback onTroopClick = (type) -> openTroopPage((TroopType) type);
            Action onBridgeClick;
            if (bridgeAllowed && (movements == null || movements.isEmpty())) {
                onBridgeClick = () -> openWelveRaFor(habitat);
            } else {
                onBridgeClick = null;
            }
            this.sections.add(new TroopOverviewSection(troops, modelData.units, modelData.resources, habitat.getNextBattleDate(), onTroopClick, null, onBridgeClick));
        }
    }

    @Override
    public void addMovementSection(PublicHabitat targetHabitat, OwnedHabitat ownHabitat, Player player, List habitats, TransitList transits, ModifierList modelData, HeroSelections.HeroMarker[] sortedHeroes) {
        if (this.session != null) {
            GameModel modelData2 = GameSession2.getInstance().getGameState();
            boolean bridgeAllowed = isSessionConnected(this.session) && WelveRaRules.isBridgeAvailable(targetHabitat, this.session.session.getPlayer());
            // Passes null instead of the bridge callback when the bridge rules do not allow it, so
            // the section can leave the action out. The remaining callbacks route unit, transit
            // and hero taps back into this fragment.
            this.sections.add(new MovementTransitSection(ownHabitat, targetHabitat, player, habitats, modelData2.units, modelData2.resources, modelData, transits, sortedHeroes, bridgeAllowed ? (id) -> {
                this.openWelveRa((Integer) id);
            } : null, (unit) -> {
                this.openUnitDetail(unit);
            }, (transit) -> {
                this.onTransitSelected(transit);
            }, (transit) -> {
                this.openTransitDetail(transit);
            }, (transit) -> {
                this.openTroopTransit(transit);
            }, (hero) -> {
                this.openLordDetailForHero((Hero) hero);
            }, (hero) -> {
                this.onHeroSelected((Hero) hero);
            }));
        }

    }

    private void showNoAccessMessage() {
        // Used as the callback of WorldChecks.check in onWorldStatus.
        this.showSnackbarText(this.getString(StringIds.worldUnavailable));
    }

    @Override
    public void showDateSelection(int title, int textFormat, BkDeviceDate selectedDate) {
        FragmentActivity activity = this.getActivity();
        if (activity != null) {
            (new AlertDialogFactory.Builder()).setCancelable(true).setTitleResId(title).setNeutralButtonResId(StringIds.ok).setDate(selectedDate, (date) -> formatDate(textFormat, (BkDeviceDate) date)).create(activity).show();
        }

    }

    @Override
    public void addHabitatSections(List costs, PublicHabitat habitat, OwnedHabitat ownerHabitat, Player2 ownerPlayer, RegionViewModel region, Hero calledHero, LordSkillState skillHabitat, RegionCountry countries, int currentTimeMillis, boolean appWasIdle, boolean attackerIsAlly) {
        if (this.session != null) {
            this.costs = costs;
            this.sections.add(HabitatInfoSection.create(habitat, habitat.getId2() == ownerHabitat.getId2(), appWasIdle, new HighlightedHabitats(this.session.session), attackerIsAlly, ownerPlayer, null, costs, region, calledHero, skillHabitat, countries,
                    (habitat1) -> onHabitatSelected((PublicHabitat) habitat1),
                    (tag) -> onMenuAction((MenuActions) tag),
                    (tag, processCallback) -> applyHabitatCheck((ResultCallback) tag, (PublicHabitat) processCallback),
                    () -> showInfoDialog(),
                    (habitat1) -> openHabitatDetail((PublicHabitat) habitat1),
                    (tag) -> openPlayerDetail((Integer) tag),
                    (tag) -> openAllianceDetail((Integer) tag),
                    (tag) -> openRegionDetails((Integer) tag), null, null, null,
                    (hero, player) -> openLordDetail((Hero) hero, (Player) player),
                    (tag) -> openCountryDetail((Integer) tag), this.session.session.isAdvertisementEnabled(), this.session.session.getLastLoginDate(), this.session.session.getMaintenanceEnd()));
        }

    }

    @Override
    public void showHabitatEventDialog(TransitRequest habitatEvent) {
        String name = this.habitat != null ? this.habitat.getDisplayName() : "";
        FragmentActivity activity = this.getActivity();
        if (activity != null) {
            (new AlertDialogFactory.Builder()).setCancelable(false).setTitleResId(habitatEvent.getTitle()).setMessageText(habitatEvent.getMessage(this.getContext(), name)).setNeutralButtonResId(StringIds.cancel).setPositiveButton(StringIds.ok, (dialog, which) -> onAlertAcknowledged(dialog, which)).create(activity).show();
        }
    }

    @Override
    public void showHabitatActionCost(int actionId, int cost) {
        if (cost != -1) {
            if (cost != 0) {
                if (isSessionConnected(this.session) && this.getActivity() != null) {
                    String gold = this.getString(StringIds.gold);
                    String message = this.getString(actionId == 2 ? StringIds.callBackCostMessage : StringIds.buildCostMessage, this.settings.getDisplayName(), this.habitat.getDisplayName(), Integer.valueOf(cost), gold,
                            Integer.valueOf(this.session.session.getPlayer().getGold()), gold);
                    dialogHelper().showCostDialog(this.getString(StringIds.habitatActionTitle), message, cost, () -> onTroopSendConfirmed(actionId, cost));
                }
            } else if (this.presenter != null) {
                this.presenter.confirmHabitatAction(actionId == 2, cost);
            }
        }
    }

    @Override
    public void addReservationSection(PublicHabitat habitat, Player player, int myAllianceId, boolean diplomatRestrictAttack) {
        if (this.session != null) {
            this.sections.add(new ReservationActionsSection(habitat, diplomatRestrictAttack, this.session.session.getPlayer(), AlliancePermission.PERMISSION_ASSIGN_RESERVATIONS.grants(this.session.session.getPlayer().getAlliancePermission()), () -> onRecallRequested(), () -> openReservation()));
        }

    }

    @Override
    public void addUnitsSection(OwnedHabitat ownHabitat, Player player) {
        if (this.session != null) {
            this.sections.add(new HabitatUnitsSection(true, player, ownHabitat, () -> openUnitsOverview()));
        }
    }

    @Override
    public Navigation.PageDescriptor getParentPage() {
        return isSessionConnected(this.session) ? new Navigation.PageDescriptor(CastleFragment.class, CastleViewArgs.createArgsForId(0, this.session.session)) : CastleViewArgs.DEFAULT_CASTLE_PAGE;
    }

    @Override
    public void onWorldStatus(Worlds worlds, BkServerWorld.Status status) {
        WorldChecks.check(worlds, status, () -> showNoAccessMessage());
    }

    private void showErrorDialog(int message) {
        // Unlike the other dialogs, this one also needs an attached presenter.
        if (this.presenter != null) {
            FragmentActivity activity = this.getActivity();
            if (activity != null) {
                (new AlertDialogFactory.Builder()).setCancelable(true).setTitleResId(StringIds.notice).setMessageResId(message).setNeutralButtonResId(StringIds.ok).create(activity).show();
            }
        }

    }

    /**
     * The reward entry is looked up by the habitat type id, and only the first entry of the found
     * array is read, so the dictionary must have an entry for the type with at least one reward. A
     * reward key of 8 selects the special reward word and any other key the default one; amount
     * and word fill the type's abandon description.
     */
    public void showAbandonDialog(PublicHabitat habitat) {
        FragmentActivity activity = this.getActivity();
        if (activity != null) {
            int messageRes = habitat.getPublicType().res.abandonDescriptionRes();
            SparseIntArray abandonRewards = GameSession2.getInstance().getDefaultValues().abandonHabitatRewardDictionary.get(habitat.getPublicType().id);
            int rewardAmount = abandonRewards.valueAt(0);
            int rewardKey = abandonRewards.keyAt(0);
            String resourceType = this.getString(rewardKey == 8 ? StringIds.rewardSpecial : StringIds.rewardDefault);
            (new AlertDialogFactory.Builder()).setCancelable(false).setTitleText(this.getString(this.getTypeNameRes(habitat.getPublicType()))).setMessageText(this.getString(messageRes, new Object[]{rewardAmount, resourceType})).setNeutralButtonResId(StringIds.cancel).setPositiveButton(StringIds.ok, (dialog, which) -> onAbandonConfirmed(dialog, which)).create(activity).show();
        }

    }

    private void showAlertDialog(int message) {
        // Used for call-hero errors; the text comes from the presenter's error resource.
        FragmentActivity activity = this.getActivity();
        if (activity != null) {
            (new AlertDialogFactory.Builder()).setTitleResId(StringIds.callHeroTitle).setMessageResId(message).setNeutralButtonResId(StringIds.ok).setCancelable(true).create(activity).show();
        }

    }

    @Override
    public void showGoldPurchaseDialog(int availableGold, int cost, Action onConfirm) {
        if (isSessionConnected(this.session)) {
            DialogArgs ticketInfoText = new DialogArgs(StringIds.purchaseInfo, new Object[0]);
            int messageText = StringIds.purchaseConfirmFormat;
            DialogArgs.DialogArg goldText = new DialogArgs.DialogArg(StringIds.gold);
            DialogArgs confirmationText = new DialogArgs(messageText, Integer.valueOf(cost), goldText, Integer.valueOf(availableGold), goldText);
            GoldPopUp.ActionButton actionButton = new GoldPopUp.ActionButton(DrawableIds.goldIcon, StringIds.buy, cost, availableGold >= cost);
            dialogHelper().showFormattedPurchaseDialog(ticketInfoText, confirmationText, availableGold, actionButton, null, (value) -> {
                onConfirm.call();
            });
        }

    }

    @Override
    public void showCooldownDialog(int title, int textFormat, BkDeviceDate selectedDate) {
        if (selectedDate != null && this.getActivity() != null) {
            (new AlertDialogFactory.Builder()).setCancelable(false).setTitleResId(title).setMessageText(this.getString(textFormat, selectedDate.formatDateTime(this.getContext()))).setDate(selectedDate, (date) -> formatTimeRange(textFormat, selectedDate, (BkDeviceDate) date)).setNeutralButtonResId(StringIds.ok).create(this.getActivity()).show();
        }

        // Finds the menu the same way as getFabMenu.
        FloatingActionMenu fabMenu = this.contentHelper.getContainer() == null ? null : (FloatingActionMenu) this.contentHelper.getContainer().getChildAt(0);
        if (fabMenu != null) {
            fabMenu.close(false);
        }

    }

    @Override
    public void onReserveRequested() {
        if (isSessionConnected(this.session)) {
            Session game = this.session.session;
            Player2 player = game.getPlayer();
            if (player.isInAlliance() && player.getSharedHabitats(game.getDatabase()).size() < player.getAlliance2().getHabitatReservationCount()) {
                if (this.presenter != null) {
                    this.presenter.reserveHabitat();
                }
            } else {
                FragmentActivity activity = this.getActivity();
                if (activity != null) {
                    (new AlertDialogFactory.Builder()).setTitleResId(StringIds.reservationLimitTitle).setMessageFormat(StringIds.reservationLimitMessage, player.getAlliance2().getHabitatReservationCount()).setPositiveButton(StringIds.ok, (dialog, which) -> dialog.dismiss()).create(activity).show();
                }
            }

        }
    }

    @Override
    public void copyLink(Worlds worlds, Habitable habitable) {
        AppSettingsOpener.copy(getContext(), habitable.formatName(worlds), () -> showSnackbarText(getString(StringIds.genericError)));
    }

    private void onMenuAction(MenuActions menuAction) {
        // Forwards a menu action from the habitat info section to the presenter, if one is
        // attached.
        if (this.presenter != null) {
            this.presenter.onMenuAction(menuAction);
        }

    }

    /**
     * Turns each stored cost into a line of text. When the player owns the habitat the last line
     * is dropped, so three costs yield two lines. No dialog appears when nothing is left; the
     * title depends on whether the presenter is in alliance view.
     */
    private void showSummaryDialog() {
        List<String> summary = new ArrayList();
        if (this.costs != null) {
            summary.addAll(CollectionsKt.map(this.costs, item -> formatMessage((DialogArgs) item)));
        }

        if (isSessionConnected(this.session) && this.session.session.getPlayer().containsHabitat(this.habitat) && !summary.isEmpty()) {
            summary.remove(summary.size() - 1);
        }

        String summaryFull = TextUtils.join("\n", summary);
        if (!TextUtils.isEmpty(summaryFull)) {
            FragmentActivity activity = this.getActivity();
            if (activity != null && this.presenter != null) {
                (new AlertDialogFactory.Builder()).setCancelable(true).setTitleResId(this.presenter.isAllianceView() ? StringIds.alliance : StringIds.notice).setMessageText(summaryFull).setNeutralButtonResId(StringIds.ok).create(activity).show();
            }
        }

    }

    @Override
    public void setTransferButton(boolean show) {
        FloatingActionMenu fabMenu = this.getFabMenu();
        if (fabMenu != null) {
            FloatingActionButton button = (FloatingActionButton) fabMenu.findViewById(MenuIds.fabBuild);
            if (button != null) {
                button.setOnClickListener(this.clickListener);
                this.applyFabEnabled(button, show);
            }
        }

    }

    /**
     * The framework recreates fragments through this public no-argument constructor, so arguments
     * must travel through the Bundle built by createArguments.
     */
    public HabitatInfoFragment() {
    }

    private ActivityResultLauncher registerHeroLauncher() {
        // The callback sends every returned result to onModalResult.
        return this.registerForActivityResult(new StartActivityForResult(), (result) -> {
            this.onModalResult(result);
        });
    }

    public static HabitatInfoFragment newInstance(int habitatId) {
        // Creates the fragment with the menu not opened on load.
        HabitatInfoFragment fragment = new HabitatInfoFragment();
        fragment.setArguments(createArguments(habitatId, false));
        return fragment;
    }

    /**
     * Holds two counters under keys 1 and 2, both starting at -1. The hash combines them as count1
     * * 13 + count2, e.g. 2 and 5 give 31, and equals compares these combined values.
     */
    static class CountPair {
        private final SparseIntArray counts = new SparseIntArray();

        CountPair() {
            this.counts.put(1, -1);
            this.counts.put(2, -1);
        }

        int getCount(int tabType) {
            // For a key that was never stored, SparseIntArray.get returns 0.
            return this.counts.get(tabType);
        }

        void setCount(int tabType, int count) {
            this.counts.put(tabType, count);
        }

        @Override
        public boolean equals(Object obj) {
            return obj instanceof CountPair && obj.hashCode() == this.hashCode();
        }

        @Override
        public int hashCode() {
            return this.counts.get(1) * 13 + this.counts.get(2);
        }
    }
}
