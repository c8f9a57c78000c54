/*
 * Shows two fixed rows for an arrival time search. Row 0 is the chosen unit with its name and
 * icon. Row 1 is the current arrival time type, with its formatted time, an icon and a default
 * button. Taps are dispatched by row position: row 0 passes the unit to action and row 1 calls
 * timeListener. The header menu offers ARRIVAL_TIME and TRANSPORT_DURATION. arrivalTypesById maps
 * their menu ids to types, so a choice reaches listener and the current type's item is checked.
 */
package sections;

import android.content.Context;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;

import app.section.Section;

import app.ui.base.MenuConfig;

import com.dorrefen.bk.ext.exceptions.DumbDeveloperException;
import com.dorrefen.bk.model.server.Unit;
import com.dorrefen.bk.ui.game.castle.map.arrivaltime.base.BaseArrivalTimePresenter;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;

import app.callback2.Action;
import app.callback2.ResultCallback;

import app.support.MenuIds;
import app.support.MenuResources;
import app.support.StringIds;

public final class SettingsSection extends Section {
    /**
     * Holds exactly the two entries put in the constructor and is read both ways: id to type on
     * selection, and type to id when checking the menu.
     */
    private final SparseArray<BaseArrivalTimePresenter.ArrivalTimeType> arrivalTypesById = new SparseArray<>();
    private final Unit unit;
    private final ResultCallback listener;
    private final BaseArrivalTimePresenter.ArrivalTimeType arrivalTimeType;
    private final long arrivalTime;
    private final int timeIconRes;
    private final Action getArrivalTimeListener;

    public SettingsSection(Unit unit, BaseArrivalTimePresenter.ArrivalTimeType arrivalTimeType,
                           ResultCallback action,
                           ResultCallback listener, Action timeListener, long arrivalTime,
                           int timeIconRes, Action getArrivalTimeListener) {
        this.unit = unit;
        this.listener = listener;
        this.arrivalTime = arrivalTime;
        this.arrivalTimeType = arrivalTimeType;
        this.timeIconRes = timeIconRes;
        this.getArrivalTimeListener = getArrivalTimeListener;

        arrivalTypesById.put(MenuIds.arrivalTimeItem, BaseArrivalTimePresenter.ArrivalTimeType.ARRIVAL_TIME);
        arrivalTypesById.put(MenuIds.transportDurationItem, BaseArrivalTimePresenter.ArrivalTimeType.TRANSPORT_DURATION);

        // action and timeListener are only captured by this listener; neither is kept as a field.
        setSelectionListener((viewTypePosition) -> dispatchClick(action, timeListener, viewTypePosition));
    }

    private void dispatchClick(ResultCallback action, Action timeListener, int viewTypePosition) {
        // Positions match bindCell: 0 is the unit row and 1 is the time row.
        switch (viewTypePosition) {
            case 0:
                action.onResult(unit);
                break;
            case 1:
                timeListener.call();
                break;
            default:
                // itemCount2 is 2, so any other position means the count and this switch disagree.
                throw new DumbDeveloperException("No item view type for " + viewTypePosition);
        }
    }

    @Override
    protected MenuConfig headerCell() {
        return new MenuConfig(
                MenuResources.arrivalSettingsMenu,
                this::onMenuItemSelected,
                this::checkCurrentType
        );
    }

    @Override
    protected int headerResId() {
        return StringIds.settingsHeader;
    }

    @Override
    public int itemCount2() {
        return 2;
    }

    @Override
    public String sectionName() {
        return "SettingsSection";
    }

    @Override
    public Class cellClass(int position) {
        return MainCell.class;
    }

    @Override
    public void bindCell(ICell cell, int position, Context context) {
        switch (position) {
            case 0:
                MainCell mainCell = (MainCell) cell;

                mainCell.setContentVisible(true, true);
                mainCell.setTitle(unit.getName(context));
                mainCell.setImageRes(unit.getIconRes());
                break;
            case 1:
                mainCell = (MainCell) cell;
                mainCell.setContentVisible(false, false);
                mainCell.setTitleRes(context, arrivalTimeType.getNameResId());

                // Without a context the subtitle is set to an empty string, while a null from
                // formatTime skips setSubtitle entirely.
                final String subtitle = context != null
                		? arrivalTimeType.formatTime(context, arrivalTime)
                		: "";
                if (subtitle != null) {
                	mainCell.setSubtitle(subtitle);
                }

                mainCell.setImageRes(timeIconRes);
                // The row's button runs getArrivalTimeListener, which is separate from a tap on
                // the row, which calls timeListener.
                mainCell.setDefaultButton(getArrivalTimeListener);
                break;
            default:
                throw new DumbDeveloperException("No item view type for " + position);
        }
    }

    @Override
    public Object getItem(int position) {
        // Returns the value each row shows, using the same positions as bindCell.
        switch (position) {
            case 0:
                return unit;
            case 1:
                return arrivalTimeType;
            default:
                throw new DumbDeveloperException("You have to add comparable item for cell position " + position);
        }
    }

    private boolean onMenuItemSelected(MenuItem item) {
        // An id outside the two entries gives null, which is passed on to listener as it is.
        BaseArrivalTimePresenter.ArrivalTimeType selectedType = arrivalTypesById.get(item.getItemId());
        listener.onResult(selectedType);
        return true;
    }

    private void checkCurrentType(Menu menu) {
        // arrivalTimeType must be one of the two mapped values: indexOfValue compares with == and
        // gives -1 otherwise, which keyAt cannot use. For example, TRANSPORT_DURATION finds its
        // entry and checks the MenuIds.transportDurationItem item.
        int position = arrivalTypesById.indexOfValue(arrivalTimeType);
        int visibleId = arrivalTypesById.keyAt(position);
        menu.findItem(visibleId).setChecked(true);
    }
}
