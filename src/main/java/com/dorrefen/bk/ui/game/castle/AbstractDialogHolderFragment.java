package com.dorrefen.bk.ui.game.castle;

import com.google.common.primitives.Ints;
import com.dorrefen.bk.R;
import app.callback2.Action;
import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.habitat.BuildingUpgrade;
import com.dorrefen.bk.model.habitat.Castle;
import com.dorrefen.bk.model.habitat.MissionGroup;
import com.dorrefen.bk.model.habitat.RunningMission;
import com.dorrefen.bk.model.habitat.Transit;
import com.dorrefen.bk.model.habitat.Transits;
import com.dorrefen.bk.model.habitat.UnitRecruitment;
import com.dorrefen.bk.model.server.Building;
import com.dorrefen.bk.model.server.Knowledge;
import com.dorrefen.bk.model.server.Mission;
import com.dorrefen.bk.model.server.Unit;
import app.ui.base.BaseMvpFragment;
import com.dorrefen.bk.ui.game.castle.upgrade.UpgradePresenter;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Abstract fragment class which implements all dialogs required for castle operations such as
 * canceling missions.
 */
public abstract class AbstractDialogHolderFragment<P extends UpgradePresenter<V>,
    V extends DialogHolderView> extends BaseMvpFragment<P, V> implements DialogHolderView {


  /**
   * Shows the dialog to complete all the building upgrades at once.
   *
   * @param action the action to be performed if the user hits the complete button
   */
  @Override
  public void showCompleteAllBuildingUpgradesDialog(final int playerSum, final int priceSum,
      final String castleName, final Action action) {

    // Gold is passed twice because the format string has a separate placeholder after the price
    // sum and after the player's own sum, for example "10 gold ... you have 25 gold". The castle
    // name is not used in the text.
    final ResourceManager res = ResourceManager.getInstance();
    final String gold = res.getString(R.string.gold);
    final String text = res.getStringWithArgs(R.string
            .do_you_want_to_finish_all_active_building_upgrades_for_x1_d_x2_s_you_have_x3_d_x4_s,
        priceSum, gold, playerSum, gold);

    getCastleListener().showDialog(
        ResourceManager.getInstance()
            .getString(R.string.complete_all_buildings),
        text,
        priceSum,
        action
    );
  }

  /**
   * Shows the dialog to speed up a building upgrade.
   *
   * @param habitat the building habitat which is being speeded up.
   * @param price the price for speeding up the specified building
   * @param playerSum the players current gold coins count
   * @param action the action to be performed if the user hits the complete button.
   */
  @Override
  public void showSpeedUpBuildingDialog(
      final BuildingUpgrade habitat,
      final int playerSum,
      final int price,
      final Action action
  ) {
    // A null alternative makes the WithAlternative variant fall back to the plain payment dialog.
    this.showSpeedUpBuildingDialogWithAlternative(
        habitat,
        playerSum,
        price,
        action,
        null
    );
  }

  /**
   * Shows the dialog to speed up a building upgrade.
   *
   * @param habitat the building habitat which is being speeded up.
   * @param price the price for speeding up the specified building
   * @param playerSum the players current gold coins count
   * @param action the action to be performed if the user hits the complete button.
   * @param alternativeAction an alternative to the default action
   */
  @Override
  public void showSpeedUpBuildingDialogWithAlternative(
      final BuildingUpgrade habitat,
      final int playerSum,
      final int price,
      final Action action,
      final Action alternativeAction
  ) {
    // Argument order follows the format string: name, level, price, gold, player sum, gold.
    // Reordering them puts values in the wrong placeholders.
    final ResourceManager res = ResourceManager.getInstance();
    final String gold = res.getString(R.string.gold);
    final Building building = habitat.getBuilding();
    final String text =
        res.getStringWithArgs(R.string.build_time_reduction_for_xs_level_xd_costs_xd_xs_you_have_xd_xs,
            building.getName(), building.getLevel(), price, gold, playerSum, gold);

    // A non-null alternative needs the dialog variant with a second button; both variants use the
    // same title and text.
    if (alternativeAction == null) {
      getCastleListener().showDialog(
          ResourceManager.getInstance().getString(R.string.speedup_build),
          text,
          price,
          action
      );
    } else {
      getCastleListener().showConfirmDialog(
          ResourceManager.getInstance().getString(R.string.speedup_build),
          text,
          price,
          action,
          alternativeAction
      );
    }
  }

  /**
   * Shows the dialog to finish a building upgrade.
   *
   * @param habitat the building habitat which is being speeded up.
   * @param price the price for finishing the specified building
   * @param playerSum the players current gold coins count
   * @param action the action to be performed if the user hits the complete button.
   */
  @Override
  public void showFinishBuildingDialog(
      final BuildingUpgrade habitat,
      final int playerSum,
      final int price,
      final Action action
  ) {
    // A null alternative makes the WithAlternative variant fall back to the plain payment dialog.
    this.showFinishBuildingDialogWithAlternative(
        habitat,
        playerSum,
        price,
        action,
        null
    );
  }

  /**
   * Shows the dialog to finish a building upgrade.
   *
   * @param habitat the building habitat which is being speeded up.
   * @param price the price for finishing the specified building
   * @param playerSum the players current gold coins count
   * @param action the action to be performed if the user hits the complete button.
   * @param alternativeAction an alternative to the default action
   */
  @Override
  public void showFinishBuildingDialogWithAlternative(
      final BuildingUpgrade habitat,
      final int playerSum,
      final int price,
      final Action action,
      final Action alternativeAction
  ) {
    // Argument order follows the format string: name, level, price, gold, player sum, gold.
    final ResourceManager res = ResourceManager.getInstance();
    final String gold = res.getString(R.string.gold);
    final Building building = habitat.getBuilding();
    final String text =
        res.getStringWithArgs(R.string.finishing_building_xs_level_xd_instantly_costs_xd_xs_you_have_xd_xs,
            building.getName(), building.getLevel(), price, gold, playerSum, gold);

    // Same split as the speed-up dialog; only the title and message resources differ.
    if (alternativeAction == null) {
      getCastleListener().showDialog(
          ResourceManager.getInstance().getString(R.string.finish_build),
          text,
          price,
          action
      );
    } else {
      getCastleListener().showConfirmDialog(
          ResourceManager.getInstance().getString(R.string.finish_build),
          text,
          price,
          action,
          alternativeAction
      );
    }
  }

  /**
   * Shows the additional upgrade slot dialog.
   *
   * @param price the price which must be paid for the upgrade slot
   * @param playerSum the player's gold coins count
   * @param action the action to be performed if the user taps on the "complete" button in the
   * dialog
   */
  @Override
  public void showAdditionalUpgradeSlotDialog(
      final int playerSum,
      final int price,
      final Action action
  ) {
    final ResourceManager res = ResourceManager.getInstance();
    final String gold = res.getString(R.string.gold);
    // The format string's placeholders are price, currency, player sum, currency.
    String text =
        res.getStringWithArgs(R.string.your_building_upgrade_queue_is_full_an_additional_slot_costs_xd_xs_you_have_xd_xs,
            price, gold, playerSum, gold);
    getCastleListener().showDialog(
        ResourceManager.getInstance()
            .getString(R.string.additional_upgrade_slot),
        text,
        price,
        action
    );
  }

  /**
   * Shows the speed up recruiting dialog.
   *
   * @param price the price which must be paid for speeding up recruiting the specified unit
   * @param playerSum the player's gold coins count
   * @param action the action to be performed if the user taps on the "complete" button in the
   * dialog
   */
  @Override
  public void showSpeedUpRecruitingDialog(
      final UnitRecruitment recruitment,
      final int playerSum,
      final int price,
      final Action action
  ) {

    // A recruitment without a resolved unit shows no dialog at all, so the action is never
    // offered.
    final Unit unit = recruitment.getUnit();
    if (unit != null) {
      final ResourceManager res = ResourceManager.getInstance();
      final String gold = res.getString(R.string.gold);
      final String unitName = unit.getName();
      // Arguments are count, unit name, price, gold, player sum, gold; for example 5 units at
      // price 12 with 30 owned.
      final String text =
          res.getStringWithArgs(R.string.reducing_recruition_time_for_xd_x_xs_costs_xd_xs_you_have_xd_xs,
              recruitment.getCount(), unitName, price, gold, playerSum, gold);
      getCastleListener().showDialog(
          ResourceManager.getInstance()
              .getString(R.string.speedup_recruiting),
          text,
          price,
          action
      );
    }
  }

  /**
   * Shows the finish recruiting dialog.
   *
   * @param price the price which must be paid for recruiting the specified unit instantly
   * @param playerSum the player's gold coins count
   * @param action the action to be performed if the user taps on the "complete" button in the
   * dialog
   */
  @Override
  public void showFinishRecruitingDialog(

      final UnitRecruitment recruitment,
      final int playerSum,
      final int price,
      final Action action
  ) {

    // A recruitment without a resolved unit shows no dialog at all, so the action is never
    // offered.
    final Unit unit = recruitment.getUnit();
    if (unit != null) {
      final ResourceManager res = ResourceManager.getInstance();
      final String gold = res.getString(R.string.gold);
      final String unitName = unit.getName();
      final String text =
          res.getStringWithArgs(R.string.finishing_recruiting_xd_x_xs_instantly_costs_xd_xs_you_have_xd_xs,
              recruitment.getCount(), unitName, price, gold, playerSum, gold);
      getCastleListener().showDialog(
          ResourceManager.getInstance()
              .getString(R.string.finish_recruiting),
          text,
          price,
          action
      );
    }
  }

  /**
   * Displays the complete all dialog.
   *
   * @param castleName the name of the castle being viewed
   * @param playerSum the player's available gold coins sum
   * @param priceSum the total price for completing all the recruitments of
   *   the specified castle
   * @param action the action to be performed if the user hits the complete button
   */
  @Override
  public void showCompleteAllRecruitmentsDialog(
      final String castleName,
      final int playerSum,
      final int priceSum,
      final Action action
  ) {
    final ResourceManager res = ResourceManager.getInstance();
    final String gold = res.getString(R.string.gold);
    // The castle name is not part of the text; only the sums and the currency word are formatted.
    String text =
        res.getStringWithArgs(R.string.do_you_want_to_finish_all_active_recruitments_for_x1_d_x2_s_you_have_x3_d_x4_s,
            priceSum, gold, playerSum, gold);
    getCastleListener().showDialog(
        ResourceManager.getInstance()
            .getString(R.string.complete_all_recruitments),
        text,
        priceSum,
        action
    );
  }

  /**
   * Shows the speed up mission dialog.
   *
   * @param castle the castle of the specified mission
   * @param mission the mission to be performed
   * @param playerSum the player's available gold coins sum
   * @param priceSum the price for the mission
   * @param action the action to be performed if the user hits the speed up button
   */
  @Override
  public void showSpeedUpMissionDialog(final Castle castle,
      final RunningMission mission,
      final int playerSum,
      final int priceSum,
      final Action action
  ) {
    // A running mission whose mission definition cannot be resolved shows no dialog.
    final Mission missionAction = mission.getMission();

    if (missionAction != null) {
      final ResourceManager res = ResourceManager.getInstance();
      final String gold = res.getString(R.string.gold);
      final String text =
          res.getStringWithArgs(R.string.mission_time_reduction_for_xs_costs_xd_xs_you_have_xd_xs,
              missionAction.getName(), priceSum, gold, playerSum, gold);
      getCastleListener().showDialog(
          ResourceManager.getInstance()
              .getString(R.string.speedup_mission),
          text,
          priceSum,
          action
      );
    }
  }

  /**
   * Shows the dialog to speed up all the missions of a specified mission group.
   *
   * @param castle the castle which holds the specified missionGroup
   * @param missionGroup the mission group to be speeded up
   * @param playerSum the player's available gold coins sum
   * @param action the action to be performed after the speed up operation was finished
   */
  @Override
  public void showSpeedUpAllMissionsDialog(final Castle castle,
      final MissionGroup missionGroup,
      final int playerSum,
      final Action action
  ) {
    // The price comes from the group itself rather than from a parameter, unlike the cancel-all
    // variant.
    final int priceSum = missionGroup.getSpeedUpPrice();
    final ResourceManager res = ResourceManager.getInstance();
    final String gold = res.getString(R.string.gold);
    final String text =
        res.getStringWithArgs(R.string.mission_time_reduction_for_x1_d_missions_costs_x2_d_x3_s_you_have_x4_d_x5_s,
            missionGroup.getMissionCount(), priceSum, gold, playerSum, gold);

    getCastleListener().showDialog(
        ResourceManager.getInstance()
            .getString(R.string.speedup_mission),
        text,
        priceSum,
        action
    );
  }

  /**
   * Shows the dialog to cancel all the missions of a specified mission group.
   *
   * @param castle the castle which holds the specified missionGroup
   * @param missionGroup the mission group to be canceled
   * @param playerSum the player's available gold coins sum
   * @param priceSum the price for canceling missions
   * @param action the action to be performed after the cancel operation was finished
   */
  @Override
  public void showCancelAllMissionsDialog(final Castle castle,
      final MissionGroup missionGroup,
      final int playerSum,
      final int priceSum,
      final Action action
  ) {
    final ResourceManager res = ResourceManager.getInstance();
    final String gold = res.getString(R.string.gold);
    // The warning about lost resources is part of the text resource itself; only the sums are
    // formatted.
    final String text =
        res.getStringWithArgs(R.string
                .do_you_like_to_cancel_all_missions_for_x1_d_x2_s_you_have_x3_d_x4_s_caution_canceled_missions_do_not_produce_resources,
            priceSum, gold, playerSum, gold);

    getCastleListener().showDialog(
        ResourceManager.getInstance()
            .getString(R.string.cancel_all_missions),
        text,
        priceSum,
        action
    );
  }

  /**
   * Shows the dialog to cancel the mission.
   *
   * @param castle the castle which holds the specified missionGroup
   * @param mission the mission to be canceled
   * @param playerSum the player's available gold coins sum
   * @param priceSum the price for canceling the mission
   * @param action the action to be performed after the cancel operation was finished
   */
  @Override
  public void showCancelMissionDialog(final Castle castle,
      final Mission mission,
      final int playerSum,
      final int priceSum,
      final Action action
  ) {

    final ResourceManager res = ResourceManager.getInstance();
    final String gold = res.getString(R.string.gold);
    // Same placeholders as the cancel-all dialog: price, currency, player sum, currency.
    final String text =
        res.getStringWithArgs(R.string
                .do_you_like_to_cancel_the_mission_for_x1_d_x2_s_you_have_x3_d_x4_s_caution_canceled_missions_do_not_produce_resources,
            priceSum, gold, playerSum, gold);
    getCastleListener().showDialog(
        ResourceManager.getInstance()
            .getString(R.string.cancel_mission),
        text,
        priceSum,
        action
    );
  }

  /**
   * Shows the dialog to speed up a research process.
   *
   * @param castle the castle which holds the specified research process
   * @param research the research process to be speeded up
   * @param playerSum the player's coins count
   * @param priceSum the price for speeding up the research
   * @param action the action to be performed after the speed up operation was finished
   */
  @Override
  public void showSpeedUpResearchDialog(final Castle castle,
      final Knowledge research,
      final int playerSum,
      final int priceSum,
      final Action action
  ) {
    final ResourceManager res = ResourceManager.getInstance();
    final String gold = res.getString(R.string.gold);
    // Unlike the unit and mission dialogs, the research name is read with no null check.
    final String knowledgeName = research.getName();
    final String text =
        res.getStringWithArgs(R.string.research_time_reduction_for_xs_costs_xd_xs_you_have_xd_xs,
            knowledgeName, priceSum, gold, playerSum, gold);
    getCastleListener().showDialog(
        ResourceManager.getInstance()
            .getString(R.string.speedup_research),
        text,
        priceSum,
        action
    );
  }

  /**
   * Shows the dialog to finish a research process instantly.
   *
   * @param castle the castle which holds the specified research process
   * @param research the research process to be finished
   * @param playerSum the player's coins count
   * @param priceSum the price for finishing the research instantly
   * @param action the action to be performed after the operation was finished
   */
  @Override
  public void showFinishResearchDialog(final Castle castle,
      final Knowledge research,
      final int playerSum,
      final int priceSum,
      final Action action
  ) {
    final ResourceManager res = ResourceManager.getInstance();
    final String gold = res.getString(R.string.gold);
    final String knowledgeName = research.getName();
    final String text =
        res.getStringWithArgs(R.string.finishing_the_research_xs_instantly_costs_xd_xs_you_have_xd_xs,
            knowledgeName, priceSum, gold, playerSum, gold);
    getCastleListener().showDialog(
        ResourceManager.getInstance()
            .getString(R.string.finish_research),
        text,
        priceSum,
        action
    );
  }

  /**
   * Shows the dialog to buy an additional knowledge order slot.
   *
   * @param castle the castle which holds the specified research process
   * @param research the research
   * @param playerSum the player's coins count
   * @param priceSum the price for a new knowledge order slot
   * @param action the action to be performed after the operation was finished
   */
  @Override
  public void showAdditionalKnowledgeSlotDialog(final Castle castle,
      final Knowledge research,
      final int playerSum,
      final int priceSum,
      final Action action
  ) {
    final ResourceManager res = ResourceManager.getInstance();
    final String gold = res.getString(R.string.gold);
    // The research is not used in the text; only the sums and the currency word are formatted.
    final String text =
        res.getStringWithArgs(
            R.string.your_knowledge_order_queue_is_full_an_additional_slot_costs_x1_d_x2_s_you_have_x3_d_x4_s,
            priceSum, gold, playerSum, gold);
    getCastleListener().showDialog(
        ResourceManager.getInstance()
            .getString(R.string.additional_knowledge_order_slot),
        text,
        priceSum,
        action
    );
  }

  /**
   * Shows the speed up all dialog.
   *
   * @param all all the transit to be speeded up
   * @param playerSum the player's coins count
   * @param priceSum the price for speedin up the transit
   * @param action the action to be performed after the speed up operation was finished
   */
  @Override
  public void showSpeedUpAllTransitsDialog(
      final Transits all,
      final int playerSum,
      final int priceSum,
      final Action action
  ) {

    final ResourceManager res = ResourceManager.getInstance();
    final String gold = res.getString(R.string.gold);
    // The transits argument is not used in the text; only the sums are formatted.
    final String text =
        res.getStringWithArgs(R.string.speeding_up_all_transits_costs_x1_d_x2_s_you_own_x3_d_x4_s,
            priceSum, gold, playerSum, gold);
    getCastleListener().showDialog(
        ResourceManager.getInstance()
            .getString(R.string.speed_up_transit),
        text,
        priceSum,
        action
    );
  }

  /**
   * Shows the speed up dialog.
   *
   * @param playerSum the player's coins count
   * @param priceSum the price for speedin up the transit
   * @param action the action to be performed after the speed up operation was finished
   */
  @Override
  public void showSpeedUpTransitDialog(
      final Transit transit,
      final int playerSum,
      final int priceSum,
      final Action action
  ) {
    // This resource names the currency itself, so only the price and the player's sum are passed,
    // with no gold word.
    final String text = ResourceManager.getInstance()
        .getStringWithArgs(R.string.speeding_up_the_transit_costs_x1_d_gold_coins_you_own_x2_d_gold_coins, priceSum,
            playerSum);
    getCastleListener().showDialog(
        ResourceManager.getInstance()
            .getString(R.string.speed_up_transit),
        text,
        priceSum,
        action
    );
  }


  /**
   * Enum constants are singletons, so the id set is process-wide state shared by every caller of
   * the same constant; setting ids for SPEED_UP replaces any ids an earlier caller stored there.
   */
  public enum MissionDialogAction {
    SPEED_UP, CANCEL, SPEED_UP_ALL, CANCEL_ALL;

    /**
     * Each constant gets its own set when the enum class is initialised.
     */
    private Set<Integer> mMissionsIds = new HashSet<>();

    /**
     * Replaces the stored ids instead of adding to them; duplicate ids collapse into one entry,
     * and an empty array leaves the set empty.
     */
    public void setMissionIds(int[] missionsIds) {
      mMissionsIds.clear();
      mMissionsIds.addAll(new HashSet<>(Ints.asList(missionsIds)));
    }

    public Set<Integer> getMissionIds() {
      // Returns the live set, so changes by the caller affect the shared constant.
      return mMissionsIds;
    }

    public void clearMissionIds() {
      mMissionsIds.clear();
    }
  }

  /**
   * Like MissionDialogAction, each constant holds one shared, mutable set of building upgrade ids.
   */
  public enum BuildingDialogAction {
    SPEED_UP, COMPLETE, COMPLETE_ALL, EXPAND;

    private Set<String> mBuildingsUpgradeIds = new HashSet<>();

    /**
     * Replaces the previous ids; duplicates collapse into one entry, and calling with no arguments
     * empties the set.
     */
    public void setBuildingIds(String... buildingsIds) {
      mBuildingsUpgradeIds.clear();
      mBuildingsUpgradeIds.addAll(new HashSet<>(Arrays.asList(buildingsIds)));
    }

    public Set<String> getBuildingIds() {
      return mBuildingsUpgradeIds;
    }

    public void clearBuildingIds() {
      mBuildingsUpgradeIds.clear();
    }
  }

  /**
   * Ids can be set here but not read or cleared through this enum.
   */
  public enum KnowledgeDialogAction {
    SPEED_UP, COMPLETE, COMPLETE_ALL, EXPAND;

    private Set<String> mKnowledgeIds = new HashSet<>();

    /**
     * Replaces the previous ids; duplicates collapse into one entry.
     */
    public void setKnowledgeIds(String... knowledgeIds) {
      mKnowledgeIds.clear();
      mKnowledgeIds.addAll(new HashSet<>(Arrays.asList(knowledgeIds)));
    }
  }

  /**
   * Each constant holds one shared, mutable set of unit ids, replaced on every set call.
   */
  public enum UnitDialogAction {
    SPEED_UP, COMPLETE, COMPLETE_ALL, EXPAND;

    private Set<String> mUnitsUpgradeIds = new HashSet<>();

    /**
     * Duplicates collapse into one entry; calling with no arguments empties the set.
     */
    public void setUnitIds(String... unitIds) {
      mUnitsUpgradeIds.clear();
      mUnitsUpgradeIds.addAll(new HashSet<>(Arrays.asList(unitIds)));
    }

    public Set<String> getUnitIds() {
      return mUnitsUpgradeIds;
    }

    public void clearUnitIds() {
      mUnitsUpgradeIds.clear();
    }
  }
}
