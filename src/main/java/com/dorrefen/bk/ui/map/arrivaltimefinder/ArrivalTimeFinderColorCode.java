package com.dorrefen.bk.ui.map.arrivaltimefinder;

import app.support.GameSession;
import com.dorrefen.bk.R;
import com.dorrefen.bk.model.server.Unit;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.ui.view.cell.DetailCell;

/**
 * Text styling for one habitat row in the finder list, picked by forHabitat and applied with
 * apply.
 */
public enum ArrivalTimeFinderColorCode {
  BEST_CANDIDATE {
    @Override
    public void apply(DetailCell cell) {
      cell.setPrimaryTextColorRes(R.color.darkgreen);
      cell.setSecondaryTextColorRes(R.color.darkgreen);
    }
  },
  AVAILABLE {
    @Override
    public void apply(DetailCell cell) {
      cell.setPrimaryTextColorRes(R.color.text_black);
      cell.setSecondaryTextColorRes(R.color.text_black);
    }
  },
  AVAILABLE_BUT_NO_UNIT {
    @Override
    public void apply(DetailCell cell) {
      cell.setPrimaryTextColorRes(R.color.text_black);
      cell.setSecondaryTextColorRes(R.color.red);
    }
  },
  /**
   * Disables the cell and replaces its secondary text rather than changing colours.
   */
  UNAVAILABLE {
    @Override
    public void apply(DetailCell cell) {
      cell.setEnabled(false);
      cell.setSecondaryText(R.string.castle_is_too_far_away);
    }
  };

  /**
   * Computes the {@link ArrivalTimeFinderColorCode} for the given {@link Habitat}.
   *
   * @param habitat            The source {@link Habitat}.
   * @param destinationHabitat The destination {@link PublicHabitat}.
   * @param selectedUnit       The user selected {@link Unit} for the calculation.
   * @param context            A {@link GameSession} instance.
   * @param isBestCandidate    The best candidate habitat for the user selections.
   * @return An {@link ArrivalTimeFinderColorCode}.
   */
  public static ArrivalTimeFinderColorCode forHabitat(Habitat habitat, PublicHabitat destinationHabitat, Unit selectedUnit,
                                                      GameSession context, boolean isBestCandidate) {
    // Range is checked first, so a habitat out of range is UNAVAILABLE even if it lacks the unit
    // or is the best candidate; the unit check then outranks the best-candidate flag.
    return habitat.isOutOfRange(context, destinationHabitat) ? UNAVAILABLE :
        (!habitat.hasUnitType(selectedUnit)) ? AVAILABLE_BUT_NO_UNIT :
            isBestCandidate ? BEST_CANDIDATE : AVAILABLE;
  }

  /**
   * Applies this code's styling to the given cell.
   */
  public abstract void apply(DetailCell cell);
}
