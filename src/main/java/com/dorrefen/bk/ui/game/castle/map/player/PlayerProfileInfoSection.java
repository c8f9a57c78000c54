/*
 * Builds the player-info part of a player profile list as a Section whose rows are CellType values
 * chosen once in initCells and kept in cellTypes. The constructor works out, from the own player's
 * alliance permissions and alliance lists, whether the viewed player is the own player, a member,
 * an applicant or invited, and which rows and buttons apply. Each CellType's bindCell reads these
 * flags and the passed callbacks when its row is shown. Row taps, the rights icons and the header
 * menu report back through the callbacks, and a highlight toggle is first checked against the
 * configured highlight limit.
 */
package com.dorrefen.bk.ui.game.castle.map.player;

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
import app.ui.base.TextInputBuilder;
import app.ui.base.MenuConfig;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.RankTable;
import com.dorrefen.bk.model.alliance.Alliance;
import com.dorrefen.bk.model.alliance.OwnAlliance;
import com.dorrefen.bk.model.habitat.HabitatMap;
import com.dorrefen.bk.model.server.DefaultValues;
import com.dorrefen.bk.ui.game.castle.map.MenuActions;
import com.dorrefen.bk.ui.viewholder.cells.BaseCell;
import com.dorrefen.bk.ui.viewholder.cells.ButtonsCell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;
import com.dorrefen.bk.util.game.AlliancePermission;
import com.dorrefen.bk.util.game.DiplomacyUtils;
import com.dorrefen.bk.view.BkIconsValuesView;
import com.dorrefen.bk.view.BkValuesView;

import game.text.StringUtils;

import habitat.state.HighlightedHabitats;

import formatting.TextFormatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import ui.cells.ResourceCell;

class PlayerProfileInfoSection extends Section {
  /**
   * Row order of the section, filled only in initCells; the positions passed to bindCell,
   * cellClass, isItemSelectable and the selection listener all index this list.
   */
  private final List cellTypes = new LinkedList<>();

  private final Player player;
  private final ResourceManager resourceResolver = ResourceManager.getInstance();

  /**
   * Both permission flags come from bit checks of the own player's alliance permission value, not
   * the viewed player's.
   */
  private final boolean canDismissPlayer;
  private final boolean canInvitePlayer;
  /**
   * Set when the viewed player's id is found among the own alliance's invited players; BUTTONS
   * then offers to revoke the invitation.
   */
  private final boolean isAllianceOfficer;
  /**
   * Set when the viewed player is among the own alliance's applicants; BUTTONS then offers accept
   * and decline.
   */
  private final boolean hasAllianceRank;
  /**
   * Set when the viewed player is a member of the own player's alliance; it decides between the
   * dismiss button and the invite-side buttons.
   */
  private final boolean isAllianceLeader;
  private final boolean isSelf;
  private final boolean showButtons;
  private final boolean showFooter;

  private final int minNameLength;
  private final int maxNameLength;
  /**
   * Initial text of the name editor; when null, the player's display name is used instead.
   */
  private final String customNote;
  private final int allianceColor;
  private final boolean canEditName;
  /**
   * Every AlliancePermission value in declaration order; PLAYER_RIGHTS draws one icon per entry,
   * in this order.
   */
  private final List permissions = new ArrayList<>();
  private final HighlightedHabitats highlightedHabitats;
  /**
   * Changed by setHighlighted when the highlight handler reports a result, and read by prepareMenu
   * to set the check mark.
   */
  private boolean highlighted;
  private final ArrayList habitats;
  /**
   * Captured in prepareMenu so that later highlight results can update the check mark; null until
   * the menu has been prepared.
   */
  private MenuItem highlightMenuItem;
  /**
   * Written by the name validator on each edit and read when the editor action fires; true when
   * formatting the text gave an empty result.
   */
  private boolean nameEmpty;

  private final Action kickCallback;
  private final Action inviteCallback;
  private final Action removeCallback;
  private final Action commentCallback;
  private final FormattedText highlightHandler;
  private final Action highlightLimitCallback;
  private final ResultCallback menuActionCallback;
  private final Action avatarUrl;
  private final ResultCallback noteCallback;
  private final ResultCallback nameChangeCallback;
  private final Action dismissCallback;
  private final boolean isOwnAlliance;

  PlayerProfileInfoSection(
      Player2 ownPlayer,
      Player player,
      boolean editName,
      boolean isOwnAlliance,
      String customNote,
      int minNameLength,
      int maxNameLength,
      int allianceColor,
      HighlightedHabitats highlightedHabitats,
      ArrayList habitats,
      FormattedText highlightHandler,
      Action highlightLimitCallback,
      ResultCallback menuActionCallback,
      Action avatarUrl,
      ResultCallback noteCallback,
      Action dismissCallback,
      Action inviteCallback,
      Action
          removePlayerCallback,
      Action commentCallback,
      Action kickCallback,
      ResultCallback nameChangeCallback) {
    this.player = player;
    int allianceRights = ownPlayer.getAlliancePermission();
    canDismissPlayer = AlliancePermission.PERMISSION_DISMISS_PLAYER.grants(allianceRights);
    canInvitePlayer = AlliancePermission.PERMISSION_INVITE_PLAYER.grants(allianceRights);
    OwnAlliance ownAlliance = ownPlayer.getAlliance2();
    // The size check short-circuits, so findById is only called on a non-empty invited list; the
    // applicant check below follows the same pattern.
    isAllianceOfficer =
        ownAlliance.getInvitedPlayers().size() > 0
            && ownAlliance.getInvitedPlayers().findById(player.getId()) != null;
    hasAllianceRank =
        ownAlliance.getApplicants().size() > 0
            && ownAlliance.getApplicants().findById(player.getId()) != null;
    isAllianceLeader = ownAlliance.getPlayers().findById(player.getId()) != null;
    isSelf = ownPlayer.getId() == player.getId();

    // A player on vacation gets the FOOTER row with the vacation notice.
    showFooter = player.isOnVacation();

    // Example: the own player may invite but not dismiss, the viewed player is in another alliance
    // and canShowHabitats is true, so the result is true and BUTTONS shows an invite-side button.
    // If the viewed player were a member instead, the result would be false and no button row
    // would be added.
    showButtons =
        !isSelf
            && ownPlayer.canShowHabitats()
            && ((canDismissPlayer && isAllianceLeader)
                || (canInvitePlayer && !isAllianceLeader));

    this.minNameLength = minNameLength;
    this.maxNameLength = maxNameLength;
    this.nameChangeCallback = nameChangeCallback;
    permissions.addAll(Arrays.asList(AlliancePermission.values()));

    // initCells reads player, showButtons and showFooter, so it must stay after their assignments;
    // the fields set below are only read later, when rows are bound.
    initCells();

    this.canEditName = editName;
    this.customNote = customNote;
    this.allianceColor = allianceColor;
    this.highlightedHabitats = highlightedHabitats;
    // The profile counts as highlighted when either the player's alliance or the player itself is
    // highlighted.
    highlighted =
        highlightedHabitats.getHighlightedAllianceIds().contains(player.getAlliance().getId())
            || highlightedHabitats.isHighlighted(player);
    this.habitats = habitats;
    this.highlightHandler = highlightHandler;
    this.highlightLimitCallback = highlightLimitCallback;
    this.menuActionCallback = menuActionCallback;

    this.avatarUrl = avatarUrl;
    this.noteCallback = noteCallback;
    this.dismissCallback = dismissCallback;
    this.inviteCallback = inviteCallback;
    this.removeCallback = removePlayerCallback;
    this.commentCallback = commentCallback;
    this.kickCallback = kickCallback;
    this.isOwnAlliance = isOwnAlliance;
    // A tapped row is reported as its CellType through nameChangeCallback, the same callback the
    // rights icons use.
    setSelectionListener(index -> notifyCellSelected(nameChangeCallback, index));
  }

  /**
   * Example: ranks feature on and a primary rank present, player in an alliance, redesign flag
   * off, statistics web view enabled, buttons shown, not on vacation gives PLAYER_NAME,
   * PLAYER_RANK, ALLIANCE_NAME, PLAYER_RIGHTS, HABITATS, PLAYER_RANKINGS, PLAYER_STATISTICS,
   * BUTTONS. With the redesign flag set, both the rankings and the statistics rows are left out.
   */
  private void initCells() {
    final DefaultValues defaultValues = GameSession2.getInstance().getDefaultValues();
    cellTypes.add(CellType.PLAYER_NAME);
    if (defaultValues.featurePlayerRanks && player.getPrimaryRank() != null) {
      cellTypes.add(CellType.PLAYER_RANK);
    }
    cellTypes.add(CellType.ALLIANCE_NAME);
    if (player.isInAlliance()) cellTypes.add(CellType.PLAYER_RIGHTS);
    cellTypes.add(CellType.HABITATS);
    if (!defaultValues.featurePlayerAllianceProfileRedesign) {
      cellTypes.add(CellType.PLAYER_RANKINGS);
      if (defaultValues.isStatisticsWebViewEnabled()) {
        cellTypes.add(CellType.PLAYER_STATISTICS);
      }
    }
    if (showButtons) cellTypes.add(CellType.BUTTONS);
    if (showFooter) cellTypes.add(CellType.FOOTER);
  }

  @Override
  public Object getItem(final int position) {
    // Every position yields NO_HEADER; what a row shows is decided by its entry in cellTypes.
    return NO_HEADER;
  }

  @Override
  protected int headerResId() {
    return StringIds.player_info;
  }

  @Override
  public int itemCount2() {
    return cellTypes.size();
  }

  @Override
  protected MenuConfig headerCell() {
    // The header carries the player profile menu; prepareMenu is run with the menu and
    // onMenuItemSelected handles the picks.
    return new MenuConfig(
        MenuResources.player_profile, this::onMenuItemSelected, this::prepareMenu);
  }

  @Override
  protected boolean isItemSelectable(int position) {
    // Clickability depends on the row type; PLAYER_NAME and PLAYER_RANK also become unclickable
    // while the name can be edited.
    return ((CellType) cellTypes.get(position)).isClickable(this);
  }

  @Override
  public Class cellClass(int i) {
    return ((CellType) cellTypes.get(i)).getCellClass();
  }

  @Override
  public String sectionName() {
    return "PlayerProfileInfoSection";
  }

  /**
   * The two copy-link items are forwarded as MenuActions; any other item is handled as the
   * highlight toggle. Returning false after the limit callback leaves the highlight unchanged.
   */
  private boolean onMenuItemSelected(MenuItem item) {
    if (item.getItemId() == MenuIds.copy_alliance_link) {
      menuActionCallback.onResult(MenuActions.COPY_ALLIANCE_LINK);
      return true;
    }
    if (item.getItemId() == MenuIds.copy_player_link) {
      menuActionCallback.onResult(MenuActions.COPY_PLAYER_LINK);
      return true;
    }
    // if not highlighted and atHabLimit >= limit => fail
    HabitatMap playerHabitats = player.getHabitats();
    // Example: limit 100, 95 habitat ids highlighted and the player owns 5 that are not all
    // highlighted, so 95 + 5 >= 100 and the limit callback fires. With 3 habitats, 98 < 100 and
    // the toggle goes ahead, as it also does when all of the player's habitats are already
    // highlighted. A null habitat map skips the check.
    if (playerHabitats != null
        && highlightedHabitats.getHighlightedHabitatIds().size() + playerHabitats.size()
            >= GameSession2.getInstance().getDefaultValues().habitatHighlightMaxCount
        && !highlightedHabitats.getHighlightedHabitatIds().containsAll(playerHabitats.getIds())) {
      highlightLimitCallback.call();
      return false;
    }
    // The handler is given the player and a callback; the boolean it reports back is stored by
    // setHighlighted, which also updates the check mark.
    if (highlightHandler != null) {
      highlightHandler.accept(player, (ResultCallback) values -> setHighlighted((boolean) values));
    }
    return true;
  }

  private void prepareMenu(Menu menu) {
    // When the player's whole alliance is highlighted, the single-player highlight item is shown
    // disabled and its click listener is removed.
    boolean highlightAllianceEnabled =
        highlightedHabitats.getHighlightedAllianceIds().contains(player.getAlliance().getId());
    highlightMenuItem = menu.findItem(MenuIds.highlight);
    highlightMenuItem.setChecked(highlighted).setEnabled(!highlightAllianceEnabled);
    if (highlightAllianceEnabled) {
      highlightMenuItem.setOnMenuItemClickListener(null);
    }
    // The alliance link is offered only when isOwnAlliance is set; the player link is always
    // shown.
    menu.findItem(MenuIds.copy_alliance_link).setVisible(isOwnAlliance);
    menu.findItem(MenuIds.copy_player_link).setVisible(true);
  }

  private void setHighlighted(boolean highlighted) {
    this.highlighted = highlighted;
    if (highlightMenuItem != null) {
      highlightMenuItem.setChecked(highlighted);
    }
  }

  @Override
  public void bindCell(
      final com.dorrefen.bk.ui.viewholder.cells.ICell cell, int position, Context context) {
    final BaseCell baseCell = ((BaseCell) cell);
    // Example with five rows: position 4 has no next sibling, so both flags are false. A row
    // directly above BUTTONS gets false then true, a row directly above FOOTER gets true then
    // false, and any other row gets true, true.
    final boolean hasNextSibling = position < cellTypes.size() - 1;
    baseCell.setContentVisible(
        hasNextSibling && cellTypes.get(position + 1) != CellType.BUTTONS,
        !(!hasNextSibling || cellTypes.get(position + 1) == CellType.FOOTER));

    final CellType cellType = ((CellType) cellTypes.get(position));
    cellType.bindCell(cell, context, this, resourceResolver);
  }

  private void notifyCellSelected(ResultCallback callback, int index) {
    // Passes the CellType object at that position, so the callback receives a row type rather than
    // an index.
    callback.onResult(cellTypes.get(index));
  }

  /**
   * Each row type binds its own cell. getCellClass defaults to MainCell, and clickability comes
   * from the constructor flag, which is false for the no-argument constructor used by HABITATS,
   * BUTTONS and FOOTER.
   */
  enum CellType {
    PLAYER_NAME(true) {
      @Override
      protected void bindCell(
          com.dorrefen.bk.ui.viewholder.cells.ICell cell,
          Context context,
          PlayerProfileInfoSection section,
          ResourceManager resourceManager) {
        MainCell c = (MainCell) cell;
        c.setImageRes(DrawableIds.ic_player);
        // The name is editable only on the own profile, when editing is allowed and a note
        // callback exists; otherwise the read-only title, points subtitle and optional
        // profile-action button are shown.
        if (section.isSelf && section.canEditName && section.noteCallback != null) {
          // The length filter and the max length both use maxNameLength; each edit runs formatName
          // as the validator, and Done or Enter goes through onEditorAction.
          c.setEditText(
              new TextInputBuilder()
                  .addFilter(new InputFilter.LengthFilter(section.maxNameLength))
                  .setImeOptions(EditorInfo.IME_ACTION_DONE)
                  .setMaxLength(section.maxNameLength)
                  .setText(
                      section.customNote != null
                          ? section.customNote
                          : section.player.getDisplayName(context))
                  .setValidator(
                      text -> formatName(context, section, text))
                  .setEditorActionListener(
                      (v, keyCode, event) -> onEditorAction(section, v, keyCode, event)),
              true);
        } else {
          c.setTitle(section.player.getDisplayName(context));
          c.setSubtitle(resourceManager.formatNumberWithSeparator(section.player.getPoints()));
          // The profile-action button appears only on the own profile, and only when that action
          // was supplied.
          if (section.isSelf && section.avatarUrl != null) {
            c.setImageButton(
                DrawableIds.ic_profile_action,
                resourceManager.getStringFromContext(context, StringIds.profile_action),
                section.avatarUrl);
          }
        }
      }

      private static CharSequence formatName(
          Context context, PlayerProfileInfoSection section, CharSequence text) {
        // The text is checked against minNameLength using the name_too_short message, and the
        // result is returned as the validator's output.
        String name =
            TextFormatter.format(
                context, text, StringIds.name_too_short, (section.minNameLength));
        // An empty result means the entered name may be submitted.
        section.nameEmpty = TextUtils.isEmpty(name);
        return name;
      }

      private static boolean onEditorAction(
          PlayerProfileInfoSection section, TextView v, int keyCode, KeyEvent event) {
        // keyCode holds the editor action id here, so Done matches IME_ACTION_DONE, while a
        // hardware Enter arrives with a key event and counts only on its down action. Nothing is
        // submitted while nameEmpty is false, and returning false leaves the action to the default
        // handling.
        if (section.nameEmpty
            && ((keyCode == EditorInfo.IME_ACTION_DONE)
                || (event != null
                    && event.getAction() == KeyEvent.ACTION_DOWN
                    && keyCode == KeyEvent.KEYCODE_ENTER))) {
          // Whitespace in the entered text is normalized before it is handed to noteCallback.
          section
              .noteCallback
              .onResult(StringUtils.normalizeWhitespace(v.getText().toString()));
          return true;
        }
        return false;
      }

      @Override
      public boolean isClickable(PlayerProfileInfoSection section) {
        // While the name can be edited, taps on this row are not treated as selections.
        return super.isClickable(section) && !section.canEditName;
      }
    },
    PLAYER_RANK(true) {
      @Override
      protected void bindCell(
          com.dorrefen.bk.ui.viewholder.cells.ICell cell,
          Context context,
          PlayerProfileInfoSection section,
          ResourceManager resourceManager) {
        MainCell c = (MainCell) cell;
        RankTable.Rank rank = section.player.getPrimaryRank();
        int points = section.player.getPoints();
        // initCells only adds this row when a primary rank existed at construction; a null rank
        // here leaves the cell unset.
        if (rank != null) {
          c.setImageRes(rank.getIconRes());
          String rankDisplayName =
              resourceManager.getFormattedStringOrDefault(
                  context,
                  resourceManager.getStringId(rank.getResourceName()),
                  rank.getName(),
                  rank.getRank());
          c.setTitle(rankDisplayName);
          // When pointsNextLevel is -1, no subtitle is set; otherwise the subtitle pairs the
          // player's points with the next level's points, both formatted with separators, for
          // example 1,250 and 2,000.
          if (rank.getPointsNextLevel() != -1) {
            String points2Rank = resourceManager.formatNumberWithSeparator(points);
            String pointsNext =
                resourceManager.formatNumberWithSeparator(rank.getPointsNextLevel());
            c.setSubtitle(
                resourceManager.getFormattedStringFromContext(
                    context, StringIds.rank_points, points2Rank, pointsNext));
          }
        }
      }

      @Override
      public boolean isClickable(PlayerProfileInfoSection section) {
        return super.isClickable(section) && !section.canEditName;
      }
    },
    ALLIANCE_NAME(true) {
      @Override
      protected void bindCell(
          com.dorrefen.bk.ui.viewholder.cells.ICell cell,
          Context context,
          PlayerProfileInfoSection section,
          ResourceManager resourceManager) {
        MainCell c = (MainCell) cell;
        Alliance alliance = section.player.getAlliance();
        c.setImageRes(DrawableIds.ic_alliance);
        // A null alliance name shows the no_alliance text; the alliance points subtitle is set
        // either way.
        c.setTitle(
            alliance.getName() == null
                ? resourceManager.getStringFromContext(context, StringIds.no_alliance)
                : alliance.getName());
        c.setSubtitle(resourceManager.formatNumberWithSeparator(alliance.getPoints()));
        // The right-hand diplomacy marker comes from the allianceColor passed to the constructor.
        c.setRightImage(DiplomacyUtils.getDiplomacyTitleRes(section.allianceColor));
      }
    },
    PLAYER_RIGHTS(true) {
      @Override
      protected Class getCellClass() {
        return ResourceCell.class;
      }

      @Override
      protected void bindCell(
          com.dorrefen.bk.ui.viewholder.cells.ICell cell,
          Context context,
          PlayerProfileInfoSection section,
          ResourceManager resourceManager) {
        final ResourceCell c = ((ResourceCell) cell);
        // One icon view per permission; the granted or denied icon and content description are
        // chosen by testing the viewed player's permission bits.
        final List values = new ArrayList<>(section.permissions.size());
        int rights = section.player.getAlliancePermission();
        // All icons share one action, which reports PLAYER_RIGHTS through nameChangeCallback, just
        // as tapping the row does.
        final Action onClickAction = () -> notifyRightsClicked(section);
        for (AlliancePermission permission : (List<AlliancePermission>) section.permissions) {
          boolean grants = permission.grants(rights);
          values.add(
              new BkIconsValuesView.Builder()
                  .setMargin(permission.getLabelId())
                  .setTooltipResId(permission.getDescriptionId())
                  .setIconResId(
                      grants ? DrawableIds.ic_permission_granted : DrawableIds.ic_permission_denied)
                  .setContentDescriptionResId(
                      grants ? StringIds.permission_granted : StringIds.permission_denied)
                  .setOnClickAction(onClickAction)
                  .build(context));
        }
        c.setPermissionValues((BkValuesView[]) values.toArray(new BkValuesView[0]));
      }

      private void notifyRightsClicked(PlayerProfileInfoSection section) {
        section.nameChangeCallback.onResult(PLAYER_RIGHTS);
      }
    },
    HABITATS {
      @Override
      protected Class getCellClass() {
        return ResourceCell.class;
      }

      @Override
      protected void bindCell(
          com.dorrefen.bk.ui.viewholder.cells.ICell cell,
          Context context,
          PlayerProfileInfoSection section,
          ResourceManager resourceManager) {
        final ResourceCell c = ((ResourceCell) cell);
        // Each habitat value item inflates its own view; the items are the habitats list passed to
        // the constructor.
        final List values = new ArrayList<>(section.habitats.size());
        for (BkValuesView.ValueItem item :
            (ArrayList<BkValuesView.ValueItem>) section.habitats) {
          values.add(item.inflateView(context));
        }
        // When there are no habitat values, no values are set; the cell's reset before the bind
        // (Section.bindHolder) has cleared what it last showed.
        if (!values.isEmpty()) {
          c.setHabitatValues((BkValuesView[]) values.toArray(new BkValuesView[0]));
        }
      }
    },
    PLAYER_RANKINGS(true) {
      @Override
      protected void bindCell(
          com.dorrefen.bk.ui.viewholder.cells.ICell cell,
          Context context,
          PlayerProfileInfoSection section,
          ResourceManager resourceManager) {
        MainCell c = (MainCell) cell;
        c.setTitleRes(context, StringIds.rankings);
        c.setImageRes(DrawableIds.ic_rankings);
      }
    },
    PLAYER_STATISTICS(true) {
      @Override
      protected void bindCell(
          com.dorrefen.bk.ui.viewholder.cells.ICell cell,
          Context context,
          PlayerProfileInfoSection section,
          ResourceManager resourceManager) {
        MainCell c = (MainCell) cell;
        c.setTitleRes(context, StringIds.statistics);
        c.setImageRes(DrawableIds.ic_statistics);
      }
    },
    BUTTONS {
      @Override
      protected Class getCellClass() {
        return ButtonsCell.class;
      }

      @Override
      protected void bindCell(
          com.dorrefen.bk.ui.viewholder.cells.ICell cell,
          Context context,
          PlayerProfileInfoSection section,
          ResourceManager resourceManager) {
        ButtonsCell c = (ButtonsCell) cell;
        // Members get only the dismiss button, and only with dismiss permission and a kick
        // callback. Non-members need invite permission, applicant status is checked before
        // invitation status, and the plain invite button is the fallback.
        if (section.isAllianceLeader) {
          if (section.canDismissPlayer && section.kickCallback != null) {
            c.setButtons(
                new ButtonsCell.ButtonItem(context, StringIds.dismiss_player)
                    .setAction(section.kickCallback));
          }
        } else if (section.canInvitePlayer) {
          if (section.hasAllianceRank
              && section.dismissCallback != null
              && section.inviteCallback != null) {
            // The accept label is wired to dismissCallback and the decline label to
            // inviteCallback, in that order.
            c.setButtons(
                new ButtonsCell.ButtonItem[] {
                  new ButtonsCell.ButtonItem(context, StringIds.accept_applicant)
                      .setAction(section.dismissCallback),
                  new ButtonsCell.ButtonItem(context, StringIds.decline_applicant)
                      .setAction(section.inviteCallback)
                });
          } else if (section.isAllianceOfficer && section.removeCallback != null) {
            c.setButtons(
                new ButtonsCell.ButtonItem(context, StringIds.revoke_invitation)
                    .setAction(section.removeCallback));
          } else if (section.commentCallback != null) {
            c.setButtons(
                new ButtonsCell.ButtonItem(context, StringIds.invite_player)
                    .setAction(section.commentCallback));
          }
        }
      }
    },
    FOOTER {
      @Override
      protected void bindCell(
          com.dorrefen.bk.ui.viewholder.cells.ICell cell,
          Context context,
          PlayerProfileInfoSection ignored,
          ResourceManager resourceManager) {
        MainCell c = (MainCell) cell;
        // The section argument goes unused; this row only shows the vacation notice text.
        c.setSubtitleRes(context, StringIds.vacation_notice);
      }
    };

    private final boolean mIsClickable;

    CellType() {
      this.mIsClickable = false;
    }

    CellType(boolean clickable) {
      mIsClickable = clickable;
    }

    protected abstract void bindCell(
        com.dorrefen.bk.ui.viewholder.cells.ICell cell,
        Context context,
        PlayerProfileInfoSection section,
        ResourceManager resourceManager);

    protected Class getCellClass() {
      return MainCell.class;
    }

    /**
     * PLAYER_NAME and PLAYER_RANK override this to also require that the name is not editable.
     */
    public boolean isClickable(PlayerProfileInfoSection section) {
      return mIsClickable;
    }
  }
}
