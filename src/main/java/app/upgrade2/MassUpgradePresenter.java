/*
 * Drives the mass-upgrade screen. It keeps one chosen habitat type and building, filters habitats
 * down to those that can build it, and turns the selection into batched server commands. The type
 * and building ids are saved in preferences under keys built from keySuffix, and they are restored
 * before the base class restores the selected habitats, whose key also embeds the type id.
 * Starting or finishing calls sendBatch twice. The first call uses payment amount -1. If that
 * response carries requestInformation and the user confirms in the view, the same command string
 * is sent again with the response's paymentAmount.
 */
package app.upgrade2;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.ext.sound.SoundManager;
import com.dorrefen.bk.model.habitat.AbstractModelObject;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.habitat.HabitatOrder;
import com.dorrefen.bk.model.habitat.UpgradableBuildingOrder;
import com.dorrefen.bk.model.server.BkServerResponse;
import com.dorrefen.bk.model.server.Building;
import com.dorrefen.bk.net.NetworkAction;
import com.dorrefen.bk.net.NetworkApi;
import com.dorrefen.bk.ui.game.castle.NetworkRequestListener;
import com.dorrefen.bk.ui.game.castle.RxRequestHelper;
import com.dorrefen.bk.util.game.HabitatUtils;

import app.net.parse.ActionDictionaryBuilder;
import app.errors.SchedulerProvider;
import app.support.StringIds;

import java.util.ArrayList;
import java.util.List;

import app.callback2.Action;
import app.callback2.ResultCallback;
import massaction2.BaseMassActionPresenter;

class MassUpgradePresenter extends BaseMassActionPresenter implements MassActionPresenter {

  /**
   * Type id of the chosen habitat kind. It is -1 when nothing was saved, which makes
   * loadSortingSettings search for a default.
   */
  private int selectedHabitatTypeId;
  /**
   * When this is null, updateView skips the sections and matchesFilter rejects every habitat.
   */
  Building selectedBuilding;
  /**
   * Loaded only from preferences in this class. It has an effect only while the defaults enable
   * the mass upgrade filter.
   */
  private boolean freeQueueOnly = false;
  /**
   * Sends each batch action and routes its result to the callback given with it.
   */
  private final NetworkRequestListener requestQueue = new RxRequestHelper();

  @Override
  protected boolean matchesFilter(final OwnedHabitat habitat) {
    // Missing defaults count as the feature being off.
    boolean massUpgradeEnabled =
        defaultValues != null ? defaultValues.featureMassUpgradeFilter : false;
    // A habitat passes when it can build the selected building with its own modifiers. When the
    // feature and freeQueueOnly are both on, habitats whose specialization can still be upgraded
    // are also excluded. Example: feature on, freeQueueOnly true and canUpgradeSpecialization true
    // give false even when canBuild is true.
    return selectedBuilding != null
        && habitat.canBuild(gameData, selectedBuilding, getSelectedModifiers(habitat))
        && (!massUpgradeEnabled || !freeQueueOnly || !habitat.canUpgradeSpecialization());
  }

  protected MassUpgradePresenter(final SchedulerProvider schedulerProvider) {
    super(schedulerProvider);
  }

  @Override
  protected void loadSortingSettings() {
    super.loadSortingSettings();

    // Restoring first lets a saved choice win over the default search below.
    restoreSelection();

    // Fallback: walk the habitats in order and take the first level-1 building without an area
    // that the habitat can build with the shared modifierSet. The type is taken from that habitat.
    // The found flag ends the outer loop after the inner break. If nothing matches, the fields
    // keep their restored values.
    if (selectedBuilding == null || selectedHabitatTypeId == -1) {
      boolean found = false;
      // find the first available building
      for (final OwnedHabitat h : getAllHabitats()) {
        if (found) {
          break;
        }
        if (gameData != null) {
          for (final Building b : (Iterable<Building>) gameData.buildingList) {
            if (b.getLevel() == 1 && b.area == null) {
              if (h.canBuild(gameData, b, modifierSet)) {
                selectedHabitatTypeId = h.getPublicType().id;
                selectedBuilding = b;
                found = true;
                break;
              }
            }
          }
        }
      }
    }
  }

  @Override
  public void onBuildingSelected(final int habitatTypeId, final int buildingId) {
    selectedHabitatTypeId = habitatTypeId;
    // An unknown id or missing gameData leaves the building null. The choice is saved before the
    // data is reloaded.
    selectedBuilding = gameData != null ? (Building) gameData.buildingList.findById(buildingId) : null;
    persistSelection();
    reloadData();
  }

  @Override
  public void onMassUpgradeRequested() {
    // Saving here also re-reads freeQueueOnly from preferences.
    persistSelection();
    if (view != null && habitats != null) {
      // Tells the picker which habitat kinds the player owns, plus the current type and building
      // (-1 when none), so the picker can open on them.
      HabitatUtils.HabitatTypeFlags types =
          new HabitatUtils.HabitatTypeFlags(
              habitats.hasTypeOf(PublicHabitat.Type.PublicType.CASTLE),
              habitats.hasTypeOf(PublicHabitat.Type.PublicType.FORTRESS),
              habitats.hasTypeOf(PublicHabitat.Type.PublicType.CITY),
              habitats.hasTypeOf(PublicHabitat.Type.PublicType.METROPOLIS));
      ((MassActionView) view).openSelectBuildingType(
          selectedHabitatTypeId,
          selectedBuilding != null ? selectedBuilding.getId() : -1,
          types);
    }
  }

  @Override
  public void onStartAllClicked() {
    if (view != null) {
      // The command string is built once and captured by the callback, so a confirmed resend
      // carries exactly the same actions as the first request.
      String startCommands = buildStartCommands();
      // The first request always goes out with -1. showStartPopup reads the response to decide
      // whether a paid confirmation follows.
      sendBatch(
          -1,
          startCommands,
          result -> showStartPopup(startCommands, (BkServerResponse) result));
    }
  }

  @Override
  protected void addUnitRows(final OwnedHabitat habitat) {}

  @Override
  public void onBuildingPickerRequested() {
    if (view != null) {
      // Finish commands cover every habitat with running or pending queue entries, not only the
      // selected habitats.
      String finishCommands = buildFinishCommands();
      sendBatch(
          -1,
          finishCommands,
          result -> showFinishPopup(finishCommands, (BkServerResponse) result));
    }
  }

  @Override
  public void updateTabState() {
    super.updateTabState();
    // Tab 2 needs at least one selected habitat. Tab 0 needs at least one running or pending
    // building order across all habitats.
    if (view != null) {
      ((MassActionView) view).setTabEnabled(
          2,
          getSelectedHabitats().size() > 0);
      ((MassActionView) view).setTabEnabled(0, countQueuedItems() > 0);
    }
  }

  @Override
  protected void publishSelection() {
    // The build sound plays on every publish, including after a finish.
    SoundManager.playBuild();
    super.publishSelection();
  }

  @Override
  protected void updateView() {
    super.updateView();
    // The sections need a building to head them. Without one, only the base update runs and the
    // tab state is not refreshed here.
    if (view != null && selectedBuilding != null) {
      ((MassActionView) view).updateSections(
          copyAvailableHabitats(),
          selectedHabitatIds,
          selectedBuilding,
          resourceRows,
          flaggedIds);
      updateTabState();
    }
  }

  @Override
  protected void restoreSelection() {
    // Each value falls back to -1 or false when preferences are absent. The type id is set before
    // super.restoreSelection, so getSelectionKey already reflects the restored type during that
    // call.
    selectedHabitatTypeId =
        preferences != null ? preferences.getInt(getSelectedTypeKey(), -1) : -1;
    final int buildingId =
        preferences != null ? preferences.getInt(getSelectedBuildingKey(), -1) : -1;
    selectedBuilding = gameData != null ? (Building) gameData.buildingList.findById(buildingId) : null;
    freeQueueOnly = preferences != null ? preferences.getBoolean(getQueueOnlyKey(), false) : false;
    super.restoreSelection();
  }

  @Override
  protected String getSelectionKey() {
    // Selected habitats are stored per habitat type. For example, keySuffix "w" and type 3 give a
    // key ending in "w3".
    return "BUILDING_MA_SELECTED_HABITATS_ARRAY_" + keySuffix + selectedHabitatTypeId;
  }

  @Override
  protected void persistSelection() {
    // Nothing is written while no building is chosen. freeQueueOnly is re-read here so that a
    // value stored under getQueueOnlyKey takes effect.
    if (selectedBuilding != null && preferences != null) {
      preferences
          .edit()
          .putInt(getSelectedTypeKey(), selectedHabitatTypeId)
          .putInt(getSelectedBuildingKey(), selectedBuilding.getId())
          .apply();
      freeQueueOnly = preferences.getBoolean(getQueueOnlyKey(), false);
    }
    super.persistSelection();
  }

  private boolean hasQueueItems(final OwnedHabitat h) {
    // Example: 1 running and 2 pending orders give 3, so this habitat gets finish commands.
    return h.getBuildingQueue().getRunningCount() + h.getBuildingQueue().getPendingCount() > 0;
  }

  private void addFinishCommands(
      final OwnedHabitat habitat, final ActionDictionaryBuilder builder) {
    if (habitat != null) {
      final List<String> ids = new ArrayList<>();
      // Every order in the queue goes into one "finish" action keyed by the habitat's id2, in
      // queue order. An empty queue adds no action.
      for (final HabitatOrder uo : habitat.getBuildingQueue()) {
        ids.add(uo.getOrderId());
      }
      if (!ids.isEmpty()) {
        builder.addAction(habitat.getId2(), "finish", ids.toArray(new String[]{}));
      }
    }
  }

  private void addStartCommands(
      final OwnedHabitat habitat, final ActionDictionaryBuilder builder) {
    if (habitat != null) {
      // Maps the globally selected building to this habitat's matching building, then to the
      // object whose primaryKey is sent as "start". A habitat lacking either one adds no action.
      final Building b = habitat.getBuildings().findBuildingForBuilding(gameData, selectedBuilding);
      if (b != null) {
        final AbstractModelObject o = b.findBuildingFor(habitat.getBuildingQueue());
        if (o != null) {
          builder.addAction(habitat.getId2(), "start", String.valueOf(o.primaryKey));
        }
      }
    }
  }

  private String buildFinishCommands() {
    final ActionDictionaryBuilder builder = new ActionDictionaryBuilder();
    for (final OwnedHabitat h : getAllHabitats()) {
      if (hasQueueItems(h)) {
        addFinishCommands(h, builder);
      }
    }
    return builder.build();
  }

  private String buildStartCommands() {
    final ActionDictionaryBuilder builder = new ActionDictionaryBuilder();
    // Only selected ids that also appear among the available habitats produce commands. The inner
    // scan checks membership, and the habitat itself comes from getSelectedHabitat.
    for (final Integer id : selectedHabitatIds) {
      for (final OwnedHabitat h : copyAvailableHabitats()) {
        if (h.getId2() == id) {
          addStartCommands(getSelectedHabitat(id), builder);
        }
      }
    }
    return builder.build();
  }

  private int countQueuedItems() {
    int count = 0;
    for (final OwnedHabitat h : getAllHabitats()) {
      // Running plus pending orders summed over all habitats. updateTabState uses this total to
      // enable tab 0.
      count += h.getBuildingQueue().getRunningCount() + h.getBuildingQueue().getPendingCount();
    }
    return count;
  }

  private String getSelectedTypeKey() {
    return "BUILDING_MA_SELECTED_HABITAT_TYPE_ID_" + keySuffix;
  }

  private String getSelectedBuildingKey() {
    return "BUILDING_MA_SELECTED_BUILDING_ID_" + keySuffix;
  }

  private String getQueueOnlyKey() {
    // Uses the same literal that UpgradeBuildingSelectPresenter reads with its world token as the
    // prefix.
    return keySuffix + "PREF_KEY_FREE_UPGRADE_QUEUE_ONLY";
  }

  private void onConfirmed(final boolean isFinish, final BkServerResponse response) {
    // Confirmed start and finish batches both end here.
    showResult(isFinish);
  }

  private void confirmFinish(final BkServerResponse response, final String data) {
    SoundManager.playBuyGold();
    // Resends the same finish commands with the amount from the first response and isFinish true,
    // so showResult skips the started message.
    sendBatchRequest(response.requestInformation.paymentAmount, data, true);
  }

  private void showFinishPopup(final String data, final BkServerResponse response) {
    // A response without requestInformation needs no confirmation and goes straight to
    // publishSelection. Otherwise the view shows the payment amount and runs the action on
    // confirm. The view callback is chosen by featurePremiumPopupsMassFunctions.
    if (response != null && response.requestInformation != null) {
      final Action action = () -> confirmFinish(response, data);
      if (defaultValues != null && defaultValues.featurePremiumPopupsMassFunctions) {
        ((MassActionView) view).onDemolishRequested(response.requestInformation.paymentAmount, action);
      } else {
        ((MassActionView) view).onDismissRequested(response.requestInformation.paymentAmount, action);
      }
    } else {
      publishSelection();
    }
  }

  private void confirmStart(final BkServerResponse response, final String data) {
    SoundManager.playBuyGold();
    sendBatchRequest(response.requestInformation.paymentAmount, data, false);
  }

  private void showStartPopup(final String data, final BkServerResponse response) {
    // Same shape as showFinishPopup, except that the no-confirmation path goes through
    // showResult(false), so the upgrades-started feedback can appear.
    if (response != null && response.requestInformation != null) {
      final Action action = () -> confirmStart(response, data);
      if (defaultValues != null && defaultValues.featurePremiumPopupsMassFunctions) {
        ((MassActionView) view).onUpgradeRequested(response.requestInformation.paymentAmount, action);
      } else {
        ((MassActionView) view).onDowngradeRequested(response.requestInformation.paymentAmount, action);
      }
    } else {
      showResult(false);
    }
  }

  private void showResult(final boolean isFinish) {
    // Feedback appears only for starts, and only while the default preference
    // areActionFeedbackEnabled is true; a missing preference counts as true. publishSelection runs
    // in every case, even without a view.
    if (view != null && !isFinish && ResourceManager.getInstance().getDefaultPreferences().getBoolean("areActionFeedbackEnabled", true)) {
      ((MassActionView) view).onBuildingChanged(StringIds.upgradesStarted);
    }
    publishSelection();
  }

  public void sendBatchRequest(
      final int paymentAmount, final String data, final boolean isFinish) {
    sendBatch(
        paymentAmount,
        data,
        result -> onConfirmed(isFinish, (BkServerResponse) result));
  }

  private void sendBatch(int paymentAmount, String data, ResultCallback callback) {
    // Start and finish batches use the same network action with the tag "batch". Only the data and
    // the payment amount differ.
    NetworkAction action = NetworkApi.batchHabitatBuildingUpgrade(paymentAmount, data, "batch");
    requestQueue.onNetworkRequest(listener, action, callback, null);
  }
}
