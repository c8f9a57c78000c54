/*
 * The fragment is a thin view: each tap in the summary, the habitat rows or the two buttons is
 * forwarded to the presenter, and each call back from the presenter becomes sections, a dialog or
 * a launched activity. The mission picker opens in two steps: a summary tap calls recallAll on the
 * presenter, and the picker is launched only from showResult. When the picker returns RESULT_OK,
 * the presenter reloads the missions. The result launcher is tied to the view's lifetime, so a
 * picker can only open while the view exists.
 */
package missions.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import app.callback2.Action;
import app.section.Section;
import app.support.DrawableIds;
import app.support.StringIds;
import app.ui.base.FabContent;
import app.ui.base.FragmentUtils;

import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.ui.ModalActivity;
import com.dorrefen.bk.ui.game.castle.massaction.missions.MissionsSelectionFragment;
import com.dorrefen.bk.util.game.HabitatUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import dialog.DialogArgs;
import massaction2.MassActionFragment;
import ui.goldpopup.GoldPopUp.ActionButton;

/**
 * The mass mission screen (the mass-action list's mission entry): the summary of the missions
 * chosen per habitat type, the habitats with their executable mission counts, and the buttons that
 * start the chosen missions (button 2) or speed up all running ones (button 0). The summary opens
 * the mission picker, MissionsSelectionFragment, for the habitat types the player holds.
 */
public class MissionsMassActionFragment extends MassActionFragment<MassActionPresenter, MassActionView>
        implements MassActionView {

    /** Registered in onCreateView and unregistered in onDestroyView; null means no picker opens. */
    private ActivityResultLauncher<Intent> resultLauncher = null;

    @Override
    public void showSummary(List availableHabitats, SparseIntArray hiddenCountsByHabitat, Set selectedHabitatIds,
                            SparseArray resourceValues, SparseArray unitValues, int visibleCount, int hiddenCount,
                            boolean selectionEnabled, Set flaggedIds) {
        // The summary section always comes first and the habitat section, when present, follows
        // it, so the list never starts with a habitat row.
        List<Section> sections = new ArrayList<>();
        // The type toggle's arguments arrive untyped and are cast here, and both remaining
        // callbacks lead to the same picker request.
        sections.add(new MissionsSummarySection(visibleCount, hiddenCount, false, availableHabitats,
                selectedHabitatIds, flaggedIds,
                (type, check) -> onHabitatTypeToggled((PublicHabitat.Type.PublicType) type, (Boolean) check),
                this::openMissionSelection, this::openMissionSelection));
        // create returns null for an empty habitat list.
        Section habitats = MissionsHabitatsSection.create(availableHabitats, selectedHabitatIds, hiddenCountsByHabitat,
                resourceValues, unitValues, (habitat, check) -> onHabitatToggled((OwnedHabitat) habitat, (Boolean) check));
        if (habitats != null) {
            sections.add(habitats);
        }
        // All sections are replaced at once; for an empty habitat list only the summary stays.
        contentHelper.setSections(sections.toArray(new Section[0]));
    }

    /** The speed-up's price and the player's gold, each with the word gold, as the message names them. */
    private static DialogArgs speedUpMessage(int premiumCosts, int gold) {
        // One gold word is reused for both places in the message that name the currency.
        DialogArgs.DialogArg goldWord = new DialogArgs.DialogArg(StringIds.gold);
        // The format arguments go in the order price, word, gold, word; a price of 40 with 120
        // gold gives (40, gold, 120, gold).
        return new DialogArgs(StringIds.goldSpeedupMessage, premiumCosts, goldWord, gold, goldWord);
    }

    @Override
    public void showConfirmation(int habitatCount, int premiumCosts, Action action) {
        // Without a connected session no dialog opens, and the action never runs.
        if (FragmentUtils.isSessionConnected(session)) {
            dialogHelper().showConfirmation(new DialogArgs(StringIds.missionSpeedUpTitle),
                    speedUpMessage(premiumCosts, session.session.getPlayer().getGold()), premiumCosts, action);
        }
    }

    @Override
    public void showPremiumConfirmation(int habitatCount, int premiumCosts, Action action) {
        if (FragmentUtils.isSessionConnected(session)) {
            int gold = session.session.getPlayer().getGold();
            // The last argument is true only when the player's gold covers the price: a price of
            // 50 with 30 gold gives false.
            ActionButton button = new ActionButton(DrawableIds.goldSpeedupAction, StringIds.goldSpeedupButton,
                    premiumCosts, gold >= premiumCosts);
            // The option chosen in the purchase dialog is ignored, and any confirmation runs the
            // same action.
            dialogHelper().showFormattedPurchaseDialog(new DialogArgs(StringIds.missionSpeedUpTitle),
                    speedUpMessage(premiumCosts, gold), gold, button, null,
                    option -> action.call());
        }
    }

    /** Opens the mission picker for the habitat types the player holds. */
    @Override
    public void showResult(HabitatUtils.HabitatTypeFlags result) {
        // A null launcher means the view is gone or not yet created, and then the request is
        // dropped without a message.
        if (resultLauncher != null && result != null) {
            resultLauncher.launch(ModalActivity.IntentBuilder.from(this)
                    .withArguments(MissionsSelectionFragment.createArguments(result))
                    .build(MissionsSelectionFragment.class));
        }
    }

    private void openMissionSelection() {
        if (presenter != null) {
            // This asks the presenter for the habitat types; the picker itself opens later,
            // through showResult.
            presenter.recallAll();
        }
    }

    /** The picker saved its selection: the chosen missions are read again. */
    private void onSelectionResult(ActivityResult result) {
        // Cancelling the picker, or any result other than RESULT_OK, leaves the current list as it
        // is.
        if (result.getResultCode() == Activity.RESULT_OK && presenter != null) {
            presenter.reloadMissions();
        }
    }

    private void onHabitatTypeToggled(PublicHabitat.Type.PublicType type, Boolean check) {
        if (presenter != null) {
            presenter.selectPublicType(type, check);
        }
    }

    private void onHabitatToggled(OwnedHabitat habitat, Boolean check) {
        if (presenter != null) {
            presenter.onHabitatSelected(habitat, check);
        }
    }

    private void onStartClicked() {
        if (presenter != null) {
            presenter.startSelectedMissions();
        }
    }

    private void onSpeedUpClicked() {
        if (presenter != null) {
            presenter.speedUpAll();
        }
    }

    @Override
    protected void onSetupModalRecyclerView(ViewGroup content, LayoutInflater inflater) {
        // The ids are the ones the presenter enables: 2 starts the chosen missions, 0 speeds up.
        contentHelper.addFab(new FabContent(2, this::onStartClicked, DrawableIds.firstActionFab, inflater, content));
        contentHelper.addFab(new FabContent(0, this::onSpeedUpClicked, DrawableIds.iconSpeedUp, inflater, content));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The launcher is registered again each time a view is created, so a recreated view gets a
        // new launcher in place of the one unregistered before.
        resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                this::onSelectionResult);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (resultLauncher != null) {
            // Unregistering after super and clearing the field makes showResult a no-op until the
            // next onCreateView.
            resultLauncher.unregister();
            resultLauncher = null;
        }
    }

    @Override
    protected void onLoadData() {
        if (FragmentUtils.isSessionConnected(session) && presenter != null) {
            // The request holder is handed over before initialize, so any request that initialize
            // sends already has it.
            presenter.setListener(getRequestHolder());
            // The picker stores the chosen missions under the session's storage key.
            presenter.initialize(session.session, GameSession2.getInstance(), session.getStorageKey(),
                    GameSession2.getInstance().hasGlobalSilver());
        }
    }

    @Override
    protected MassActionPresenter createPresenter() {
        // The presenter gets the fragment's scheduler provider for its work.
        return new MissionsMassActionPresenterImpl(getSchedulerProvider());
    }

    @Override
    protected MassActionView createView() {
        // The fragment is its own view, and the presenter is attached to it.
        return this;
    }

    @Override
    public String getLogTag() {
        return "MissionsMassActionFragment";
    }

    @Override
    protected int getTitleResId() {
        return StringIds.mass_mission;
    }
}
