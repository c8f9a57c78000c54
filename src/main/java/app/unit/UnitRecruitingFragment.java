/*
 * Shows the recruiting screen for one unit: the presenter, started from onLoadData with values
 * read from the fragment arguments, calls the show methods, and each appends a section to cells.
 * statsRow and recruitRow are kept so updateMaxCount and showRecruitCount can update them in place
 * later. The emerald toggle writes its choice back to the presenter and the arguments, a sticky
 * RefreshEvent reloads everything, and during the tutorial a recruit of the requested amount
 * closes the screen. hideProgress either notifies the parent or hands control back to the
 * tutorial, then closes the screen.
 */
package app.unit;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import app.callback2.ResultCallback;
import dialog.DialogArgs;
import events.RefreshEvent;
import events.ShowTutorialEvent;
import app.model.collections.GameModel;
import app.model.collections.ModifierList;
import app.section.Section;
import app.support.DrawableIds;
import app.support.StringIds;
import app.ui.base.BaseMvpFragment;
import app.ui.base.FabContent;
import app.ui.base.FragmentUtils;

import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.server.Unit;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Presenter callbacks append sections to cells. showLoading pushes the current list to the
 * adapter, and hideLoading empties it for the next build.
 */
public class UnitRecruitingFragment extends BaseMvpFragment<UnitRecruitingContract, UnitRecruitingView>
    implements UnitRecruitingView {
  /**
   * Sections gathered for the next showLoading; the order of the presenter's show calls is the
   * display order.
   */
  private final List<Section> cells = new ArrayList<>();
  /**
   * First is the tutorial unit id, second the amount the tutorial asks for.
   */
  private Pair<Integer, Integer> tutorialPair;
  private UnitCostSection statsRow;
  private UnitRecruitingSection recruitRow;

  /**
   * The unit id and emerald flag are kept in the arguments, so the screen can be rebuilt from
   * them; onLoadData reads both back.
   */
  public static UnitRecruitingFragment newInstance(Unit unit, Boolean isEmerald) {
    UnitRecruitingFragment fragment = new UnitRecruitingFragment();
    Bundle bundle = createArgs(unit);
    bundle.putBoolean("IS_EMERALD_PARAM", isEmerald);
    fragment.setArguments(bundle);
    return fragment;
  }

  public static Bundle createArgs(Unit unit) {
    // Capacity 2 covers the unit id here plus the emerald flag added by newInstance.
    Bundle bundle = new Bundle(2);
    bundle.putInt("UNIT_ID_PARAM", unit.getId());

    return bundle;
  }

  /**
   * The arguments are updated as well, so a later onLoadData, such as after a RefreshEvent, starts
   * the presenter with the choice the user made.
   */
  private void setEmerald(Boolean setForEmeralds) {
    if (presenter != null) {
      presenter.updateSelection(setForEmeralds);
    }

    Bundle args = getArguments();
    if (args != null) {
      args.putBoolean("IS_EMERALD_PARAM", setForEmeralds);
    }
  }

  /**
   * Invoked by the recruit FAB; despite its name it asks the presenter to show the recruit dialog.
   */
  private void reloadUnit() {
    if (presenter != null) {
      presenter.showRecruitDialog();
    }
  }

  /**
   * An amount of 0, the default when no tutorialAmount argument exists, never closes the screen;
   * with tutorialAmount 5, only a recruit of exactly 5 does.
   */
  private void onTutorialUnitRecruited(int amount) {
    // closes the screen once the tutorial's requested amount has been recruited
    if (tutorialPair != null && tutorialPair.second > 0 && amount == tutorialPair.second) {
      popBackStackIfAdded();
    }
  }

  private void onRecruitCountSelected(int amount) {
    if (presenter != null) {
      presenter.setRecruitCount(amount);
    }
  }

  /**
   * The parent is notified only when there is no controller or the tutorial is finished; during
   * the tutorial its step (the recruit button) is told that the units are recruited. The screen
   * closes in every case.
   */
  @Override public void hideProgress() {
    if (session == null || session.getTutorial().isFinished()) {
      notifyParent();
    } else {
      EventBus.getDefault().post(new ShowTutorialEvent());
    }
    popBackStackIfAdded();
  }

  @Override protected void onSetupRecyclerView(ViewGroup viewGroup, LayoutInflater layoutInflater) {
    // The FAB is created here and triggers reloadUnit.
    contentHelper.addFab(new FabContent(2,
        this::reloadUnit,
        DrawableIds.recruitFab,
        layoutInflater,
        viewGroup,
        getString(StringIds.recruitFab)));
  }

  @Override public void showRecruitDetails(
      OwnedHabitat habitat, Unit unit, ModifierList modifiers,
      int[] unitLevels, List abilities) {
    // Only during an unfinished tutorial does the recruit row get a callback, so only then can
    // recruiting close the screen.
    if (session != null && !session.getTutorial().isFinished()) {
      cells.add(
          createRecruitRow(
              habitat, unit, modifiers, unitLevels, abilities, (Integer value) -> onTutorialUnitRecruited(value)
          )
      );
    } else {
      cells.add(
          createRecruitRow(habitat, unit, modifiers, unitLevels, abilities, null)
      );
    }
  }

  /**
   * Only the stats row changes; the recruit row keeps its count.
   */
  @Override public void showRecruitCount(int freeLodgings) {
    if (statsRow != null) {
      statsRow.setAmount(freeLodgings);
      contentHelper.updateSection(statsRow);
    }
  }

  /**
   * Section references are dropped with the view so a rebuilt view creates and tracks new
   * sections.
   */
  @Override public void onDestroyView() {
    super.onDestroyView();
    statsRow = null;
    recruitRow = null;
    cells.clear();
  }

  @Override
  protected boolean subscribesToEvents() {
      return true;
  }

  /**
   * Because the event is sticky, it is also delivered on registration; removing it after the
   * reload keeps it from triggering again on the next registration.
   */
  @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
  public void onEventMainThread(@NonNull RefreshEvent traceRouteOriginEvent) {
    onLoadData();
    EventBus.getDefault().removeStickyEvent(traceRouteOriginEvent);
  }

  /**
   * Each row is updated only if it has been built; the same free-lodging count sets the stats
   * amount and the recruit row's count.
   */
  @Override public void updateMaxCount(int freeLodgings, boolean recruitmentPossible) {
    if (statsRow != null) {
      statsRow.setAmount(freeLodgings);
      statsRow.setExtended(recruitmentPossible);
      contentHelper.updateSection(statsRow);
    }
    if (recruitRow != null) {
      recruitRow.setCount(freeLodgings, recruitmentPossible);
      contentHelper.updateSection(recruitRow);
    }
  }

  @Override protected void onLoadData() {
    Bundle args = getArguments();
    // Nothing loads unless the session is connected, a presenter exists and arguments are present.
    if (FragmentUtils.isSessionConnected(session) && presenter != null && args != null) {
      if (args.containsKey("tutorialUnit")) {
        tutorialPair = new Pair<>(
            args.getInt("tutorialUnit"), args.getInt("tutorialAmount", 0)
        );
      }
      GameModel gameModel = GameSession2.getInstance().getGameState();
      // An id unknown to the game model leaves the presenter uninitialised and the screen empty.
      Unit unit = (Unit) gameModel.units.findById(args.getInt("UNIT_ID_PARAM"));
      if (unit != null) {
        // A missing flag means recruiting without emeralds.
        boolean useEmeralds = args.getBoolean("IS_EMERALD_PARAM", false);
        presenter.init(session.session, gameModel, GameSession2.getInstance().getDefaultValues(), unit, useEmeralds);
      }
    }
  }

  private UnitCostSection createStatsCell(
      OwnedHabitat habitat, Unit unit, ModifierList modifiers, List abilities) {
    // Keeps the created section in statsRow so later count updates reach it.
    return statsRow = new UnitCostSection(habitat, unit, modifiers, abilities);
  }

  private UnitRecruitingSection createRecruitRow(
      OwnedHabitat habitat,
      Unit unit,
      ModifierList modifiers,
      int[] unitLevels,
      List abilities,
      ResultCallback<Integer> onRecruit) {
    // Keeps the created section in recruitRow; count changes in it are forwarded to the presenter
    // through onRecruitCountSelected.
    return recruitRow = new UnitRecruitingSection(
        habitat,
        unit,
        value -> onRecruitCountSelected((Integer) value),
        modifiers,
        unitLevels,
        abilities,
        onRecruit
    );
  }

  @Override protected UnitRecruitingContract createPresenter() {
    return new UnitRecruitingPresenter(getSchedulerProvider());
  }

  @Override protected UnitRecruitingView createView() {
    return this;
  }

  @Override public void showCosts(OwnedHabitat ownedHabitat, Unit unit, ModifierList modifiers) {
    // Despite the method name, this adds the header section with icon, name and stats.
    cells.add(new UnitHeaderSection(ownedHabitat, unit, modifiers));
  }

  @Override public void showUpkeep(
      OwnedHabitat habitat, Unit unit, ModifierList modifiers, List abilities) {
    cells.add(createStatsCell(habitat, unit, modifiers, abilities));
  }

  @Override public void showLoading() {
    contentHelper.setSections(cells.toArray(new Section[0]));
  }

  @Override public void hideLoading() {
    cells.clear();
  }

  @Override public void setCanRecruit(boolean show) {
    // Toggles visibility of the item at index 2 in the content helper.
    contentHelper.setVisibleAt(2, show);
  }

  @Override public String getLogTag() {
    return "UnitRecruitingFragment";
  }

  @Override public void showError(Throwable throwable) {
    onFailure(throwable);
  }

  @Override public int getNavigationIndex() {
    return 1;
  }

  @Override public void setStatusText(
      DialogArgs emeraldsDialog, boolean isEmerald, boolean useEmeralds) {

    // Toggling this section goes through setEmerald, updating both the presenter and the stored
    // arguments.
    cells.add(
        new UseEmeraldsSection(
            emeraldsDialog,
            isEmerald,
            useEmeralds,
            value -> setEmerald((Boolean) value)
        )
    );
  }
}
