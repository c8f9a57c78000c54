/*
 * Shows the own alliance's diplomacy relations as a sectioned list and passes menu, search and row
 * actions to an AllianceDiplomacyPresenter. onLoadData reads the excluded-alliance set stored by
 * newInstance and calls presenter.initialize once the session is connected. The presenter answers
 * through showDiplomacyList with a map from group key to entries, and each non-empty group becomes
 * one DiplomacySection. A row can open an alliance info fragment, launch a modal that changes the
 * relationship (an OK result reloads the data), or mark an alliance as hidden. Hidden alliances
 * are reported to the presenter in onStop, before the superclass stops.
 */
package app.network;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import app.alliance.detail.ExternalAllianceDetailFragment;
import app.alliance.relationship.ChangeAllianceRelationshipFragment;
import app.section.Section;
import app.sections3.DiplomacySection;
import app.support.LayoutIds;
import app.support.MenuIds;
import app.support.MenuResources;
import app.support.StringIds;
import app.ui.base.BaseMvpFragment;
import app.ui.base.FragmentUtils;
import app.ui.base.MenuConfig;
import com.jakewharton.rxbinding3.widget.RxSearchView;

import com.dorrefen.bk.model.Database;
import com.dorrefen.bk.model.DiplomacyList;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.server.DefaultValues;
import com.dorrefen.bk.ui.ModalActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AllianceDiplomacyFragment extends BaseMvpFragment<AllianceDiplomacyPresenter, AllianceDiplomacyView>
    implements AllianceDiplomacyView {
  /**
   * Created in onCreateView and unregistered in onDestroyView. While it is null,
   * openAllianceDetail does nothing.
   */
  private ActivityResultLauncher<Intent> resultLauncher = null;
  /**
   * Read back from the arguments on each load. It stays null when the argument key is absent, and
   * the presenter treats null as no exclusions.
   */
  private Set excludedAlliances;

  /**
   * The set is stored through a cast to Serializable, so the caller must pass a serializable Set
   * implementation such as HashSet, or the cast throws ClassCastException.
   */
  public static AllianceDiplomacyFragment newInstance(Set excludedAlliances) {
    AllianceDiplomacyFragment fragment = new AllianceDiplomacyFragment();
    Bundle args = new Bundle(1);
    args.putSerializable("excluded_alliances", (Serializable) excludedAlliances);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public int getLayoutId() {
    return LayoutIds.recycler_content;
  }

  @Override
  protected AllianceDiplomacyPresenter createPresenter() {
    return new AllianceDiplomacyPresenterImpl(getSchedulerProvider());
  }

  @Override
  protected AllianceDiplomacyView createView() {
    return this;
  }

  @Override
  public String getLogTag() {
    return "AllianceDiplomacyFragment";
  }

  @Override
  public int getTabType() {
    return 3;
  }

  @Override
  protected int getTitleResId() {
    return StringIds.diplomacy;
  }

  @Override
  protected MenuConfig createMenuAction() {
    // The third argument runs when the menu is built. It sets which sorting item is checked and
    // binds the search field.
    return new MenuConfig(
        MenuResources.alliance_diplomacy, this::handleMenuItem, (menu)-> initMenu(menu));
  }

  /**
   * Only RESULT_OK triggers a reload, so a cancelled modal leaves the list as it is.
   */
  private void handleModalResult(ActivityResult activityResult) {
    if (activityResult.getResultCode() == Activity.RESULT_OK) {
      onLoadData();
    }
  }

  /**
   * Returns true when the item is consumed. Sorting items return false while no presenter exists.
   * Refresh only resets the content helper and does not ask the presenter to rebuild.
   */
  private boolean handleMenuItem(MenuItem item) {
    int itemId = item.getItemId();
    if (itemId == MenuIds.refresh) {
      contentHelper.reset();
      return true;
    }
    if (itemId == MenuIds.sort_order && presenter != null) {
      presenter.toggleSortOrder();
      return true;
    }

    if (itemId == MenuIds.sort_status && presenter != null) {
      item.setChecked(true);
      presenter.setSorting(DiplomacyList.Sorting.STATUS);
      return true;
    }

    if (itemId == MenuIds.sort_name && presenter != null) {
      item.setChecked(true);
      presenter.setSorting(DiplomacyList.Sorting.NAME);
      return true;
    }

    if (itemId == MenuIds.sort_points && presenter != null) {
      item.setChecked(true);
      presenter.setSorting(DiplomacyList.Sorting.POINTS);
      return true;
    }

    if (itemId == MenuIds.sort_members && presenter != null) {
      item.setChecked(true);
      presenter.setSorting(DiplomacyList.Sorting.MEMBERS);
      return true;
    }
    return false;
  }

  /**
   * Hides the members sorting item unless the server default values enable it. It checks the item
   * that matches the presenter's sorting, or STATUS when there is no presenter, and feeds search
   * text changes to the presenter, which debounces them. findItem results are not null-checked, so
   * the menu resource must hold sort_members and the item of every Sorting value.
   */
  private void initMenu(Menu menu) {
    DefaultValues config = GameSession2.getInstance().getDefaultValues();
    boolean membersSortingEnabled = config.featureDiplomacyMemberSorting;
    menu.findItem(MenuIds.sort_members).setVisible(membersSortingEnabled);

    DiplomacyList.Sorting sorting =
        presenter != null ? presenter.getSorting() : DiplomacyList.Sorting.STATUS;
    int menuItemIdForSorting = sorting.getMenuItemId();
    menu.findItem(menuItemIdForSorting).setChecked(true);
    SearchView actionView = (SearchView) menu.findItem(MenuIds.search).getActionView();
    if (actionView != null && presenter != null) {
      presenter.bindSearchInput(RxSearchView.queryTextChanges(actionView), this);
    }
  }

  private void setAllianceExcluded(Integer allianceId, Boolean closeAllianceSelected) {
    if (presenter != null) {
      presenter.setAllianceHidden(allianceId, closeAllianceSelected);
    }
  }

  /**
   * Builds one section per map entry in the map's iteration order and skips null or empty entry
   * lists. Keys are cast to Integer group ids. With no database the section array is empty and the
   * list is cleared. Both flags are passed unchanged to every section.
   */
  @Override
  public void showDiplomacyList(Map allianceItems, boolean hasExcludedAlliances, boolean canChangeStatus) {
    Database database = null;
    if (session != null) {
      database = session.session.getDatabase();
    }

    ArrayList<Section> sections = new ArrayList<Section>();
    if (database != null) {
      for (Map.Entry entry : (Set<Map.Entry>) allianceItems.entrySet()) {
        List allianceEntries = (List) entry.getValue();
        if (allianceEntries != null && !allianceEntries.isEmpty()) {
          sections.add(new DiplomacySection(
              database,
              allianceEntries,
              (Integer) entry.getKey(),
              hasExcludedAlliances,
              canChangeStatus,
              id -> showAllianceInfo((Integer) id),
              id -> openAllianceDetail((Integer) id),
              (id, excluded) -> setAllianceExcluded((Integer) id, (Boolean) excluded)));
        }
      }
    }

    contentHelper.setSections(sections.toArray(new Section[0]));
    contentHelper.reset();
  }

  private void showAllianceInfo(int allianceId) {
    openFragment(ExternalAllianceDetailFragment.newInstance(allianceId));
  }

  /**
   * Passes the id under alliance_id to the relationship fragment, which runs inside a modal
   * activity. Its result returns through handleModalResult.
   */
  private void openAllianceDetail(int allianceId) {
    Bundle bundle = new Bundle();
    bundle.putInt("alliance_id", allianceId);

    if (resultLauncher != null) {
      Intent intent = ModalActivity.IntentBuilder.from(this)
          .withArguments(bundle)
          .build(ChangeAllianceRelationshipFragment.class);

      resultLauncher.launch(intent);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Registering on each view creation pairs with the unregister call in onDestroyView.
    resultLauncher = registerResultLauncher();
    return super.onCreateView(inflater, container, savedInstanceState);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();

    if (resultLauncher != null) {
      resultLauncher.unregister();
    }
  }

  /**
   * Publishes hidden ids before super.onStop, so the current hidden set is handed on whenever the
   * screen stops.
   */
  @Override
  public void onStop() {
    if (presenter != null) {
      presenter.reportHiddenAlliances();
    }

    super.onStop();
  }

  private ActivityResultLauncher<Intent> registerResultLauncher() {
    return registerForActivityResult(
        new ActivityResultContracts.StartActivityForResult(),
        this::handleModalResult);
  }

  /**
   * Does nothing while the session is disconnected. The excluded set is reread from the arguments
   * each time, so a reload after a modal result re-initializes the presenter with the same
   * exclusions.
   */
  @Override
  protected void onLoadData() {
    if (FragmentUtils.isSessionConnected(session)) {
      final Bundle args = getArguments();
      if (args != null && args.containsKey("excluded_alliances")) {
        excludedAlliances = (Set) args.getSerializable("excluded_alliances");
      }

      if (presenter != null) {
        Player2 player = session.session.getPlayer();
        DefaultValues config = GameSession2.getInstance().getDefaultValues();

        presenter.initialize(player, config, excludedAlliances);
      }
    }
  }
}
