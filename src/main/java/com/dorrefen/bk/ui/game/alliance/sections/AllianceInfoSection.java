/*
 * Builds an alliance information list section. An ordered list of CellType rows, chosen once at
 * construction from feature flags and the alliance's ranking, decides what each position shows,
 * and the binding, item, cell-class and clickability lookups all index into it. A row tap runs the
 * action mapped to that CellType, and the header menu offers copy link and a highlight toggle.
 * With the disband permission, the editable flag and a name callback, the name row becomes a text
 * field that reports the typed name on Done or Enter.
 */
package com.dorrefen.bk.ui.game.alliance.sections;

import app.callback2.Action;
import app.callback2.FormattedText;
import app.callback2.ResultCallback;

import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import app.section.Section;
import app.support.DrawableIds;
import app.support.MenuIds;
import app.support.MenuResources;
import app.support.StringIds;
import app.ui.base.MenuConfig;
import app.ui.base.TextInputBuilder;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.ext.exceptions.DumbDeveloperException;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.RankTable;
import com.dorrefen.bk.model.alliance.Alliance;
import com.dorrefen.bk.model.server.DefaultValues;
import com.dorrefen.bk.ui.viewholder.cells.BaseCell;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;
import com.dorrefen.bk.util.game.AlliancePermission;
import com.dorrefen.bk.util.game.DiplomacyUtils;
import com.dorrefen.bk.view.BkValuesView;

import habitat.state.HighlightedHabitats;

import input.TextLimiter;

import game.text.StringUtils;
import game.text.TextFormats;

import ui.cells.ResourceCell;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class AllianceInfoSection extends Section {

  /**
   * Row order for this section; every position-based override reads it. buildCellTypes puts at
   * most six entries in it, so a positional get on this linked list stays short.
   */
  private final List<CellType> cellTypes = new LinkedList<>();
  private final Alliance alliance;
  private final Player2 player;
  private final ArrayList<BkValuesView.ValueItem> habitats;
  private final ResourceManager formatter = ResourceManager.getInstance();
  /**
   * Highlight list that the alliance is checked against for the menu toggle; when it is null, the
   * toggle is shown unchecked.
   */
  private final HighlightedHabitats role;
  private final boolean editable;
  private final Action editAction;
  /**
   * Receives the whitespace-normalized new name; when it is null, the name row is never an edit
   * field and its tap action can run.
   */
  private final ResultCallback nameAction;
  /**
   * Handles every header menu item other than copy link; when it is null, those items are reported
   * as not handled.
   */
  private final FormattedText menuHandler;
  private final Action copyLinkAction;
  /**
   * Derived once from the player's alliance permission; it gates name editing, the edit button and
   * what the name row's item returns.
   */
  private final boolean canDisband;
  private final int minNameLength;
  private final int maxNameLength;
  // set when the length check of the typed name returned no message
  private boolean nameEmpty;
  /**
   * Highlight menu item captured by setupMenu. It stays null until the menu is set up, or if the
   * menu lacks that item, so both places that use it check for null.
   */
  private MenuItem toggleMenuItem;

  /**
   * minNameLength and maxNameLength only apply while the name cell is editable.
   */
  public AllianceInfoSection(
    Player2 player,
    Alliance alliance,
    ArrayList<BkValuesView.ValueItem> habitats,
    int minNameLength,
    int maxNameLength,
    boolean editable,
    HighlightedHabitats role,
    FormattedText menuHandler,
    Action editAction,
    ResultCallback nameAction,
    Map<AllianceInfoSection.CellType, Action> actions) {
    this.alliance = alliance;
    this.player = player;
    this.habitats = habitats;
    this.role = role;
    this.editable = editable;
    this.editAction = editAction;
    this.nameAction = nameAction;
    // The copy-link action is read from the same map that drives row taps, under a key that is
    // never a row.
    this.copyLinkAction = actions.get(CellType.COPY_ALLIANCE_LINK);
    this.menuHandler = menuHandler;
    this.canDisband = AlliancePermission.PERMISSION_DISBAND_ALLIANCE.grants(player.getAlliancePermission());
    this.minNameLength = minNameLength;
    this.maxNameLength = maxNameLength;
    // The rows must exist before the selection listener below can fire, because runCellAction
    // turns the selected index into a CellType through cellTypes.
    buildCellTypes();

    setSelectionListener(selectedIndex -> runCellAction(actions, selectedIndex));
  }

  /**
   * Rebuilds the rows in a fixed order, with NAME first and MEMBERS and HABITATS last. With
   * alliance ranks on and a ranking present, the redesign off and the statistics web view on, the
   * rows are NAME, ALLIANCE_RANK, RANKINGS, STATISTICS, MEMBERS and HABITATS. With the redesign on
   * and no ranking, they shrink to NAME, MEMBERS and HABITATS.
   */
  private void buildCellTypes() {
    DefaultValues c = GameSession2.getInstance().getDefaultValues();
    // Clearing first keeps a repeated call from appending duplicate rows.
    cellTypes.clear();
    cellTypes.add(CellType.NAME);
    if (c.featureAllianceRanks && alliance.getPointsRanking() != null) {
      cellTypes.add(CellType.ALLIANCE_RANK);
    }
    // STATISTICS is considered only when RANKINGS is added, so the redesign flag removes both.
    if (!c.featurePlayerAllianceProfileRedesign) {
      cellTypes.add(CellType.RANKINGS);
      if (c.isStatisticsWebViewEnabled()) {
        cellTypes.add(CellType.STATISTICS);
      }
    }
    cellTypes.add(CellType.MEMBERS);
    cellTypes.add(CellType.HABITATS);
  }

  /**
   * Copy link is checked first. Any other item goes to menuHandler along with updateMenuItem as an
   * Action and the alliance. False is returned only when the item is not copy link and there is no
   * handler.
   */
  private boolean onMenuItemSelected(MenuItem item) {
    if (item.getItemId() == MenuIds.copy_link) {
      copyLinkAction.call();
      return true;
    } else if (menuHandler != null) {
      menuHandler.accept((Action) this::updateMenuItem, alliance);
      return true;
    } else {
      return false;
    }
  }

  /**
   * Makes copy link visible and captures the highlight item, whose checked state mirrors whether
   * the alliance is in role; updateMenuItem repeats the same check.
   */
  private void setupMenu(Menu menu) {
    menu.findItem(MenuIds.copy_link).setVisible(true);
    toggleMenuItem = menu.findItem(MenuIds.highlight);
    if (toggleMenuItem != null) {
      toggleMenuItem.setTitle(StringIds.highlight);
      toggleMenuItem.setChecked(role != null && alliance.isInList(role));
    }
  }

  /**
   * Looks up the tapped row and its mapped action; a row with no entry in the map does nothing.
   * The name row's action is skipped while that row is an edit field, using the same three
   * conditions NAME.bindCell uses to choose the field.
   */
  private void runCellAction(Map<AllianceInfoSection.CellType, Action> actions, int selectedIndex) {
    CellType cellType = cellTypes.get(selectedIndex);
    Action action = actions.get(cellType);
    boolean nameEditable = editable && canDisband && nameAction != null;
    if (action != null && (cellType != CellType.NAME || !nameEditable)) {
      action.call();
    }
  }

  private void updateMenuItem() {
    if (toggleMenuItem != null) {
      toggleMenuItem.setChecked(role != null && alliance.isInList(role));
    }
  }

  /**
   * Delegates drawing to the row's CellType. For BaseCell rows it then passes true to
   * setContentVisible for every position except the last; with six rows, positions 0 to 4 get true
   * and position 5 gets false.
   */
  @Override
  public void bindCell(ICell cell, int position, Context context) {
    cellTypes.get(position).bindCell(cell, context, this, formatter);
    if (cell instanceof BaseCell) {
      BaseCell baseCell = (BaseCell) cell;
      baseCell.setContentVisible(position < itemCount2() - 1, true);
    }
  }

  /**
   * Returns a per-row value, and the NAME row yields NO_HEADER without the disband permission.
   * buildCellTypes never adds the two copy-link types, so the default branch is reached only by a
   * row type added there without a case here.
   */
  @Override
  public Object getItem(int position) {
    switch (cellTypes.get(position)) {
      case MEMBERS:
        return StringUtils.formatPath2(alliance.getName(), alliance.getMemberCount());
      case HABITATS:
        return habitats;
      case ALLIANCE_RANK:
        return alliance.getPoints();
      case NAME:
        return canDisband ? StringUtils.formatPath2(editable, alliance.getName()) : NO_HEADER;
      case RANKINGS:
        return StringIds.rankings;
      case STATISTICS:
        return StringIds.statistics;
      default:
        throw new DumbDeveloperException("You have to add comparable item for cell position " + position);
    }
  }

  @Override
  protected int headerResId() {
    return StringIds.alliance_info;
  }

  @Override
  public int itemCount2() {
    return cellTypes.size();
  }

  @Override
  public Class cellClass(int position) {
    return cellTypes.get(position).getCellClass();
  }

  @Override
  public String sectionName() {
    return "AllianceInfoSection";
  }

  @Override
  protected MenuConfig headerCell() {
    return new MenuConfig(
      MenuResources.alliance_info,
      this::onMenuItemSelected,
      this::setupMenu
    );
  }

  /**
   * The row's CellType decides clickability; NAME overrides it to be off while the section is
   * editable.
   */
  @Override
  protected boolean isItemSelectable(int position) {
    return cellTypes.get(position).isClickable(this);
  }

  /**
   * Row kinds, each supplying its binding, its cell class (MainCell unless overridden) and whether
   * it can be tapped. The boolean constructor sets the default clickability, and the no-argument
   * constructor makes a row not clickable.
   */
  public enum CellType {
    NAME(true) {
      @Override
      protected void bindCell(ICell cell, Context context, AllianceInfoSection section, ResourceManager r) {
        String name = section.alliance.getName();
        MainCell mainCell = ((MainCell) cell);
        mainCell.setImageRes(DrawableIds.alliance);

        // These are the same three conditions as the tap guard in runCellAction. Only then is the
        // name shown as a text field, capped at maxNameLength by both the filter and the max
        // length, with Done as its keyboard action.
        if (section.editable && section.canDisband && section.nameAction != null) {
          mainCell.setEditText(
            new TextInputBuilder()
              .addFilter(new InputFilter.LengthFilter(section.maxNameLength))
              .setImeOptions(EditorInfo.IME_ACTION_DONE)
              .setMaxLength(section.maxNameLength)
              .setText(name)
              .setValidator(text -> formatName(context, section, text))
              .setEditorActionListener((v, actionId, event) -> onEditorAction(section, v, actionId, event)),
            true);
        } else {
          // Read-only name: a null name shows as empty, and the subtitle pairs current points with
          // average points, both formatted with digit separators.
          mainCell.setTitle(name == null ? "" : name);
          CharSequence currentPoints = r.formatNumberWithSeparator(section.alliance.getPoints());
          CharSequence averagePoints = r.formatNumberWithSeparator(section.alliance.getPointsAverage());
          mainCell.setSubtitle(TextFormats.formatStringPairAlt(currentPoints.toString(), averagePoints.toString()));

          // Players with the disband permission and an edit action get an edit button. Everyone
          // else sees the diplomacy status icon for this alliance, taken from the viewing player's
          // own alliance.
          if (section.canDisband && section.editAction != null) {
            String contentDescription = r.getStringFromContext(context, StringIds.edit);
            mainCell.setImageButton(DrawableIds.edit, contentDescription, section.editAction);
          } else {
            mainCell.setRightImage(DiplomacyUtils.getDiplomacyTitleRes(section.player.getAlliance2().getDiplomacy().statusFor(section.alliance.getId())));
          }
        }
      }

      // Validator for the name field: it returns TextLimiter's result for the minimum length and
      // records whether that result was empty. Without a context no check runs, the result stays
      // empty and nameEmpty becomes true.
      private CharSequence formatName(Context context, final AllianceInfoSection section, CharSequence name) {
        CharSequence limited = "";
        if (context != null) {
          limited = TextLimiter.limit(context, name, StringIds.name_min_length, section.minNameLength);
        }
        section.nameEmpty = TextUtils.isEmpty(limited);
        return limited;
      }

      // Submits on the Done action or on an Enter key-down, but only while the last validation
      // left nameEmpty set; otherwise the event is reported as not handled.
      private boolean onEditorAction(AllianceInfoSection section, TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        if (section.nameEmpty && (actionId == EditorInfo.IME_ACTION_DONE
          || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
          // Whitespace in the typed text is normalized before it reaches nameAction.
          String newName = StringUtils.normalizeWhitespace(v.getText().toString());
          section.nameAction.onResult(newName);
          handled = true;
        }
        return handled;
      }

      @Override
      protected boolean isClickable(AllianceInfoSection section) {
        // Depends on editable alone, not on the permission or callback that decide whether the
        // edit field is shown.
        return super.isClickable(section) && !section.editable;
      }
    },
    /**
     * Added only when the alliance has a ranking, yet bindCell still checks for null and leaves
     * the cell untouched in that case.
     */
    ALLIANCE_RANK(true) {
      @Override
      protected void bindCell(ICell cell, Context context, AllianceInfoSection section, ResourceManager r) {
        MainCell mainCell = (MainCell) cell;
        RankTable.Rank currentRank = section.alliance.getPointsRanking();
        if (currentRank != null) {
          mainCell.setImageRes(currentRank.getIconRes());
          mainCell.setTitle(
            r.getFormattedStringOrDefault(context, r.getStringId(currentRank.getResourceName()), currentRank.getName(), currentRank.getRank()));
          // A next-level threshold of -1 leaves out the progress subtitle; otherwise the subtitle
          // shows current points against that threshold.
          if (currentRank.getPointsNextLevel() != -1) {
            String rankProgress = r.getFormattedStringFromContext(context, StringIds.rank_progress,
              r.formatNumberWithSeparator(section.alliance.getPoints()),
              r.formatNumberWithSeparator(currentRank.getPointsNextLevel()));
            mainCell.setSubtitle(rankProgress);
          }
        }
      }
    },
    RANKINGS(true) {
      @Override
      protected void bindCell(ICell cell, Context context, AllianceInfoSection section, ResourceManager r) {
        MainCell mainCell = (MainCell) cell;
        mainCell.setImageRes(DrawableIds.rankings);
        mainCell.setTitleRes(context, StringIds.rankings);
      }
    },
    STATISTICS(true) {
      @Override
      protected void bindCell(ICell cell, Context context, AllianceInfoSection section, ResourceManager r) {
        MainCell mainCell = (MainCell) cell;
        mainCell.setImageRes(DrawableIds.statistics);
        mainCell.setTitleRes(context, StringIds.statistics);
      }
    },
    MEMBERS(true) {
      @Override
      protected void bindCell(ICell cell, Context context, AllianceInfoSection section, ResourceManager r) {
        MainCell mainCell = (MainCell) cell;
        mainCell.setImageRes(DrawableIds.members);
        mainCell.setTitleRes(context, StringIds.members);
        mainCell.setSubtitle(r.formatNumberWithSeparator(section.alliance.getMemberCount()));
      }
    },
    /**
     * Built with the no-argument constructor, so this row is never clickable; it renders the
     * habitat value items into a ResourceCell.
     */
    HABITATS {
      @Override
      protected void bindCell(ICell cell, Context context, AllianceInfoSection section, ResourceManager r) {
        ResourceCell resourcesCell = (ResourceCell) cell;
        ArrayList<BkValuesView> valueViews = new ArrayList<>(section.habitats.size());
        // Without a context nothing is inflated; with no context or an empty habitat list,
        // setValues is not called.
        if (context != null) {
          for (BkValuesView.ValueItem valueItem : section.habitats) {
            valueViews.add(valueItem.inflateView(context));
          }
        }
        if (!valueViews.isEmpty()) {
          resourcesCell.setValues(valueViews.toArray(new BkValuesView[0]));
        }
      }

      @Override
      protected Class getCellClass() {
        return ResourceCell.class;
      }
    },
    /**
     * Not a row, since buildCellTypes never adds it; it is the map key under which the constructor
     * finds the copy-link action.
     */
    COPY_ALLIANCE_LINK() {
      @Override
      protected void bindCell(ICell cell, Context context, AllianceInfoSection section, ResourceManager r) {}
    },
    COPY_PLAYER_LINK() {
      @Override
      protected void bindCell(ICell cell, Context context, AllianceInfoSection section, ResourceManager r) {}
    };

    /**
     * Default clickability; NAME adds the editable check on top of it.
     */
    private final boolean mIsClickable;

    CellType(boolean isClickable) {
      mIsClickable = isClickable;
    }

    CellType() {
      mIsClickable = false;
    }

    /**
     * Rows that bind content cast the cell to the class that getCellClass returns for them, so the
     * two must agree.
     */
    protected abstract void bindCell(ICell cell, Context context, AllianceInfoSection section, ResourceManager r);

    protected Class getCellClass() {
      return MainCell.class;
    }

    protected boolean isClickable(AllianceInfoSection section) {
      return mIsClickable;
    }
  }
}
