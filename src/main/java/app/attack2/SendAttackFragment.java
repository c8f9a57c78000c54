/*
 * Builds the send-attack screen as an ordered list of sections that the presenter fills by calling
 * the show* methods; showProgress then hands that list to contentHelper and hideProgress empties
 * it. Edits made inside a section come back through lambdas to the private on* methods, which pass
 * them to the presenter only while one is attached. The screen's arguments are written by
 * createArguments and read back in onLoadData, which asks the presenter for the habitat data and
 * binds the result through bindData. Tutorial state from the session shapes isLoading and
 * showStock, and it sends onRefreshRequested to refreshUnits instead of the default refresh.
 */
package app.attack2;

import android.content.DialogInterface;
import android.os.BaseBundle;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.SparseIntArray;

import androidx.fragment.app.FragmentActivity;

import app.ui.base.FragmentUtils;

import org.greenrobot.eventbus.EventBus;

import app.combat.TransitFragment;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.ext.exception.CombatTypeNotAvailableException;
import com.dorrefen.bk.model.CategorizedUnits;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.habitat.Transit;
import com.dorrefen.bk.ui.game.castle.interaction.sections.AvailableConquerResourcesSection;
import com.dorrefen.bk.ui.game.castle.interaction.sections.SendConquerResourcesSection;
import com.dorrefen.bk.ui.game.castle.interaction.sections.TargetSection;
import com.dorrefen.bk.ui.game.castle.interaction.sections.TransportTimeSection;
import com.dorrefen.bk.ui.game.castle.interaction.sections.UnitsSection;
import com.dorrefen.bk.util.game.UnitArrayUtils;
import com.dorrefen.bk.view.dialog.AlertDialogFactory;
import com.dorrefen.common.model.BkDeviceDate;

import event.CombatTypeNotAvailableEvent;
import events.ShowTutorialEvent;

import java.util.ArrayList;
import java.util.List;

import app.section2.MassAttackSynchronizeSection;

import app.section.Section;

import app.support.DrawableIds;
import app.support.GameSession;
import app.support.StringIds;

import dialog.DialogArgs;

import app.transit.TransitRequest;
import transit.TransitDataHandler;

public class SendAttackFragment extends TransitFragment<HabitatDetailView, HabitatOverviewView> implements HabitatOverviewView {
    /**
     * Raw list of Section objects, in the order the show* calls add them; that order is the
     * display order once showProgress runs.
     */
    private final List sections = new ArrayList();
    /**
     * Set by showArmy so that showSelection can update the available amount later; it is null
     * before showArmy runs and after onDestroyView.
     */
    private AvailableConquerResourcesSection availableResourcesSection;
    /**
     * Holds only the section made for the last category in showCategorizedUnits, so showSelection
     * and showReinforcements reach that one section alone.
     */
    private UnitsSection unitsSection;

    /**
     * The arguments come from createArguments, so their keys match the ones onLoadData reads.
     */
    public static SendAttackFragment newInstance(int sourceHabitat, int destinationHabitat, String transitId) {
        SendAttackFragment sendAttackFragment = new SendAttackFragment();
        sendAttackFragment.setArguments(createArguments(sourceHabitat, destinationHabitat, transitId));
        return sendAttackFragment;
    }

    /**
     * Each on* callback drops the change if no presenter is attached; nothing is queued for later.
     */
    private void onConquerResourcesChanged(SparseIntArray sparseIntArray) {
        HabitatDetailView presenter = this.presenter;
        if (presenter != null) {
            presenter.showUnits(sparseIntArray);
        }
    }

    private void onAmountChanged(Integer amount) {
        HabitatDetailView presenter = this.presenter;
        if (presenter != null) {
            presenter.showHabitatIndex(amount);
        }
    }

    private void onTransportTimeChanged(BkDeviceDate bkDeviceDate, Long duration) {
        HabitatDetailView presenter = this.presenter;
        if (presenter != null) {
            presenter.openTransit(bkDeviceDate, duration);
        }
    }

    private void onUnitsChanged(SparseIntArray sparseIntArray) {
        HabitatDetailView presenter = this.presenter;
        if (presenter != null) {
            presenter.showStock(sparseIntArray);
        }
    }

    /**
     * Positive button of the confirmation dialog. The dialog and button index are ignored, and the
     * presenter is asked to refresh.
     */
    private void onConfirmClicked(DialogInterface dialog, int which) {
        HabitatDetailView presenter = this.presenter;
        if (presenter != null) {
            presenter.refresh();
        }
    }

    @Override
    public void showArmy(SparseArray sparseArray, SparseIntArray sparseIntArray, boolean enabled, boolean alternate) {
        int header;
        // The alternate flag picks the header string and is also passed on to the section itself.
        if (alternate) {
            header = StringIds.resources_header_alternate;
        } else {
            header = StringIds.resources_header;
        }
        final AvailableConquerResourcesSection availableConquerResourcesSection = new AvailableConquerResourcesSection(header, sparseArray, sparseIntArray, enabled, alternate,
                amounts -> onConquerResourcesChanged((SparseIntArray) amounts));
        this.availableResourcesSection = availableConquerResourcesSection;
        this.sections.add(availableConquerResourcesSection);
    }

    @Override
    public void showCategorizedUnits(CategorizedUnits categorizedUnits, SparseIntArray sparseIntArray) {
        // Adds one UnitsSection per category. The third argument is true only for the last index:
        // with 3 categories only index 2 gets true. An empty list adds nothing and leaves
        // unitsSection as it was.
        final List<CategorizedUnits.Category> categories = categorizedUnits.getCategories();
        int size = categories.size();
        for (int index = 0; index < size; index++) {
            UnitsSection create = UnitsSection.create(sparseIntArray, categories.get(index), index == size - 1,
                    units -> onUnitsChanged((SparseIntArray) units), null);
            this.sections.add(create);
            this.unitsSection = create;
        }
    }

    @Override
    public void showList(List list) {
        this.sections.add(SendConquerResourcesSection.Companion.create(list));
    }

    @Override
    public void showMessage(int value) {
        // Amount changes in this section reach the presenter through onAmountChanged as
        // showHabitatIndex.
        this.sections.add(new MassAttackSynchronizeSection(value, StringIds.synchronize_header,
                amount -> onAmountChanged(amount)));
    }

    @Override
    public void showPublicHabitat(PublicHabitat publicHabitat, DialogArgs dialogArgs, boolean alternateHint, boolean highlighted) {
        String str;
        // Without dialog arguments the target section gets null for its text.
        if (dialogArgs != null) {
            str = dialogArgs.getText(getContext());
        } else {
            str = null;
        }
        // The first lambda shows one of two info hints chosen by alternateHint; the second opens
        // the habitat dialog for the habitat the section reports.
        this.sections.add(new TargetSection(publicHabitat, StringIds.target_header, str, Boolean.valueOf(highlighted),
                () -> showSourceHint(alternateHint),
                habitat -> dispatchHabitatSelected(this, (PublicHabitat) habitat)));
    }

    @Override
    public void showProgress() {
        // Publishes a snapshot array of every section added since the last hideProgress; sections
        // added later appear only after another call.
        contentHelper.setSections((Section[]) this.sections.toArray(new Section[0]));
    }

    @Override
    public void hideProgress() {
        // Empties only the list; availableResourcesSection and unitsSection keep their references.
        this.sections.clear();
    }

    @Override
    public void showSelection(int amount) {
        // The available-resources section is refreshed through contentHelper after its amount
        // changes; the units section only gets the new selected count.
        AvailableConquerResourcesSection availableConquerResourcesSection = this.availableResourcesSection;
        if (availableConquerResourcesSection != null) {
            availableConquerResourcesSection.setAvailableAmount(amount);
            contentHelper.updateSection(this.availableResourcesSection);
        }
        UnitsSection unitsSection = this.unitsSection;
        if (unitsSection != null) {
            unitsSection.setSelectedCount(amount);
        }
    }

    @Override
    public void updateCategorizedUnits(CategorizedUnits categorizedUnits, SparseIntArray sparseIntArray) {
        try {
            // Each UnitsSection looks up its new category by its own combat type. If a lookup
            // throws, the loop stops, so sections before it stay updated, showStock is skipped and
            // a CombatTypeNotAvailableEvent is posted.
            for (Section section : (List<Section>) this.sections) {
                if (section instanceof UnitsSection) {
                    UnitsSection categorySection = (UnitsSection) section;
                    categorySection.updateUnits(categorizedUnits.getCategory(categorySection.getCategorizedUnits().getCombatType()), sparseIntArray);
                    contentHelper.updateSection(categorySection);
                }
            }
            // Once every section is updated, the presenter gets the same unit array as stock.
            HabitatDetailView presenter = this.presenter;
            if (presenter != null) {
                presenter.showStock(sparseIntArray);
            }
        } catch (CombatTypeNotAvailableException e) {
            EventBus.getDefault().post(new CombatTypeNotAvailableEvent());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The two section references are cleared first, then hideProgress empties the list, so
        // nothing from the destroyed view is kept.
        this.availableResourcesSection = null;
        this.unitsSection = null;
        hideProgress();
    }

    @Override
    public boolean isLoading() {
        GameSession gameSession = this.session;
        // Reports loading when there is no session or the tutorial is unfinished; false only with
        // a session whose tutorial is finished.
        if (gameSession == null || !gameSession.getTutorial().isFinished()) {
            return true;
        }
        return false;
    }

    @Override
    public void showReinforcements(SparseIntArray sparseIntArray) {
        UnitsSection unitsSection = this.unitsSection;
        if (unitsSection != null) {
            // Capacity is the sum of all values: an array {1:5, 2:3} gives 8.
            unitsSection.setCapacity(UnitArrayUtils.sumValues(sparseIntArray));
        }
    }

    @Override
    public void showTransit(Transit transit, boolean editable) {
        // The TransportTimeSection is kept in the inherited transportTimeSection field as well as
        // in the section list; date and duration changes go to the presenter's openTransit.
        TransportTimeSection transportTimeSection = new TransportTimeSection(transit, false, editable,
                (date, duration) -> onTransportTimeChanged((BkDeviceDate) date, (Long) duration),
                () -> showDefaultHint());
        this.transportTimeSection = transportTimeSection;
        this.sections.add(transportTimeSection);
    }

    @Override
    public void showStock(SparseIntArray sparseIntArray) {
        BaseBundle tutorialData;
        GameSession gameSession = this.session;
        if (gameSession != null) {
            tutorialData = gameSession.getTutorial().getPendingArguments();
        } else {
            tutorialData = null;
        }
        // Completes the tutorial step once the requested amount of the tutorial unit is selected.
        if (tutorialData != null && tutorialData.containsKey("tutorialUnit")) {
            // A missing amount reads as -1 and fails the check. The value must be exactly equal:
            // with tutorialUnit 4 and tutorialAmount 10, a count of 10 for unit 4 completes the
            // step, and 11 does not.
            int amount = tutorialData.getInt("tutorialAmount", -1);
            if (amount > 0 && sparseIntArray.get(tutorialData.getInt("tutorialUnit")) == amount) {
                updateTutorial();
            }
        }
    }

    @Override
    public void setButtonsEnabled(boolean active, boolean ready, boolean valid) {
        int icon;
        // Active takes priority; ready counts only together with valid, so active false, ready
        // true and valid false gives the default icon.
        if (active) {
            icon = DrawableIds.state_active;
        } else if (ready && valid) {
            icon = DrawableIds.state_ready;
        } else {
            icon = DrawableIds.state_default;
        }
        // Only the icon at index 2 of contentHelper changes.
        contentHelper.setIconAt(2, icon);
    }

    @Override
    public void showConfirmationDialog(int firstType, int secondType) {
        // Without an activity no dialog is shown. Both numbers are formatted with separators,
        // joined by the pair format, then placed in the confirm message.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ResourceManager resourceManager = ResourceManager.getInstance();
            String firstName = resourceManager.formatNumberWithSeparator(firstType);
            String secondName = resourceManager.formatNumberWithSeparator(secondType);
            String pair = activity.getString(StringIds.type_pair_format, firstName, secondName);
            String message = activity.getString(StringIds.confirm_message, pair);
            new AlertDialogFactory.Builder().setTitleResId(StringIds.confirm_title).setMessageText(message)
                    .setPositiveButton(StringIds.confirm_button, (dialog, which) -> onConfirmClicked(dialog, which))
                    .setNeutralButtonResId(StringIds.cancel_button).create(activity).show();
        }
    }

    @Override
    protected HabitatDetailView createPresenter() {
        // The presenter gets the scheduler provider for its work.
        return new SendAttackPresenter(getSchedulerProvider());
    }

    @Override
    protected void bindTransitArgs(TransitRequest.Params result) {
        GameSession gameSession = this.session;
        if (gameSession != null) {
            // This passes this.session again rather than the local copy. Both are the same
            // non-null value here.
            new TransitDataHandler().handle(this.session, result);
        }
    }

    /**
     * If the presenter is null while the tutorial runs, the default refresh from the superclass is
     * used.
     */
    @Override
    protected void onRefreshRequested() {
        // The tutorial is told first (its start step completes through the event); while it runs
        // the conquer resources are checked (refreshUnits) before the attack is sent.
        updateTutorial();
        GameSession gameSession = this.session;
        if (gameSession != null && !gameSession.getTutorial().isFinished() && this.presenter != null) {
            this.presenter.refreshUnits();
        } else {
            super.onRefreshRequested();
        }
    }

    @Override
    protected void onLoadData() {
        // Progress is turned on before the arguments and session are checked.
        setProgressVisible(true);
        Bundle arguments = getArguments();
        if (arguments != null && FragmentUtils.isSessionConnected(this.session)) {
            Session session = this.session.session;
            // The defaults (null, 0, 0) apply when a key is missing; the keys are the ones
            // createArguments writes.
            String string = arguments.getString("transitId", null);
            int sourceHabitat = arguments.getInt("sourceHabitat", 0);
            int destinationHabitat = arguments.getInt("destinationHabitat", 0);
            HabitatDetailView presenter = this.presenter;
            if (presenter != null) {
                // The presenter receives the session, the game state, default values, preferences
                // and the three arguments; its result is passed to bindData.
                presenter.showHabitat(session, GameSession2.getInstance().getGameState(), GameSession2.getInstance().getDefaultValues(), ResourceManager.getInstance().getDefaultPreferences(), string, sourceHabitat, destinationHabitat,
                        data -> bindData((TransitRequest.Params) data));
            }
        }
    }

    @Override
    protected HabitatOverviewView createView() {
        // The fragment serves as its own view for the presenter.
        return this;
    }

    @Override
    protected int getFabIconResId() {
        return DrawableIds.state_default;
    }

    @Override
    protected int getFeedbackType() {
        return StringIds.send_attack_feedback;
    }

    @Override
    public String getLogTag() {
        return "SendAttackFragment";
    }

    /**
     * The keys here must match the ones read in onLoadData. A null transitId is stored as is,
     * and reads back as null.
     */
    public static Bundle createArguments(int sourceHabitat, int destinationHabitat, String transitId) {
        Bundle bundle = new Bundle(3);
        bundle.putInt("sourceHabitat", sourceHabitat);
        bundle.putString("transitId", transitId);
        bundle.putInt("destinationHabitat", destinationHabitat);
        return bundle;
    }

    /**
     * alternateHint selects which of the two info messages is shown.
     */
    private void showSourceHint(boolean alternateHint) {
        if (alternateHint) {
            showInfoMessage(282);
        } else {
            showInfoMessage(286);
        }
    }

    /**
     * Static helper used by the target section's lambda to open the habitat dialog on this
     * fragment.
     */
    private static void dispatchHabitatSelected(SendAttackFragment sendAttackFragment, PublicHabitat habitat) {
        sendAttackFragment.openHabitatDialog(habitat);
    }

    @Override
    public int getTopBarResourceCount() {
        // The top bar shows 7 resources only when the feature flag in the default values is set;
        // otherwise it shows none.
        if (GameSession2.getInstance().getDefaultValues().featureRelevantResourcesInTopBar) {
            return 7;
        }
        return 0;
    }

    private void showDefaultHint() {
        showInfoMessage(785);
    }

    /**
     * Tells the tutorial that this screen's step is done (the tutorial unit chosen, the start button
     * pressed): the step's dialog completes it (ShowTutorialEvent).
     */
    private void updateTutorial() {
        EventBus.getDefault().post(new ShowTutorialEvent());
    }
}
