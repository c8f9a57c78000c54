/*
 * Builds the alliance strategy list section with rows for tournament, alliance banner, castle
 * reservations, defense requests and diplomacy. The first two rows appear only when their features
 * are on in the session default values. The constructor takes the first active tournament from the
 * database and fixes the row order in cellTypes, which binding, item lookup and clicks then index
 * by position. Each enum constant binds its own row, and the tournament, banner and castle rows
 * fill in only while the session is connected. A click runs the action mapped to the row's type,
 * and that map must hold as many entries as there are rows.
 */
package com.dorrefen.bk.ui.game.alliance.sections;

import android.content.Context;

import app.dranonix.DranoNixHelper;
import app.callback2.Action;
import app.errors.DateFormatter;
import time.DurationFormatter;
import app.section.Section;
import app.support.DrawableIds;
import app.support.StringIds;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.ext.exceptions.DumbDeveloperException;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.alliance.OwnAlliance;
import com.dorrefen.bk.model.server.BkActiveTournament;
import com.dorrefen.bk.model.server.DefaultValues;
import com.dorrefen.bk.ui.viewholder.cells.BaseCell;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;
import com.dorrefen.common.model.BkDeviceDate;

import game.text.StringUtils;
import game.text.TextFormats;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Containing strategic options inside of alliance: tournaments, alliance banner, castle
 * reservations of players, defense requests and diplomacy.
 */
public final class AllianceStrategySection extends Section {
  /**
   * Row order is fixed once in the constructor and never changes afterwards, so a position always
   * maps to the same row type for the life of the section.
   */
  private final List<AllianceStrategyCellType> cellTypes = new LinkedList<>();
  private final Session session;
  private final OwnAlliance alliance;
  private final DranoNixHelper.DranoNixInfo banner;
  private final int diplomacyCount;
  private final ResourceManager resources = ResourceManager.getInstance();
  /**
   * Stays null when the database has no active tournaments; both getItem and the tournament row
   * treat null as no active tournament.
   */
  private BkActiveTournament activeTournament = null;
  private final Action castleAction;
  private final Action tournamentAction;

  public AllianceStrategySection(Session session,
      OwnAlliance alliance, DranoNixHelper.DranoNixInfo banner,
      Map<AllianceStrategyCellType, Action> map, int diplomacyCount,
      Action castleAction,
      Action tournamentAction) {
    this.session = session;
    this.alliance = alliance;
    this.banner = banner;
    this.diplomacyCount = diplomacyCount;
    // Read once at construction, so tournaments that start or end later are only seen by a newly
    // built section.
    List<BkActiveTournament> tournaments = session.getDatabase().getActiveTournaments();
    if (!tournaments.isEmpty()) {
      activeTournament = tournaments.get(0);
    }
    this.castleAction = castleAction;
    this.tournamentAction = tournamentAction;
    addCellTypes();
    // The map is not stored; the lambda keeps it and passes it to runAction on each click.
    setSelectionListener(position -> runAction(map, position));
  }

  public enum AllianceStrategyCellType {
    CELL_TOURNAMENT {
      @Override
      void bind(
          ICell cell,
          int position,
          Context context,
          AllianceStrategySection allianceStrategySection) {
        if (allianceStrategySection.session.isConnected()) {
          // The player may join tournaments only once the join date plus the participation delay
          // has passed. For example, joining at noon with 86400 seconds means the restriction
          // holds until noon the next day.
          Date joinedAllianceAtDate =
              allianceStrategySection.session.getPlayer().getAllianceJoinDate();
          BkDeviceDate addTime = null;
          if (joinedAllianceAtDate != null) {
            addTime =
                BkDeviceDate.fromMillis(
                    joinedAllianceAtDate.getTime()
                        + TimeUnit.SECONDS.toMillis(
                            GameSession2.getInstance()
                                .getDefaultValues()
                                .allianceTournamentParticipationSeconds));
          }
          boolean isTournamentRestricted =
              addTime != null && addTime.after(BkDeviceDate.now());
          // With no join date, addTime stays null and the row is never restricted.
          MainCell mainCell = (MainCell) cell;
          if (isTournamentRestricted) {
            mainCell.setTitle(allianceStrategySection.resources.getFormattedStringFromContext(context,
                StringIds.title_with_warning,
                allianceStrategySection.resources.getStringFromContext(context, StringIds.alliance_tournament),
                "\u26a0")
            );
          } else {
            mainCell.setTitleRes(context, StringIds.alliance_tournament);
          }
          mainCell.setImageRes(DrawableIds.ic_tournament);
          mainCell.setDefaultButton(allianceStrategySection.tournamentAction);
          // A tournament counts as running only when it has an end date and that date is still
          // ahead.
          boolean isTournamentActive =
              allianceStrategySection.activeTournament != null
                  && allianceStrategySection.activeTournament.getEndDate() != null
                  && allianceStrategySection.activeTournament.getEndDate().isInFuture();
          String tournamentNotificationText = null;
          // Cases are checked in this order: the participation restriction first, then no
          // tournament (or one with neither a reward nor a running period), and only then the
          // detailed text, which needs a context.
          if (isTournamentRestricted) {
            tournamentNotificationText = allianceStrategySection.resources.getFormattedStringFromContext(context,
                StringIds.tournament_participation_from, addTime.formatRemaining());
            // selectItem is called on this row whenever its subtitle shows a time limit: here the
            // participation countdown, and below the tournament or treasury countdown.
            allianceStrategySection.selectItem(position);
          } else if (allianceStrategySection.activeTournament == null
              || !(allianceStrategySection.activeTournament.getRewardAvailable()
                  || isTournamentActive)) {
            tournamentNotificationText =
                allianceStrategySection.resources.getStringFromContext(context, StringIds.no_active_tournament);
          } else if (context != null) {
            CharSequence tournamentNotificationDescription = null;
            long millis = 0;

            // treasury notice
            if (GameSession2.getInstance()
                .getDefaultValues()
                .featureAllianceTreasury
                && allianceStrategySection.activeTournament.getRewardAvailable()
                && allianceStrategySection.activeTournament.getNextEventStartDate()
                    != null) {
              tournamentNotificationDescription =
                  allianceStrategySection.resources.getStringFromContext(context,
                      StringIds.alliance_treasury_notice);
              millis =
                  allianceStrategySection.activeTournament
                      .getNextEventStartDate()
                      .remainingMillis();
            }
            // or the running tournament
            else if (isTournamentActive) {
              tournamentNotificationDescription =
                  allianceStrategySection.session.getTextProvider()
                      .getTranslation(context,
                          allianceStrategySection.activeTournament
                              .getTitleLocKey());
              millis =
                  allianceStrategySection.activeTournament.getEndDate().remainingMillis();
            }
            // Remaining time is appended only while it is positive. For example, 90 minutes left
            // yields the description plus the formatted duration, while zero or less shows the
            // description alone.
            if (tournamentNotificationDescription != null && millis > 0) {
              tournamentNotificationText =
                  allianceStrategySection.resources.getFormattedStringFromContext(context,
                      StringIds.description_with_remaining_time,
                      tournamentNotificationDescription, DurationFormatter.format(millis));
              allianceStrategySection.selectItem(position);
            } else if (tournamentNotificationDescription != null) {
              tournamentNotificationText = tournamentNotificationDescription.toString();
            }
          }

          // When no text was chosen, e.g. a null context with an available tournament, the
          // subtitle is left as it was.
          if (tournamentNotificationText != null) {
            mainCell.setSubtitle(tournamentNotificationText);
          }
        }
      }
    },
    CELL_ALLIANCE_BANNER {
      @Override
      void bind(
          ICell cell,
          int position,
          Context context,
          AllianceStrategySection allianceStrategySection) {
        if (allianceStrategySection.session.isConnected()) {
          MainCell mainCell = (MainCell) cell;
          mainCell.setTitleRes(context, StringIds.alliance_banner);
          mainCell.setImageRes(DrawableIds.ic_alliance_banner);
          if (allianceStrategySection.banner != null) {
            // An active banner wins over its cooldown, because the cooldown is checked only when
            // the banner is not active. With neither, or with a null context, no subtitle is set.
            boolean isDranoNixActive =
                allianceStrategySection.banner.getExpirationDate() != null
                    && allianceStrategySection.banner.getExpirationDate().isInFuture();
            boolean hasCoolDownTime =
                !isDranoNixActive
                    && allianceStrategySection.banner.getCoolDownDate() != null
                    && allianceStrategySection.banner.getCoolDownDate().isInFuture();

            String result = null;
            if (isDranoNixActive && context != null) {
              result =
                  DateFormatter.formatDate(context,
                      allianceStrategySection.banner.getExpirationDate());
              mainCell.setSubtitle(ResourceManager.getInstance().getFormattedStringFromContext(context,
                  StringIds.alliance_banner_active_until, result));
              allianceStrategySection.selectItem(position);
            } else if (hasCoolDownTime && context != null) {
              result =
                  DateFormatter.formatDate(context,
                      allianceStrategySection.banner.getCoolDownDate());
              mainCell.setSubtitle(ResourceManager.getInstance().getFormattedStringFromContext(context,
                  StringIds.alliance_banner_cooldown_until, result));
              allianceStrategySection.selectItem(position);
            }
          }
        }
      }
    },
    CELL_CASTLE_RESERVATIONS {
      @Override
      void bind(
          ICell cell,
          int position,
          Context context,
          AllianceStrategySection allianceStrategySection) {
        if (allianceStrategySection.session.isConnected()) {
          MainCell mainCell = (MainCell) cell;
          List chosenCastlesList =
              allianceStrategySection.session.getPlayer()
                  .getOwnedHabitats(allianceStrategySection.session.getDatabase());
          List allCastlesList =
              allianceStrategySection.session.getPlayer()
                  .getSharedHabitats(allianceStrategySection.session.getDatabase());
          // Shows owned habitats against shared habitats as a range, e.g. 3 owned out of 5 shared
          // gives the counts 3 and 5.
          String castlesPath =
              TextFormats.formatRangePlain(chosenCastlesList.size(), allCastlesList.size());
          mainCell.setTitle(allianceStrategySection.resources.getStringFromContext(context,
              StringIds.castle_reservations));
          mainCell.setSubtitle(castlesPath);
          mainCell.setImageRes(DrawableIds.ic_castle_reservations);
          mainCell.setDefaultButton(allianceStrategySection.castleAction);
        }
      }
    },
    CELL_DEFENSE_REQUESTS {
      @Override
      void bind(
          ICell cell,
          int position,
          Context context,
          AllianceStrategySection allianceStrategySection) {
        MainCell mainCell = (MainCell) cell;
        mainCell.setTitle(allianceStrategySection.resources.getStringFromContext(context,
            StringIds.defense_requests));
        String[] clashWelveRaKeys = allianceStrategySection.alliance.getClashWelveRaKeys();
        int welveRaKeysLength = 0;
        // A null key array counts as zero, which shows the none text instead of a count.
        if (clashWelveRaKeys != null) {
          welveRaKeysLength = clashWelveRaKeys.length;
        }
        mainCell.setSubtitle(welveRaKeysLength > 0
            ? allianceStrategySection.resources.getFormattedStringFromContext(context,
                StringIds.count_format, welveRaKeysLength)
            : allianceStrategySection.resources.getStringFromContext(context, StringIds.none));
        mainCell.setImageRes(DrawableIds.ic_defense_requests);
      }
    },
    CELL_DIPLOMACY {
      @Override
      void bind(
          ICell cell,
          int position,
          Context context,
          AllianceStrategySection allianceStrategySection) {
        MainCell mainCell = (MainCell) cell;
        mainCell.setTitle(allianceStrategySection.resources.getStringFromContext(context,
            StringIds.diplomacy));
        // The diplomacy count is shown as given, including zero, unlike defense requests, which
        // switch to the none text.
        mainCell.setSubtitle(allianceStrategySection.resources.getFormattedStringFromContext(context,
            StringIds.count_format, allianceStrategySection.diplomacyCount));
        mainCell.setImageRes(DrawableIds.ic_diplomacy);
      }
    };


    abstract void bind(
        ICell cell,
        int position,
        Context context,
        AllianceStrategySection allianceStrategySection);
  }

  /**
   * Order is tournament, banner, castle reservations, defense requests, diplomacy, giving three to
   * five rows depending on the two feature flags.
   */
  private void addCellTypes() {
    DefaultValues defaultValues = GameSession2.getInstance().getDefaultValues();
    if (defaultValues.featureAllianceTournaments) {
      cellTypes.add(AllianceStrategyCellType.CELL_TOURNAMENT);
    }
    if (defaultValues.featureDranoNix) {
      cellTypes.add(AllianceStrategyCellType.CELL_ALLIANCE_BANNER);
    }

    cellTypes.add(AllianceStrategyCellType.CELL_CASTLE_RESERVATIONS);
    cellTypes.add(AllianceStrategyCellType.CELL_DEFENSE_REQUESTS);
    cellTypes.add(AllianceStrategyCellType.CELL_DIPLOMACY);
  }

  private void runAction(Map<AllianceStrategyCellType, Action> actions, int position) {
    // Only the counts are compared. With both features off there are three rows, so the map must
    // hold exactly three entries, and each shown row type needs its own key for the lookup below.
    if (itemCount2() != actions.size()) {
      throw new DumbDeveloperException("List actions size should be the same as size of Cell Type enum!");
    }
    actions.get(cellTypes.get(position)).call();
  }

  @Override
  public void bindCell(ICell cell, int position, Context context) {
    cellTypes.get(position).bind(cell, position, context, this);
    ((BaseCell) cell).setContentVisible(position < itemCount2() - 1, true);
  }

  @Override
  public Object getItem(int position) {
    switch (cellTypes.get(position)) {
      case CELL_TOURNAMENT:
        // The tournament item is the no-active-tournament string id when there is no tournament,
        // and NO_HEADER otherwise.
        return activeTournament == null ? Integer.valueOf(StringIds.no_active_tournament) : Section.NO_HEADER;
      case CELL_ALLIANCE_BANNER:
        return Section.NO_HEADER;
      case CELL_CASTLE_RESERVATIONS:
        // Castle counts are read from the database again on each call rather than cached, so the
        // item follows changes to owned or shared habitats.
        List chosenCastlesList =
            session.getPlayer().getOwnedHabitats(session.getDatabase());
        List allCastlesList =
            session.getPlayer().getSharedHabitats(session.getDatabase());
        return StringUtils.formatPath2(chosenCastlesList.size(), allCastlesList.size());
      case CELL_DEFENSE_REQUESTS:
        return alliance.getClashWelveRaKeys() != null
            ? alliance.getClashWelveRaKeys().length
            : 0;
      case CELL_DIPLOMACY:
        return StringUtils.formatPath2(StringIds.diplomacy, diplomacyCount);
      default:
        throw new DumbDeveloperException("You have to add comparable item for cell position " +
            position);
    }
  }

  @Override
  protected int headerResId() {
    // The section header uses the alliance strategy string id.
    return StringIds.alliance_strategy;
  }

  @Override
  public int itemCount2() {
    return cellTypes.size();
  }

  @Override
  public Class cellClass(int position) {
    return MainCell.class;
  }

  @Override
  public String sectionName() {
    return "AllianceStrategySection";
  }
}
