/*
 * Lists the actions the finder can start toward a destination: attack, support and transport. Each
 * action has an icon, a label, a flag saying whether it is the default action, and execute, which
 * opens the matching send-units screen. Ordinals are what ArrivalTimeFinderSettings stores, and
 * fromOrdinal maps a stored int back to an action. getAvailableActions filters actions by
 * ownership, vacation and protection, and its first element serves as the fallback when nothing
 * valid is stored.
 */
package com.dorrefen.bk.ui.map.arrivaltimefinder.settings;

import android.util.SparseArray;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.ui.castle.unit.SendUnitsController;

public enum ArrivalTimeFinderSettings$ArrivalTimeFinderActionSelection {
  ATTACK {
    @Override
    public int getIconRes() {
      return R.drawable.transit_attack;
    }

    @Override
    public int getLabelRes() {
      return R.string.attack;
    }

    @Override
    public void execute(Controller controller, PublicHabitat habitat) {
      SendUnitsController.openAttack(controller, habitat);
    }

    @Override
    public boolean isDefaultAction() {
      // ATTACK is the only constant that returns true; loadUnit relies on this to allow
      // attack-only units.
      return true;
    }
  },
  SUPPORT {
    @Override
    public int getIconRes() {
      return R.drawable.transit_defense;
    }

    @Override
    public int getLabelRes() {
      return R.string.defend_habitat;
    }

    @Override
    public void execute(Controller controller, PublicHabitat habitat) {
      SendUnitsController.openSupport(controller, habitat);
    }

    @Override
    public boolean isDefaultAction() {
      return false;
    }
  },
  TRANSPORT {
    @Override
    public int getIconRes() {
      return R.drawable.transit_transport;
    }

    @Override
    public int getLabelRes() {
      return R.string.send_resources;
    }

    @Override
    public void execute(Controller controller, PublicHabitat habitat) {
      SendUnitsController.openTransport(controller, habitat);
    }

    @Override
    public boolean isDefaultAction() {
      return false;
    }
  };

  /**
   * Filled once by the static block below and only read afterwards.
   */
  private static final SparseArray<ArrivalTimeFinderSettings$ArrivalTimeFinderActionSelection> byOrdinal = new SparseArray<>();

  static {
    ArrivalTimeFinderSettings$ArrivalTimeFinderActionSelection[] types = ArrivalTimeFinderSettings$ArrivalTimeFinderActionSelection
        .values();
    // Each ordinal maps to its own constant, so reordering the constants changes what stored
    // values mean.
    for (ArrivalTimeFinderSettings$ArrivalTimeFinderActionSelection type : types) {
      byOrdinal.put(type.ordinal(), type);
    }
  }

  public static ArrivalTimeFinderSettings$ArrivalTimeFinderActionSelection fromOrdinal(final int ordinal) {
    // An unknown ordinal, such as 5, returns SUPPORT instead of null.
    return byOrdinal.get(ordinal, ArrivalTimeFinderSettings$ArrivalTimeFinderActionSelection.SUPPORT);
  }

  /**
   * Each branch returns a non-empty array starting with ATTACK or SUPPORT, so callers can safely
   * read index 0.
   */
  public static ArrivalTimeFinderSettings$ArrivalTimeFinderActionSelection[] getAvailableActions(Player player, PublicHabitat destinationHabitat) {
    final boolean isOwnHabitat = destinationHabitat.isOwnHabitat();
    // True when the destination appears in the player's own habitat list.
    final boolean isHabitatInOffensiveMode = player.getHabitats().contains(destinationHabitat);
    // The player's own habitats only get SUPPORT and TRANSPORT.
    if (isOwnHabitat) {
      return new ArrivalTimeFinderSettings$ArrivalTimeFinderActionSelection[]{SUPPORT, TRANSPORT};
    } else if (!isHabitatInOffensiveMode && !player.isOnVacation() && !destinationHabitat.getPlayer().isOnVacation() && !destinationHabitat.isProtected()) {
      return new ArrivalTimeFinderSettings$ArrivalTimeFinderActionSelection[]{ATTACK, SUPPORT, TRANSPORT};
    } else {
      return new ArrivalTimeFinderSettings$ArrivalTimeFinderActionSelection[]{SUPPORT, TRANSPORT};
    }
  }

  public abstract int getIconRes();

  /**
   * Opens the send screen for the given destination.
   */
  public abstract void execute(Controller controller, PublicHabitat destinationHabitat);

  public abstract int getLabelRes();

  public abstract boolean isDefaultAction();
}
