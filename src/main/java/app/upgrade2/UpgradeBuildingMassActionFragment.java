/*
 * Hosts the mass building upgrade screen and acts as its own view, so the presenter it creates
 * drives it directly. User taps go back to the presenter through small forwarders that do nothing
 * while no presenter exists. updateSections rebuilds a summary section and a habitat list. The
 * request methods open gold-based confirmation dialogs, but only with a connected session. A
 * result launcher, live between view creation and destruction, opens the building-type picker in a
 * modal activity and hands the picked habitat type and building to the presenter.
 */
package app.upgrade2;

import android.app.Activity;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import app.section.Section;
import app.support.DrawableIds;
import app.support.StringIds;
import app.ui.base.FabContent;
import app.ui.base.FragmentUtils;
import massaction2.MassActionFragment;

import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.server.Building;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.ui.ModalActivity;
import com.dorrefen.bk.util.game.HabitatUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import app.callback2.Action;
import dialog.DialogArgs;
import ui.goldpopup.GoldPopUp.ActionButton;

public class UpgradeBuildingMassActionFragment extends
    MassActionFragment<MassActionPresenter, MassActionView> implements MassActionView {

  /**
   * Null while no view exists, and openSelectBuildingType checks it, so a picker request made
   * without a view is dropped.
   */
  private ActivityResultLauncher resultLauncher = null;

  /**
   * Packs a message with its values in this order: the given id, a level label, the budget, and
   * the same label again. Every caller passes its level as the id and the player's gold as the
   * budget.
   */
  private DialogArgs createBuildingRequest(
      @StringRes final int message,
      int buildingId,
      int ressourceBudget
  ) {
    DialogArgs.DialogArg levelDefinition = new DialogArgs.DialogArg(StringIds.LEVEL_LABEL);

    return new DialogArgs(
        message,
        buildingId,
        levelDefinition,
        ressourceBudget,
        levelDefinition
    );
  }

  @Override
  protected MassActionPresenter createPresenter() {
    return new MassUpgradePresenter(getSchedulerProvider());
  }

  @Override
  protected MassActionView createView() {
    return this;
  }

  @Nullable
  @Override
  public View onCreateView(
      @NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup container,
      @Nullable final Bundle savedInstanceState
  ) {
    // Registered here and released in onDestroyView, so the launcher lives exactly as long as the
    // view.
    resultLauncher = registerResultLauncher();
    return super.onCreateView(inflater, container, savedInstanceState);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Unregistering and clearing the field turns later picker requests into no-ops until a new
    // view registers again.
    if (resultLauncher != null) {
      resultLauncher.unregister();
      resultLauncher = null;
    }
  }

  @Override
  public String getLogTag() {
    return UpgradeBuildingMassActionFragment.class.getSimpleName();
  }

  @Override
  public int getLayoutId() {
    return StringIds.MASS_UPGRADE_LAYOUT;
  }

  /**
   * Creates or updates the sections shown in the recycler view: a summary section and the list of
   * habitats.
   */
  @Override
  public void updateSections(List habitats, Set<Integer> habitatsInQueue,
      Building availableBuildings, SparseArray costModifiers,
      Set modifierDescriptions) {

    List<Section> sections = new ArrayList<>();
    // The summary section always comes first and the habitat list second. The summary's callbacks
    // arrive untyped, so the lambda casts them to a habitat type and a Boolean before forwarding
    // them.
    sections.add(new UpgradeBuildingSummarySection(
        habitats,
        habitatsInQueue,
        modifierDescriptions,
        availableBuildings,
        (type, isSelected) ->
            onHabitatTypeToggled((PublicHabitat.Type.PublicType) type, (Boolean) isSelected),
        this::onMassUpgradeClicked
    ));

    // Each row's building icon is the resolved value of availableBuildings.
    sections.add(UpgradeBuildingHabitatsSection.create(
        habitats,
        habitatsInQueue,
        availableBuildings.getResolvedValue(),
        costModifiers,
        (habitat, isSelected) -> onHabitatSelected((OwnedHabitat) habitat, (Boolean) isSelected)
    ));

    // Replaces whatever sections were shown before with this new set.
    contentHelper.setSections(sections.toArray(new Section[0]));
  }

  /**
   * This and the forwarders below check presenter for null, so taps that arrive while it is null
   * are ignored.
   */
  private void onMassUpgradeClicked() {
    if (presenter != null) {
      presenter.onMassUpgradeRequested();
    }
  }

  private void onHabitatSelected(OwnedHabitat habitat, Boolean isSelected) {
    if (presenter != null) {
      presenter.onHabitatSelected(habitat, isSelected);
    }
  }

  private void onHabitatTypeToggled(PublicHabitat.Type.PublicType type, Boolean isSelected) {
    if (presenter != null) {
      presenter.selectPublicType(type, isSelected);
    }
  }

  @Override
  public void onUpgradeRequested(int level, Action gotoResult) {
    // Without a connected session no dialog opens and gotoResult never runs.
    if (!FragmentUtils.isSessionConnected(session)) {
      return;
    }

    // The player's gold is the budget; the button is enabled only when it is at least the
    // price. For example, budget 10 and price 12 give a disabled button.
    int ressourceBudget = session.session.getPlayer().getGold();
    DialogArgs title = new DialogArgs(StringIds.CONFIRM_TITLE);
    DialogArgs message = createBuildingRequest(
        StringIds.CONFIRM_MESSAGE,
        level,
        ressourceBudget
    );
    // Whichever button the dialog reports, runUpgradeCallback ignores it and only calls
    // gotoResult.
    dialogHelper().showFormattedPurchaseDialog(
        title,
        message, ressourceBudget,
        new ActionButton(
            DrawableIds.UPGRADE_ICON,
            StringIds.UPGRADE_BUTTON, level,
            ressourceBudget >= level
        ),
        null,
        action -> runUpgradeCallback(gotoResult, action)
    );
  }

  private static void runUpgradeCallback(Action gotoResult, ActionButton ignored) {
    gotoResult.call();
  }

  @Override
  public void onDismissRequested(int level, Action changeAction) {
    // Same session check as the upgrade prompt, but this shows a plain confirmation that is handed
    // changeAction, with no price button. The gold is still read to fill the message.
    if (!FragmentUtils.isSessionConnected(session)) {
      return;
    }

    DialogArgs title = new DialogArgs(StringIds.BUILDING_ACTION_TITLE);
    DialogArgs messageTemplate = createBuildingRequest(
        StringIds.BUILDING_ACTION_MESSAGE,
        level,
        session.session.getPlayer().getGold()
    );

    dialogHelper().showConfirmation(title, messageTemplate, level, changeAction);
  }

  @Override
  public void onBuildingChanged(int buildingId) {
    // The given id is used directly as the string resource for the snackbar text.
    showSnackbarResId(buildingId);
  }

  protected int getActionLayoutId() {
    return DrawableIds.UPGRADE_ALL_ICON;
  }

  @Override
  protected void onSetupModalRecyclerView(ViewGroup parent, LayoutInflater inflater) {
    // Adds two floating buttons: upgrade-all forwards to onStartAllClicked, and the close icon
    // forwards to onBuildingPickerRequested.
    contentHelper.addFab(
        new FabContent(
            2,
            this::onUpgradeAllClicked,
            getActionLayoutId(),
            inflater,
            parent
        )
    );

    contentHelper.addFab(
        new FabContent(
            0,
            this::onDismissClicked,
            DrawableIds.CLOSE_ICON,
            inflater,
            parent
        )
    );
  }

  @Override
  public void onDowngradeRequested(int level, Action gotoResult) {
    // Does nothing without a connected session; otherwise the confirmation uses the standard title
    // and message and is handed gotoResult.
    if (FragmentUtils.isSessionConnected(session)) {
      DialogArgs title = new DialogArgs(StringIds.CONFIRM_TITLE);
      DialogArgs message = createBuildingRequest(
          StringIds.CONFIRM_MESSAGE, level,
          session.session.getPlayer().getGold()
      );

      dialogHelper().showConfirmation(title, message, level, gotoResult);
    }
  }

  @Override
  public void onDemolishRequested(int level, Action gotoResult) {
    if (!FragmentUtils.isSessionConnected(session)) {
      return;
    }

    // Gold is read once and used for the message, the dialog and the button state. For example,
    // gold 5 with level 5 enables the demolish button, and gold 4 does not.
    int budget = session.session.getPlayer().getGold();
    DialogArgs title = new DialogArgs(StringIds.BUILDING_ACTION_TITLE);

    DialogArgs message = createBuildingRequest(StringIds.BUILDING_ACTION_MESSAGE, level, budget);

    dialogHelper().showFormattedPurchaseDialog(
        title,
        message,
        budget,
        new ActionButton(DrawableIds.DEMOLISH_ICON, StringIds.DEMOLISH_BUTTON, level,
            budget >= level
        ),
        null,
        action -> runDemolishCallback(gotoResult, action)
    );
  }

  private static void runDemolishCallback(Action gotoResult, ActionButton ignored) {
    gotoResult.call();
  }

  @Override
  protected void onLoadData() {
    // Needs both a connected session and a presenter. The request holder goes to the presenter
    // before initialize, which receives the session, the GameSession2 singleton, the session token
    // and the global-silver flag.
    if (FragmentUtils.isSessionConnected(session) && presenter != null) {
      presenter.setListener(getRequestHolder());
      presenter.initialize(
          session.session,
          GameSession2.getInstance(),
          session.session.getToken(),
          GameSession2.getInstance().hasGlobalSilver()
      );
    }
  }

  @Override
  public void openSelectBuildingType(
      int selectedHabitat, int selectedBuilding, HabitatUtils.HabitatTypeFlags availableTypes
  ) {

    if (resultLauncher != null) {
      // The picker runs in a ModalActivity. Its arguments carry the current habitat type, the
      // building and which habitat types exist, and the answer arrives in
      // onBuildingSelectedResult.
      resultLauncher.launch(
          ModalActivity.IntentBuilder
              .from(this)
              .withArguments(
                  UpgradeBuildingSelectBuildingTypeFragment.createArguments(
                      selectedHabitat,
                      selectedBuilding,
                      availableTypes
                  )
              )
              .build(UpgradeBuildingSelectBuildingTypeFragment.class)
      );
    }
  }

  private ActivityResultLauncher registerResultLauncher() {
    return registerForActivityResult(
        new ActivityResultContracts.StartActivityForResult(), this::onBuildingSelectedResult
    );
  }

  private void onBuildingSelectedResult(ActivityResult result) {
    // Cancelled results and results without data are ignored, so the presenter keeps its current
    // choice.
    if (result.getResultCode() == Activity.RESULT_OK
        && result.getData() != null && presenter != null) {

      // These extra keys must match the ones returnSelection writes in the picker. A missing extra
      // reads as -1.
      int habitatType =
          result.getData().getIntExtra("BUILDING_MA_SELECTED_HABITAT_TYPE_ID_", -1);
      int buildingId =
          result.getData().getIntExtra("BUILDING_MA_SELECTED_BUILDING_ID_", -1);

      presenter.onBuildingSelected(habitatType, buildingId);
    }
  }

  private void onDismissClicked() {
    if (presenter != null) {
      presenter.onBuildingPickerRequested();
    }
  }

  private void onUpgradeAllClicked() {
    if (presenter != null) {
      presenter.onStartAllClicked();
    }
  }
}
