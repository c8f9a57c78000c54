/*
 * Shows one habitat as a section of two or three rows: a header with icon, name and points, a row
 * of its resources and first local unit group when there are any, and a warning line. The
 * constructor fixes the row positions once, from whether the habitat has resources or units.
 * cellClass, bindCell, getItem and isItemSelectable all read those positions. Selecting any
 * selectable row runs the given action, whatever the position.
 */
package app.events.presenter;

import android.content.Context;

import app.callback2.Action;
import app.errors.BooleanUtils;
import app.model.collections.GameModel;
import app.model.collections.GameResourceList;
import app.model.collections.UnitList;
import app.section.Section;
import app.support.StringIds;
import app.ui.util.ResourceValueViews;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.habitat.HabitatResourceMap;
import com.dorrefen.bk.model.habitat.HabitatUnitGroup;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;

import ui.cells.ResourceCell;

public class HabitatSection extends Section {

    /**
     * These static fields read the game state when the class is first loaded, so GameSession2 must
     * already hold it at that point.
     */
    private static final GameSession2 appConfig = GameSession2.getInstance();
    private static final GameModel gameModel = appConfig.getGameState();
    private static final GameResourceList resourceList = gameModel.resources;
    /**
     * Always false, and passed to the resource views as their feature flag.
     */
    private static final boolean hasFeature = false;
    private static final UnitList unitList = gameModel.units;
    /**
     * Row positions for this habitat. The constructor moves the warning up one row when there are
     * neither resources nor units. It also sets the habitat row to -1, which never matches a row index.
     */
    private int habitatRow = 1;
    private int warningRow = 2;
    private final ResourceManager helper = ResourceManager.getInstance();
    private final HabitatUnitGroup habitatQueue;
    private final OwnedHabitat habitat;
    private final HabitatResourceMap habitatInfo;
    private final int rowCount;
    private final int salt;

    HabitatSection(OwnedHabitat habitat, int salt, Action callback) {
        this.habitat = habitat;
        this.habitatInfo = this.habitat.getResources();
        this.salt = salt;
        this.habitatQueue =
                this.habitat.getLocalUnitGroups()
                        .getFirst();

        setSelectionListener(position -> runCallback(callback, position));

        final boolean hasResources = habitatInfo.size() > 0;
        // A null first unit group counts as having no units.
        final boolean hasUnits = this.habitatQueue != null && this.habitatQueue.getUnitCount() > 0;
        // Example: resources but no units give row 0 header, row 1 resources and row 2 warning, a
        // count of 3. Neither gives row 0 header and row 1 warning, a count of 2, with habitatRow
        // at -1.
        if (!hasResources && !hasUnits) {
            habitatRow = -1;
            warningRow--;
        }
        // header row and warning row, plus one row for resources and units when there are any
        this.rowCount = 1 + 1 + BooleanUtils.toInt(hasResources || hasUnits);
    }

    private static void runCallback(Action callback, int position) {
        // The position is ignored, so every selectable row runs the same action.
        callback.call();
    }

    @Override
    public int itemCount2() {
        return rowCount;
    }

    @Override
    public Class cellClass(int row) {
        // Row 0 and the warning row use MainCell; any other row, in practice the resource row,
        // uses ResourceCell.
        return row == 0 || row == warningRow ? MainCell.class : ResourceCell.class;
    }

    @Override
    public String sectionName() {
        return "HabitatSection";
    }

    @Override
    public void bindCell(ICell holder, int row, Context context) {
        if (row == 0) {
            final MainCell cell = (MainCell) holder;
            cell.setImageRes(habitat.getPublicType().res.iconRes());
            cell.setTitle(habitat.getDisplayName());
            cell.setSubtitle(
                    helper.getFormattedStringFromContext(
                            context, StringIds.habitatSubtitle, helper.formatNumberWithSeparator(habitat.getPoints())));
            cell.setContentVisible(false, false);
        } else if (row == habitatRow) {
            ResourceCell cell = (ResourceCell) holder;
            cell.setContentVisible(true, false);
            // Resource and unit views go into the same cell, with the salt passed to the resource
            // views.
            ResourceValueViews.addResourceViews(
                    context, cell, habitatInfo, resourceList, hasFeature, salt);
            ResourceValueViews.addUnitViews(context, cell, habitatQueue, unitList);
        } else if (row == warningRow) {
            MainCell cell = (MainCell) holder;
            cell.setSubtitleMulti(
                    "\u26A0 " + helper.getStringFromContext(context, StringIds.habitatWarning));
            cell.setContentVisible(false, false);
        }
    }

    @Override
    protected boolean isItemSelectable(int position) {
        // The warning row cannot be selected; the header and resource rows can.
        return position != warningRow;
    }

    @Override
    public Object getItem(int row) {
        if (row == 0) {
            return habitat;
        } else if (row == habitatRow) {
            // The resource row's item is the resource map's hash code plus salt, so a different
            // salt gives a different item value for the same map.
            return habitatInfo.hashCode() + salt;
        } else if (row == warningRow) return StringIds.habitatWarning;
        // Rows outside the section fall back to NO_HEADER.
        return NO_HEADER;
    }
}
