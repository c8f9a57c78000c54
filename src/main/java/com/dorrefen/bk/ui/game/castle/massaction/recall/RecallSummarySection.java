/*
 * Summary block for one unit on the recall screen. Row 0 is a header showing the unit's icon and
 * name and an amount subtitle, and tapping it runs onSummaryTap. The rows after it come from the
 * base cell section. The base section starts with an empty list, and the counts of selected
 * castles, fortresses, cities and metropolises are computed here from this section's own habitat
 * list and the shared selected ids.
 */
package com.dorrefen.bk.ui.game.castle.massaction.recall;

import android.content.Context;

import app.callback2.Action;
import app.callback2.FormattedText;
import app.support.DrawableIds;
import app.support.StringIds;

import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.server.Unit;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import massaction2.BaseCellSection;

public class RecallSummarySection extends BaseCellSection {
	private final Unit unit;
	private final List habitats;
	private final int sectionIndex;
	private final Action onSummaryTap;
	private final boolean empty;

	RecallSummarySection(Unit unit, int sectionIndex, Action selectedAction, List habitatList,
                         Set selectedHabitats, Set deselectedHabitats,
                         FormattedText<PublicHabitat.Type.PublicType, Boolean> habitatSelectionListener, Action onSummaryTap) {
		super(Collections.emptyList(), selectedHabitats, deselectedHabitats, habitatSelectionListener);

		this.habitats = habitatList;
		// empty is fixed at construction and later only decides the header's second content flag.
		this.empty = habitatList.size() == 0;
		this.unit = unit;
		this.sectionIndex = sectionIndex;

        // Row 0 is the header, so the base section's four habitat-type rows are placed at
        // positions 1 to 4.
        firstRowPosition = 1;
        secondRowPosition = 2;
        thirdRowPosition = 3;
        fourthRowPosition = 4;
        this.onSummaryTap = onSummaryTap;
        // Tapping a row runs selectedAction; the row position is passed along but ignored.
        setSelectionListener((int position) -> RecallSummarySection.invokeCallback(selectedAction, position));
		// This runs after habitats is assigned because the recount reads that list.
		updateSelectionState();
	}

    @Override
    protected void updateSelectionState() {
        // Every count and flag is reset first, so each call recounts from scratch and earlier
        // results never carry over.
        castleCount = 0;
        fortressCount = 0;
        cityCount = 0;
        metropolisCount = 0;
        allCastles = true;
        allFortresses = true;
        allCities = true;
        allMetropolises = true;
        // A habitat counts toward its type when its id is in selectedIds; any unselected habitat
        // of a type clears that type's all flag, and habitats of other types are ignored.
        for(PublicHabitat habitat : (List<PublicHabitat>)habitats) {
            if (habitat.getType().publicType == PublicHabitat.Type.PublicType.CASTLE) {
                if (selectedIds.contains(habitat.getId2())) {
                    castleCount++;
                }
                else {
                    allCastles = false;
                }
            }
            else if (habitat.getType().publicType == PublicHabitat.Type.PublicType.FORTRESS) {
                if (selectedIds.contains(habitat.getId2())) {
                    fortressCount++;
                }
                else {
                    allFortresses = false;
                }
            }
            else if (habitat.getType().publicType == PublicHabitat.Type.PublicType.CITY) {
                if (selectedIds.contains(habitat.getId2())) {
                    cityCount++;
                }
                else {
                    allCities = false;
                }
            }
            else if (habitat.getType().publicType == PublicHabitat.Type.PublicType.METROPOLIS) {
                if (selectedIds.contains(habitat.getId2())) {
                    metropolisCount++;
                }
                else {
                    allMetropolises = false;
                }
            }
        }
        // A type with no selected habitats is never all, including when the list holds none of
        // that type: two selected castles give castleCount 2 and allCastles true, while zero
        // castles give false.
        if (castleCount == 0) {
            allCastles = false;
        }
        if (fortressCount == 0) {
            allFortresses = false;
        }
        if (cityCount == 0) {
            allCities = false;
        }
        if (metropolisCount == 0) {
            allMetropolises = false;
        }
    }

	@Override
	public void bindCell(ICell cell, int itemPosition, Context context) {
        // Only the header is bound here. It falls back to a default icon and title when unit is
        // null, and every other row goes to the base binding.
        if (itemPosition == 0) {
            MainCell mainCell = (MainCell) cell;
            if (unit != null) {
                mainCell.setImageRes(unit.getIconRes());
                mainCell.setTitle(unit.getName(context));
            } else {
                mainCell.setImageRes(DrawableIds.defaultUnitIcon);
                mainCell.setTitleRes(context, StringIds.defaultUnitTitle);
            }
            mainCell.setSubtitle(formatter.formatAmount(sectionIndex, currentTime));
            mainCell.setDefaultButton(onSummaryTap);
            mainCell.setContentVisible(isRowVisible(itemPosition), !this.empty);
        }
        else {
            super.bindCell(cell, itemPosition, context);
        }
    }

    private static void invokeCallback(Action action, int position) {
        action.call();
    }

	@Override
	protected Class getCellClass(int position) {
		return MainCell.class;
	}

	@Override
	public int itemCount2() {
		// One more than the base row count, for the header at position 0.
		return super.itemCount2() + 1;
	}

	@Override
	public String sectionName() {
		return "RecallUnitsSummarySection";
	}

	@Override
	protected boolean isItemSelectable(int position) {
		// Only the header row reacts to selection.
		return position == 0;
	}
}
