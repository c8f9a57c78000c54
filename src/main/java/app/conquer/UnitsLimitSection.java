/*
 * Section with one checkable cell per unit, optionally followed by a MainCell that shows a
 * subtitle resource. Each unit cell ranges from 0 to the mass recruitment limit for this habitat
 * type and unit. It starts at the value stored under the habitat type's id in that unit's
 * SparseIntArray, and when its checked action fires it reports the unit and the cell's current
 * value to the listener.
 */
package app.conquer;

import android.content.Context;
import android.util.SparseIntArray;

import app.model.collections.UnitList;

import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.server.DefaultValues;
import com.dorrefen.bk.model.server.Unit;
import com.dorrefen.bk.ui.viewholder.cells.CheckableResourceCell;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;

import app.callback2.FormattedText;

import java.util.Map;

import app.section.Section;

import app.errors.BooleanUtils;

public class UnitsLimitSection extends Section {
    /**
     * The default values are read once, when the section is built, from the GameSession2
     * singleton.
     */
    private final DefaultValues defaultValues = GameSession2.getInstance().getDefaultValues();
    private final FormattedText listener;
    private final PublicHabitat.Type.PublicType habitatType;
    /**
     * Maps each Unit to a SparseIntArray keyed by habitat type id, which bindCell reads for the
     * starting value.
     */
    private final Map unitArrays;
    private final UnitList units;

    private final int cellLayout;
    private final boolean hasExtraCell;

    private final int extraCellResId;

    public UnitsLimitSection(PublicHabitat.Type.PublicType habitatType, Map unitArrays, UnitList units, FormattedText listener, int cellLayout, int extraCellResId) {
        this.habitatType = habitatType;
        this.unitArrays = unitArrays;
        this.units = units;
        this.listener = listener;
        this.cellLayout = cellLayout;
        this.extraCellResId = extraCellResId;
        // -1 is the sentinel meaning "no extra cell". itemCount2, getItem and bindCell all test
        // for it.
        this.hasExtraCell = extraCellResId != -1;
    }

    @Override
    public int itemCount2() {
        // With 4 units the count is 5 when there is an extra cell and 4 without one.
        return this.units.size() + BooleanUtils.toInt(this.hasExtraCell);
    }

    @Override
    protected int headerResId() {
        return this.cellLayout;
    }

    @Override
    public Class cellClass(int position) {
        // This returns MainCell for position units.size() even without an extra cell. That
        // position is outside itemCount2 in that case, so it is never asked for.
        if (position == this.units.size()) {
            return MainCell.class;
        }
        return CheckableResourceCell.class;
    }

    @Override
    public Object getItem(int position) {
        int resId;
        // Unit positions return NO_HEADER as their item; only the extra-cell position returns its
        // resource id.
        if (position != this.units.size() || (resId = this.extraCellResId) == -1) {
            return Section.NO_HEADER;
        }
        return Integer.valueOf(resId);
    }

    @Override
    public void bindCell(ICell iCell, int position, Context context) {
        if (position == this.units.size()) {
            int resId = this.extraCellResId;
            if (resId != -1) {
                ((MainCell) iCell).setSubtitleRes(context, resId, null);
                return;
            }
        }
        Unit unit = (Unit) this.units.getAt(position);
        CheckableResourceCell checkableResourceCell = (CheckableResourceCell) iCell;
        // A limit of 0 gives a range of 0 to 0 and a disabled cell.
        int massRecruitmentLimit = this.defaultValues.getMassRecruitmentLimit(this.habitatType, unit);
        // clear comes first so that the range, value, icon and action below are set on a reset
        // cell.
        checkableResourceCell.clear();
        checkableResourceCell.setRange(0, massRecruitmentLimit);
        SparseIntArray sparseIntArray = (SparseIntArray) this.unitArrays.get(unit);
        // A unit with no map entry starts at 0, and SparseIntArray.get also returns 0 when the
        // habitat id key is absent.
        checkableResourceCell.setValue(sparseIntArray != null ? sparseIntArray.get(this.habitatType.id) : 0);
        checkableResourceCell.setEnabled(massRecruitmentLimit > 0);
        checkableResourceCell.setIcon(unit.getIconRes());
        checkableResourceCell.setOnCheckedAction(() -> onCellClicked(unit, checkableResourceCell));
        // When an extra cell follows, only the last unit cell gets the separator setting (true,
        // false).
        if (this.hasExtraCell && position == this.units.size() - 1) {
            checkableResourceCell.setSeparators(true, false);
        }
    }

    private void onCellClicked(Unit unit, CheckableResourceCell checkableResourceCell) {
        // This reports the unit together with the limit set in the cell at the moment the action
        // fires.
        this.listener.accept(unit, checkableResourceCell.getValue());
    }

    @Override
    public String sectionName() {
        return "UnitsLimitSection";
    }
}
