/*
 * Runs the research mass action screen as the view of its presenter. The presenter supplies data
 * through showSections and asks for the four cost dialogs, while taps on habitats, habitat types,
 * the two floating buttons and the dialog buttons are forwarded back to it. Choosing a research
 * goes through a separate picker activity started by openResearchSelection, and its answer returns
 * in onModalResult. The result launcher exists only between onCreateView and onDestroyView, and
 * every forwarding handler does nothing while presenter is null.
 */
package research;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import app.ui.base.FabContent;
import app.ui.base.FragmentUtils;

import app.callback2.Action;

import app.section.Section;

import app.support.DrawableIds;
import app.support.StringIds;

import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.server.Knowledge;
import com.dorrefen.bk.ui.ModalActivity;
import com.dorrefen.bk.util.game.HabitatUtils.HabitatTypeFlags;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import massaction2.MassActionFragment;

import ui.goldpopup.GoldPopUp.ActionButton;

import dialog.DialogArgs;

public class ResearchMassActionFragment extends MassActionFragment<ResearchMassActionPresenter, ResearchMassActionView> implements ResearchMassActionView {
    /**
     * Set in onCreateView and cleared in onDestroyView.
     */
    private ActivityResultLauncher<Intent> resultLauncher = null;

    /**
     * Builds the dialog text arguments: the message, the cost and the player's gold, with the cost
     * and the gold both formatted through the same gold amount argument.
     */
    private DialogArgs buildConfirmation(int messageResId, int cost, int availableGold) {
        DialogArgs.DialogArg goldArgs = new DialogArgs.DialogArg(StringIds.goldAmount);
        return new DialogArgs(messageResId,
                cost,
                goldArgs,
                availableGold,
                goldArgs);
    }

    private void onModalResult(ActivityResult result) {
        // Only an OK result that carries data is forwarded, so a picker closed any other way never
        // reaches the presenter. Missing extras arrive as -1.
        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
            if (presenter != null) {
                int selectedHabitatType = result.getData().getIntExtra("RESEARCHES_MA_SELECTED_HABITAT_TYPE_ID_", -1);
                int selectedResearch = result.getData().getIntExtra("RESEARCHES_MA_SELECTED_KNOWLEDGE_ID_", -1);

                presenter.onResearchSelected(selectedHabitatType, selectedResearch);
            }
        }
    }

    private void onFirstActionClicked() {
        if (presenter != null) {
            presenter.startResearch();
        }
    }

    private void onConfirmActionClicked() {
        if (presenter != null) {
            presenter.onBulkActionConfirmed();
        }
    }

    private void onHabitatTypeToggled(PublicHabitat.Type.PublicType habitat, Boolean check) {
        if (presenter != null) {
            presenter.selectPublicType(habitat, check);
        }
    }

    private void onCancelled() {
        if (presenter != null) {
            presenter.onBulkActionCancelled();
        }
    }

    private void onHabitatToggled(OwnedHabitat habitat, Boolean check) {
        if (presenter != null) {
            presenter.onHabitatSelected(habitat, check);
        }
    }

    @Override
    public void showSections(List allHabitats, int research, Set selectedHabitatTypes, Knowledge activeKnowledge, SparseArray sortTypes, Set habitatIdWithoutKnowledgeSpaceBuildings) {
        List<Section> tmpSection = new ArrayList<>();
        // The summary section, with its habitat type toggles and cancel handler, is added only
        // while a research is active. The habitat section is always added after it, so the habitat
        // section stays last.
        if (activeKnowledge != null) {
            ResearchSummaryMassActionSection researchSummary = new ResearchSummaryMassActionSection(allHabitats, selectedHabitatTypes, activeKnowledge, research,
                    habitatIdWithoutKnowledgeSpaceBuildings, (habitatType, check) -> onHabitatTypeToggled((PublicHabitat.Type.PublicType) habitatType, (Boolean) check), this::onCancelled);
            tmpSection.add(researchSummary);
        }

        // The habitat rows show this icon: the icon of the active research, or the default
        // research icon when no research is active.
        int title = activeKnowledge == null ?
                DrawableIds.defaultResearch :
                activeKnowledge.getIconId();

        // The lambdas get untyped values and cast them, so a section that passes anything other
        // than an OwnedHabitat and a Boolean raises ClassCastException.
        ResearchHabitatsSection allResearchesSection = ResearchHabitatsSection.create(allHabitats, selectedHabitatTypes, title,
                sortTypes, (habitat, check) -> onHabitatToggled((OwnedHabitat) habitat, (Boolean) check));

        tmpSection.add(allResearchesSection);
        // Replaces all sections at once, with the summary first when it is present.
        contentHelper.setSections(tmpSection.toArray(new Section[0]));
    }

    @Override
    protected void onSetupModalRecyclerView(ViewGroup content, LayoutInflater inflater) {
        // The first button starts the research in the selected habitats, and the second confirms
        // the bulk action.
        FabContent firstAction = new FabContent(2, this::onFirstActionClicked, getSectionTitleId(), inflater, content);
        contentHelper.addFab(firstAction);
        FabContent footerAction = new FabContent(0, this::onConfirmActionClicked, getHeaderTitleId(), inflater, content);
        contentHelper.addFab(footerAction);
    }

    @Override
    public void showFirstAction(int totalMetal, Action callFirstAction) {
        // The dialog is shown only while the session is connected, because the player's gold is
        // read from it. Otherwise the request is dropped.
        if (FragmentUtils.isSessionConnected(session)) {
            int amountMetal = session.session.getPlayer().getGold();

            DialogArgs primaryButton = new DialogArgs(StringIds.actionTitle, new Object[]{});

            DialogArgs description = buildConfirmation(StringIds.actionDescription, totalMetal, amountMetal);

            // The last argument is true only when the gold covers the cost: 120 gold against a
            // cost of 150 gives false, and 150 against 150 gives true.
            ActionButton actionButton = new ActionButton(DrawableIds.actionIcon, StringIds.actionButton, totalMetal, amountMetal >= totalMetal);
            // The chosen option is ignored, and any selection runs callFirstAction.
            dialogHelper().showFormattedPurchaseDialog(primaryButton, description, amountMetal, actionButton, null, option -> runActionCallback(callFirstAction, option));
        }
    }

    @Override
    public void showSecondAction(int totalMetal, Action callSecondAction) {
        if (FragmentUtils.isSessionConnected(session)) {

            DialogArgs primaryButton = new DialogArgs(StringIds.finishTitle, new Object[]{});

            DialogArgs description = buildConfirmation(StringIds.finishDescription, totalMetal, session.session.getPlayer().getGold());

            // Unlike the first and fourth actions, this is a plain confirmation with no
            // affordability flag, and the action is handed over directly.
            dialogHelper().showConfirmation(primaryButton, description, totalMetal, callSecondAction);
        }
    }

    @Override
    public void showThirdAction(int totalMetal, Action callThirdAction) {
        if (FragmentUtils.isSessionConnected(session)) {
            DialogArgs primaryButton = new DialogArgs(StringIds.actionTitle, new Object[]{});
            DialogArgs description = buildConfirmation(StringIds.actionDescription, totalMetal, session.session.getPlayer().getGold());

            // Uses the same texts as the first action, but shown as a plain confirmation.
            dialogHelper().showConfirmation(primaryButton, description, totalMetal, callThirdAction);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new launcher is registered each time the view is created, before the fragment starts,
        // as the AndroidX result API requires. The unregister in onDestroyView pairs with it.
        resultLauncher = registerResultLauncher();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this, picker requests do nothing until the view is created again.
        if (resultLauncher != null) {
            resultLauncher.unregister();
            resultLauncher = null;
        }
    }

    @Override
    public void openResearchSelection(int selectedResearchId, int habitatTypeId, HabitatTypeFlags habitatFilter) {
        // Picker requests made before onCreateView or after onDestroyView are
        // ignored while the launcher is null.
        if (resultLauncher != null){
            // The current research, the habitat type and the allowed habitat types go to the
            // picker as arguments. The picker's answer comes back through onModalResult.
            Intent intent = ModalActivity.IntentBuilder.from(this)
                    .withArguments(ResearchSelectionFragment.createArguments(selectedResearchId, habitatTypeId, habitatFilter))
                    .build(ResearchSelectionFragment.class);
            resultLauncher.launch(intent);
        }

    }

    @Override
    protected void onLoadData() {
        if (FragmentUtils.isSessionConnected(session)) {
            if (presenter != null) {
                // The listener is handed over before initialize runs.
                presenter.setListener(getRequestHolder());
                presenter.initialize(session.session, GameSession2.getInstance(), session.session.getToken(), GameSession2.getInstance().hasGlobalSilver());
            }
        }
    }

    @Override
    public void showFourthAction(int totalMetal, Action actionFinish) {
        if (FragmentUtils.isSessionConnected(session)) {
            int amountMetal = session.session.getPlayer().getGold();

            DialogArgs primaryButton = new DialogArgs(StringIds.finishTitle, new Object[]{});

            DialogArgs description = buildConfirmation(StringIds.finishDescription, totalMetal, amountMetal);

            // Uses the same affordability rule as the first action, with the finish icon and
            // finish texts.
            ActionButton actionButton = new ActionButton(DrawableIds.finishIcon, StringIds.finishButton, totalMetal, amountMetal >= totalMetal);
            dialogHelper().showFormattedPurchaseDialog(primaryButton, description, amountMetal, actionButton, null, option -> runFinishCallback(actionFinish, option));
        }
    }

    private ActivityResultLauncher<Intent> registerResultLauncher() {
        return registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                this::onModalResult);
    }

    private int getHeaderTitleId() {
        return DrawableIds.confirmFab;
    }

    /**
     * The option is unused, so every selection runs the callback.
     */
    private static void runActionCallback(Action callback, ActionButton option) {
        callback.call();
    }


    /**
     * Does the same as runActionCallback, for the fourth action.
     */
    private static void runFinishCallback(Action callback, ActionButton option) {
        callback.call();
    }

    @Override
    protected ResearchMassActionPresenter createPresenter() {
        return new MassActionResearchPresenter(getSchedulerProvider());
    }

    protected int getSectionTitleId() {
        return DrawableIds.firstActionFab;
    }

    @Override
    protected ResearchMassActionView createView() {
        // The fragment itself serves as the presenter's view.
        return this;
    }

    @Override
    public String getLogTag() {
        return "ResearchMassActionFragment";
    }

    @Override
    protected int getTitleResId() {
        return StringIds.researchMassActionTitle;
    }
}
