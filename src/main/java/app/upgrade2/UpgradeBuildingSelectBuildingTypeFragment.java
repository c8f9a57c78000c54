/*
 * Lets the player pick a habitat type and a building for the mass upgrade in a modal screen whose
 * presenter fills the building lists. Arguments written by createArguments give the starting
 * selection and which habitat types exist; onCreateView reads them and onLoadData passes them to
 * the presenter. The options menu shows one checkable item per available habitat type. Behind a
 * feature flag, it also offers an entry that opens a filter screen whose OK result reloads the
 * data. returnSelection ends the screen with RESULT_OK and the chosen ids.
 */
package app.upgrade2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.model.collections.GameModel;
import app.section.SingleSelectionSection;
import app.support.MenuIds;
import app.support.MenuResources;
import app.support.StringIds;
import app.ui.base.BaseFragment;
import app.ui.base.FragmentUtils;
import app.ui.base.MenuConfig;

import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.ui.ModalActivity;
import com.dorrefen.bk.util.game.HabitatUtils;

import java.util.List;

import ui.upgrade.MassUpgradeFilterSelectionFragment;

public class UpgradeBuildingSelectBuildingTypeFragment extends
    BaseFragment<SelectBuildingTypePresenter, SelectBuildingTypeView> implements SelectBuildingTypeView {

  /**
   * Keys for the four habitat-type flags in the arguments: createArguments writes them and
   * onCreateView reads them back.
   */
  private static final String KEY_HAS_CASTLE = "KEY_HAS_CASTLE";
  private static final String KEY_HAS_FORTRESS = "KEY_HAS_FORTRESS";
  private static final String KEY_HAS_CITY = "KEY_HAS_CITY";
  private static final String KEY_HAS_METROPOLIS = "KEY_HAS_METROPOLIS";

  /**
   * Decides which habitat-type menu item updateMenu checks; only showHabitatType changes it.
   */
  private PublicHabitat.Type.PublicType selectedHabitatType = PublicHabitat.Type.PublicType.CASTLE;
  /**
   * Null until onCreateView finds arguments, and onLoadData and updateMenu skip their work while
   * it is null.
   */
  private HabitatUtils.HabitatTypeFlags availableTypes;
  private int defaultHabitatId = -1;

  /**
   * The values the screen was opened with; returnSelection sends these back when no building was
   * picked.
   */
  private int selectedHabitatTypeId = -1;
  private int selectedBuildingId = -1;

  private ActivityResultLauncher resultLauncher = null;

  public static Bundle createArguments(int selectedHabitatTypeId, int selectedBuildingId,
      HabitatUtils.HabitatTypeFlags availableTypes) {
    Bundle arguments = new Bundle(5);

    // These two keys are the same ones returnSelection writes into its result, so one set of names
    // serves both directions.
    arguments.putInt("BUILDING_MA_SELECTED_HABITAT_TYPE_ID_", selectedHabitatTypeId);
    arguments.putInt("BUILDING_MA_SELECTED_BUILDING_ID_", selectedBuildingId);
    arguments.putBoolean(KEY_HAS_CASTLE, availableTypes.castle);
    arguments.putBoolean(KEY_HAS_FORTRESS, availableTypes.fortress);
    arguments.putBoolean(KEY_HAS_CITY, availableTypes.city);
    arguments.putBoolean(KEY_HAS_METROPOLIS, availableTypes.metropolis);

    return arguments;
  }

  @Override
  public String getLogTag() {
    return UpgradeBuildingSelectBuildingTypeFragment.class.getSimpleName();
  }

  @Override
  protected int getModalLayoutResId() {
    return StringIds.SELECT_BUILDING_TYPE_LAYOUT;
  }

  @Nullable
  @Override
  public View onCreateView(
      @NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup container,
      @Nullable final Bundle savedInstanceState
  ) {
    View view = super.onCreateView(inflater, container, savedInstanceState);

    Bundle arguments = getArguments();
    if (arguments != null) {
      availableTypes = new HabitatUtils.HabitatTypeFlags(
          arguments.getBoolean(KEY_HAS_CASTLE),
          arguments.getBoolean(KEY_HAS_FORTRESS),
          arguments.getBoolean(KEY_HAS_CITY),
          arguments.getBoolean(KEY_HAS_METROPOLIS)
      );
      defaultHabitatId = availableTypes.getType().id;

      // The fallback applies only when the key is absent. createArguments always writes the key,
      // so a caller's -1 stays -1.
      selectedHabitatTypeId =
          arguments.getInt("BUILDING_MA_SELECTED_HABITAT_TYPE_ID_", defaultHabitatId);
      selectedBuildingId =
          arguments.getInt("BUILDING_MA_SELECTED_BUILDING_ID_", -1);
    }

    // Registered once per fragment instance; a recreated view reuses the existing launcher.
    if (resultLauncher == null) {
      resultLauncher = registerResultLauncher();
    }

    return view;
  }

  @Override
  public void showBuildingSections(int selectedBuildingId, List buildings,
      List upgradeableBuildings) {

    // -1 keeps the earlier selection. For example, after 7 was selected, a call with -1 still
    // highlights 7, while a call with 9 moves the highlight to 9.
    if (selectedBuildingId != -1) {
      this.selectedBuildingId = selectedBuildingId;
    }

    // Only the first section is selectable and reports picks to the presenter. The second lists
    // upgradeable buildings with nothing selected and no callback.
    if (presenter != null) {
      contentHelper.setSections(
          SingleSelectionSection.create(StringIds.BUILDINGS_HEADER, buildings, this.selectedBuildingId,
              id -> presenter.onBuildingIdSelected((Integer) id)),
          SingleSelectionSection.create(StringIds.OTHER_HEADER, upgradeableBuildings, -1, null)
      );
    }
  }

  @Override
  protected MenuConfig[] createActions() {
    // With the feature flag off the first entry is null, so only the habitat-type menu is offered.
    boolean featureMassUpgradeFilter =
        GameSession2.getInstance().getDefaultValues().featureMassUpgradeFilter;

    return new MenuConfig[]{
        featureMassUpgradeFilter ?
            new MenuConfig(MenuResources.MASS_UPGRADE_MENU, this::onMassUpgradeSelected) : null,
        new MenuConfig(MenuResources.HABITAT_TYPE_MENU, this::onHabitatTypeSelected, this::updateMenu),
    };
  }

  private boolean onMassUpgradeSelected(MenuItem item) {
    // Only the building picker item is handled; returning false leaves any other item unconsumed.
    if (item.getItemId() == MenuIds.BUILDING_PICKER) {
      openBuildingPicker();
      return true;
    }
    return false;
  }

  private boolean onHabitatTypeSelected(MenuItem item) {
    // Every click is reported as handled. Tapping the item that is already checked does nothing,
    // so the presenter hears only real changes.
    if (presenter == null) {
      return true;
    }
    if (item.getItemId() == MenuIds.CASTLE && !item.isChecked()) {
      item.setChecked(true);
      presenter.selectHabitatType(PublicHabitat.Type.PublicType.CASTLE);
    } else if (item.getItemId() == MenuIds.FORTRESS && !item.isChecked()) {
      item.setChecked(true);
      presenter.selectHabitatType(PublicHabitat.Type.PublicType.FORTRESS);
    } else if (item.getItemId() == MenuIds.CITY && !item.isChecked()) {
      item.setChecked(true);
      presenter.selectHabitatType(PublicHabitat.Type.PublicType.CITY);
    } else if (item.getItemId() == MenuIds.METROPOLIS && !item.isChecked()) {
      item.setChecked(true);
      presenter.selectHabitatType(PublicHabitat.Type.PublicType.METROPOLIS);
    }
    return true;
  }

  private void updateMenu(Menu menu) {

    // Types that are not available are hidden. findItem must find all four ids in the inflated
    // menu.
    if (availableTypes != null) {
      menu.findItem(MenuIds.CASTLE).setVisible(availableTypes.castle);
      menu.findItem(MenuIds.FORTRESS).setVisible(availableTypes.fortress);
      menu.findItem(MenuIds.CITY).setVisible(availableTypes.city);
      menu.findItem(MenuIds.METROPOLIS).setVisible(availableTypes.metropolis);
    }

    // This runs again after showHabitatType invalidates the menu, so the checked item follows the
    // presenter's choice. Any other enum value throws.
    switch (selectedHabitatType) {
      case CASTLE:
        menu.findItem(MenuIds.CASTLE).setChecked(true);
        break;
      case FORTRESS:
        menu.findItem(MenuIds.FORTRESS).setChecked(true);
        break;
      case CITY:
        menu.findItem(MenuIds.CITY).setChecked(true);
        break;
      case METROPOLIS:
        menu.findItem(MenuIds.METROPOLIS).setChecked(true);
        break;
      default:
        throw new IllegalStateException("Selected habitat type does not exist");
    }
  }

  private void openBuildingPicker() {
    // The filter screen opens without arguments, and handleActivityResult reloads the data when it
    // returns OK.
    if (resultLauncher != null) {
      resultLauncher.launch(
          ModalActivity.IntentBuilder
              .from(this)
              .build(MassUpgradeFilterSelectionFragment.class)
      );
    }
  }

  @Override
  public void showHabitatType(PublicHabitat.Type.PublicType type) {
    // The type is stored first so that updateMenu, triggered by invalidating the menu, checks the
    // new type. Without an activity the value is only kept.
    this.selectedHabitatType = type;
    if (getActivity() != null) {
      getActivity().invalidateOptionsMenu();
    }
  }

  @Override
  protected void onLoadData() {
    // Needs a connected session, a presenter and parsed arguments. The presenter gets the current
    // game state and its building list, along with the default habitat id and the selected
    // building.
    if (FragmentUtils.isSessionConnected(session) && presenter != null && availableTypes != null) {
      GameModel model = GameSession2.getInstance().getGameState();

      presenter.upgradeBuilding(
          getContext(),
          session.session,
          model,
          model.buildingList,
          availableTypes,
          defaultHabitatId,
          selectedBuildingId
      );
    }
  }

  @Override
  protected SelectBuildingTypePresenter createPresenter() {
    return new UpgradeBuildingSelectPresenter(getSchedulerProvider());
  }

  @Override
  protected SelectBuildingTypeView createView() {
    return this;
  }

  /**
   * With buildingId -1 the values this screen was opened with are sent back, so the caller keeps
   * its earlier choice. For example, opened with type 2 and building 7, returnSelection(5, -1)
   * gives 2 and 7. The screen closes with the choice (a building's row, or back).
   */
  @Override
  public void returnSelection(int habitatType, int buildingId) {
    Intent data = new Intent();

    boolean isBuildingSelected = buildingId != -1;
    data.putExtra(
        "BUILDING_MA_SELECTED_HABITAT_TYPE_ID_",
        isBuildingSelected ? habitatType : selectedHabitatTypeId
    );
    data.putExtra(
        "BUILDING_MA_SELECTED_BUILDING_ID_",
        isBuildingSelected ? buildingId : selectedBuildingId
    );

    // The result is always RESULT_OK, so the mass action screen always reads both extras.
    finishWithResult(Activity.RESULT_OK, data);
  }

  @Override
  public boolean onBackPressed() {
    // The presenter is told first, and the return value comes from the base class.
    if (presenter != null) {
      presenter.onBack();
    }
    return super.onBackPressed();
  }

  private ActivityResultLauncher registerResultLauncher() {
    return registerForActivityResult(
        new ActivityResultContracts.StartActivityForResult(), this::handleActivityResult
    );
  }

  private void handleActivityResult(ActivityResult result) {
    // Anything but OK, such as a cancelled filter screen, leaves the lists as they are. OK reruns
    // onLoadData with the current selection.
    if (result.getResultCode() == Activity.RESULT_OK) {
      onLoadData();
    }
  }
}
