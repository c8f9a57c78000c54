/*
 * Lists the mass actions open to the player and opens the matching screen when one is picked.
 * onLoadData passes the session defaults and the player to the presenter. The presenter sorts and
 * filters the list and hands it back through showMassActions, and the section then reports clicks
 * to openMassAction. The options menu changes the sorting or its direction through the presenter
 * and checks the item of the current sorting.
 */
package app.massaction;

import com.dorrefen.bk.model.GameSession2;
import android.view.Menu;
import android.view.MenuItem;

import app.ui.base.BaseFragment;
import app.ui.base.FragmentUtils;
import app.ui.base.MenuConfig;

import com.dorrefen.bk.ui.ModalActivity;
import com.dorrefen.bk.ui.game.castle.massaction.actions.MassAction;
import com.dorrefen.bk.ui.game.castle.massaction.callforhelp.CallForHelpMassActionFragment;
import missions.ui.MissionsMassActionFragment;
import com.dorrefen.bk.ui.game.castle.massaction.recall.RecallUnitsMassActionFragment;

import app.zenbelor.MerchantMassActionFragment;
import app.exchange.ExchangeResourcesMassActionFragment;
import pellanex.PellaNexMassActionFragment;
import app.support.StringKeys;
import research.ResearchMassActionFragment;
import buff.BuffMassActionFragment;
import app.upgrade2.UpgradeBuildingMassActionFragment;
import recruit.RecruitUnitsMassActionFragment;
import app.disband.DisbandUnitsMassActionFragment;

import app.support.MenuIds;
import app.support.MenuResources;
import app.support.StringIds;

import java.util.List;

import massaction.MassAutomaticConquestPointTradingAction;
import massaction.MassBuffAction;
import massaction.MassBuildingUpgradeAction;
import massaction.MassCallBackAction;
import massaction.MassDisbandUnitsAction;
import massaction.MassKnowledgeResearchAction;
import massaction.MassMarketAction;
import massaction.MassMarketAction2;
import massaction.MassMissionAction;
import massaction.MassRecruitmentAction;
import massaction.MassRestockAction;
import massaction.ConditionalMassAction;

public class MassActionListFragment
    extends BaseFragment<MassActionListPresenter, MassActionListView>
    implements MassActionListView {
  @Override
  public String getLogTag() {
    return "MassActionListFragment";
  }

  @Override
  protected int getTitleResId() {
    return StringIds.mass_actions;
  }

  @Override
  protected MenuConfig createMenuAction() {
    // The third callback receives the menu and checks the item of the current sorting.
    return new MenuConfig(MenuResources.mass_action_list, this::onListMenuItemSelected,
        v -> updateSortingChecks(v));
  }

  private boolean onListMenuItemSelected(MenuItem item) {
    if (presenter != null) {
      // The direction item only flips the order; any other item id goes to selectSorting as a
      // sorting choice.
      if (item.getItemId() == MenuIds.sort_direction) {
        presenter.toggleSortOrder();
      } else {
        presenter.selectSorting(item.getItemId());
      }
      // Returns false without a presenter, leaving the click unhandled.
      return true;
    }
    return false;
  }

  private void updateSortingChecks(Menu menu) {
    if (menu != null) {
      final MassAction.Sorting sorting =
          presenter != null ? presenter.getSorting() : MassAction.Sorting.STANDARD;
      switch (sorting) {
        case STANDARD:
          menu.findItem(MenuIds.sort_standard).setChecked(true);
          break;
        case CASTLE_COUNT:
          menu.findItem(MenuIds.sort_castle_count).setChecked(true);
          break;
        case AVAILABLE:
          menu.findItem(MenuIds.sort_available).setChecked(true);
          break;
        // A sorting that has no menu item leaves every check as it was.
        default:
          break;
      }
    }
  }

  @Override
  protected MassActionListPresenter createPresenter() {
    return new MassActionListPresenterImpl();
  }

  @Override
  protected MassActionListView createView() {
    // The fragment itself is the view the presenter calls back.
    return this;
  }

  @Override
  protected void onLoadData() {
    if (FragmentUtils.isSessionConnected(session) && presenter != null) {
      // Runs only with a connected session and a presenter; the defaults come from the
      // GameSession2 singleton and the player from the session.
      presenter.load(GameSession2.getInstance().getDefaultValues(), session.session.getPlayer());
    }
  }

  @Override
  public void showMassActions(List<MassAction> massActions) {
    // Replaces the old sections, so a refresh does not add to the list.
    contentHelper.setSections(new MassActionListSection(massActions, this::openMassAction));
  }

  private void openMassAction(MassAction massAction) {
    // The first matching branch wins, so if one action class extends another, the earlier check
    // takes it; an action that matches no branch opens nothing.
    if (massAction instanceof MassAutomaticConquestPointTradingAction) {
      startModalActivity(MerchantMassActionFragment.class);
    } else if (massAction instanceof MassMarketAction) {
      startModalActivity(ExchangeResourcesMassActionFragment.class);
    } else if (massAction instanceof MassRestockAction) {
      startModalActivity(PellaNexMassActionFragment.class);
    } else if (massAction instanceof MassMissionAction) {
      startModalActivity(MissionsMassActionFragment.class);
    } else if (massAction instanceof MassKnowledgeResearchAction) {
      startModalActivity(ResearchMassActionFragment.class);
    } else if (massAction instanceof MassBuffAction) {
      startModalActivity(BuffMassActionFragment.class);
    } else if (massAction instanceof MassBuildingUpgradeAction) {
      startModalActivity(UpgradeBuildingMassActionFragment.class);
    } else if (massAction instanceof MassRecruitmentAction) {
      startModalActivity(RecruitUnitsMassActionFragment.class);
    } else if (massAction instanceof MassDisbandUnitsAction) {
      startModalActivity(DisbandUnitsMassActionFragment.class);
    } else if (massAction instanceof MassCallBackAction) {
      startModalActivity(RecallUnitsMassActionFragment.class);
    } else if (massAction instanceof ConditionalMassAction) {
      startModalActivity(CallForHelpMassActionFragment.class);
    } else if (massAction instanceof MassMarketAction2 && getActivity() != null) {
      // Like startModalActivity, this needs both an activity and a session.
      if (session != null) {
        getActivity().startActivity(ModalActivity.IntentBuilder.from(this)
            .withArguments(ExchangeResourcesMassActionFragment.createArguments())
            .build(ExchangeResourcesMassActionFragment.class));
      }
    }
  }

  private void startModalActivity(Class<?> clazz) {
    // Without an attached activity or a session the click does nothing.
    if (getActivity() != null && session != null) {
      getActivity().startActivity(ModalActivity.IntentBuilder.from(this).build(clazz));
    }
  }
}
