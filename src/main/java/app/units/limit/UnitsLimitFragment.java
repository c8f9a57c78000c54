/*
 * Screen where the player sets, per unit, how many units to leave behind for each habitat type,
 * with an options menu to switch the type. onCreateView derives which types the player owns;
 * onLoadData hands these flags and the session storage key to UnitsLimitPresenterImpl. The
 * presenter answers through showLimits, which builds the list section and refreshes the menu so
 * the current type is checked. Each edited limit is saved through the presenter and marks the
 * screen as changed, so isStandalone finishes with RESULT_OK instead of RESULT_CANCELED.
 */
package app.units.limit;

import android.app.Activity;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import app.conquer.UnitsLimitSection;
import app.errors.BooleanUtils;
import app.model.collections.UnitList;
import app.support.MenuIds;
import app.support.MenuResources;
import app.support.StringIds;
import app.ui.base.BaseFragment;
import app.ui.base.FragmentUtils;
import app.ui.base.MenuConfig;

import com.dorrefen.bk.model.habitat.PublicHabitat.Type.PublicType;
import com.dorrefen.bk.model.server.Unit;
import com.dorrefen.bk.util.game.HabitatUtils;
import com.dorrefen.bk.util.game.HabitatUtils.HabitatTypeFlags;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class UnitsLimitFragment extends
    BaseFragment<UnitsLimitPresenter, UnitsLimitView> implements UnitsLimitView {

  /**
   * Reset in onCreateView and set by any limit edit; decides the result code reported in
   * isStandalone.
   */
  private final AtomicBoolean unitChanged = new AtomicBoolean(false);
  /**
   * Which habitat types the player owns, computed in onCreateView and read by updateMenu.
   */
  private HabitatTypeFlags limits;
  /**
   * Last type shown by the presenter; updateMenu checks the matching menu item.
   */
  private PublicType habitatType = PublicType.CASTLE;

  /**
   * Edits made while no presenter exists are neither saved nor counted as a change.
   */
  private void onLimitChanged(Unit unit, int count) {
    if (presenter != null) {
      unitChanged.set(true);
      presenter.saveUnitLimit(unit, count);
    }
  }

  private boolean handleMenuItem(MenuItem item) {
    // Type items are handled only when a presenter exists; otherwise they fall through and return
    // false.
    if (item.getItemId() == MenuIds.castleItem && presenter != null) {
      item.setChecked(true);
      presenter.selectHabitatType(PublicType.CASTLE);
      return true;
    } else if (item.getItemId() == MenuIds.fortressItem && presenter != null) {
      item.setChecked(true);
      presenter.selectHabitatType(PublicType.FORTRESS);
      return true;
    } else if (item.getItemId() == MenuIds.cityItem && presenter != null) {
      item.setChecked(true);
      presenter.selectHabitatType(PublicType.CITY);
      return true;
    } else if (item.getItemId() == MenuIds.metropolisItem && presenter != null) {
      item.setChecked(true);
      presenter.selectHabitatType(PublicType.METROPOLIS);
      return true;
    } else if (item.getItemId() == MenuIds.infoItem) {
      showInfoMessage(578);
      return true;
    }
    return false;
  }

  private void updateMenu(Menu menu) {
    // the habitat type switch is only offered when more than one type is available
    boolean showMenu = BooleanUtils.toInt(limits.castle) +
        BooleanUtils.toInt(limits.fortress) +
        BooleanUtils.toInt(limits.city) +
        BooleanUtils.toInt(limits.metropolis) > 1;
    // Example: owning castles and cities sums to 2, so the group shows; owning only castles sums
    // to 1 and hides it.
    menu.setGroupVisible(MenuIds.habitatTypeGroup, showMenu);
    if (showMenu) {
      // Within the shown group each item is visible only when the player owns that type.
      MenuItem castle = menu.findItem(MenuIds.castleItem);
      castle.setVisible(limits.castle);
      MenuItem fortress = menu.findItem(MenuIds.fortressItem);
      fortress.setVisible(limits.fortress);
      MenuItem city = menu.findItem(MenuIds.cityItem);
      city.setVisible(limits.city);
      MenuItem metropolis = menu.findItem(MenuIds.metropolisItem);
      metropolis.setVisible(limits.metropolis);
      // Checks the item for the type last reported by the presenter; a type outside these four
      // throws.
      switch (habitatType) {
        case CASTLE:
          castle.setChecked(true);
          break;
        case FORTRESS:
          fortress.setChecked(true);
          break;
        case CITY:
          city.setChecked(true);
          break;
        case METROPOLIS:
          metropolis.setChecked(true);
          break;
        default:
          throw new IllegalStateException("Selected habitat type does not exist");
      }
    }
  }


  @Override
  public boolean isStandalone() {
    // Finishes the host activity with its own intent as result data and returns true even when no
    // activity is attached.
    final Activity a = getActivity();
    if (a != null) {
      int resultCode = unitChanged.get() ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
      finishWithResult(resultCode, a.getIntent());
    }
    return true;
  }

  @Override
  public void showLimits(PublicType id, Map<Unit, SparseIntArray> limits, UnitList stationedUnits) {
    // Stored before the menu is invalidated so updateMenu checks the newly shown type.
    this.habitatType = id;
    // The section's callback casts its arguments back to Unit and Integer and routes edits to
    // onLimitChanged.
    final UnitsLimitSection section = new UnitsLimitSection(id, limits, stationedUnits,
        (unit, count) -> onLimitChanged((Unit) unit, (Integer) count), StringIds.unitsLimitHeader, StringIds.unitsLimitFooter);
    contentHelper.setSections(section);
    //need to call invalidateOptionsMenu so we can update the check state of the selected habitat
    final Activity a = getActivity();
    if (a != null) {
      a.invalidateOptionsMenu();
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View v = super.onCreateView(inflater, container, savedInstanceState);
    // A fresh view starts unchanged, so the result code reflects only edits made on this view.
    unitChanged.set(false);
    // When the session is not connected the flags are derived from null.
    limits = HabitatUtils.getHabitatTypeFlags(FragmentUtils.isSessionConnected(session)
        ? session.session.getPlayer().getHabitats2() : null);

    return v;
  }

  @Override
  protected void onLoadData() {
    // Nothing loads without a connected session; the storage key scopes the saved type selection.
    if (FragmentUtils.isSessionConnected(session) && presenter != null) {
      presenter.initialize(session.session.getPlayer().getHabitats2(), limits,
          session.getStorageKey());
    }
  }

  @Override
  protected UnitsLimitPresenter createPresenter() {
    return new UnitsLimitPresenterImpl(getSchedulerProvider());
  }

  @Override
  protected UnitsLimitView createView() {
    return this;
  }

  @Override
  public String getLogTag() {
    // Tag differs from the class name; logs use this exact string.
    return "LeftUnitsLimitFragment";
  }

  @Override
  protected int getTitleResId() {
    return StringIds.leftUnitsLimit;
  }

  @Override
  protected MenuConfig createMenuAction() {
    return new MenuConfig(
        MenuResources.optionMenuCastles,
        this::handleMenuItem,
        this::updateMenu);
  }

}
