package buildingsections;

import android.content.Context;

import app.callback2.Action;
import app.callback2.ResultCallback;
import app.section.Section;
import app.support.GameSession;
import app.support.StringIds;
import navigation.ScreenProvider;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.server.Building;
import com.dorrefen.bk.ui.main.GameActivity;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;

/**
 * The building's action row: its name and level; a tap hands the callback the action
 * showing the building in the castle overview of the game screen. Without a game screen (or a
 * session) the section has no row.
 */
public class BuildingActionSection extends Section {
  private final Building building;
  private final Action action;

  private BuildingActionSection(Building building, GameActivity activity, GameSession session,
                                ResultCallback<Action> onAction) {
    this.building = building;
    this.action = activity != null && session != null ? activity::openCastleOverview : null;
    setSelectionListener(position -> onAction.onResult(action));
  }

  public static BuildingActionSection create(Building building, GameActivity activity,
      GameSession session, ResultCallback<Action> onAction) {
    return new BuildingActionSection(building, activity, session, onAction);
  }

  /** The same for a screen hosted by another activity: its main game screen, if it is one. */
  public static BuildingActionSection createForHost(Building building, ScreenProvider host,
      GameSession session, ResultCallback<Action> onAction) {
    GameActivity activity = host != null && host.getMainController() instanceof GameActivity
        ? (GameActivity) host.getMainController() : null;
    return new BuildingActionSection(building, activity, session, onAction);
  }

  @Override
  public int itemCount2() {
    return action != null ? 1 : 0;
  }

  @Override
  public Object getItem(int position) {
    return building;
  }

  @Override
  public void bindCell(ICell cell, int position, Context context) {
    ((MainCell) cell).setTitle(ResourceManager.getInstance().getFormattedStringFromContext(
        context, StringIds.nameWithLevel, building.getName(context), building.getLevel()));
  }

  @Override
  public Class cellClass(int position) {
    return MainCell.class;
  }

  @Override
  public String sectionName() {
    return "BuildingActionSection";
  }
}
