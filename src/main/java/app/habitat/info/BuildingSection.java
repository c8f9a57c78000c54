package app.habitat.info;

import android.content.Context;
import android.util.Pair;
import android.util.SparseIntArray;

import app.callback2.Action;
import app.errors.DateFormatter;
import app.model.collections.GameResourceList;
import app.model.collections.UnitList;
import app.section.Section;
import app.transit.TransitRequest;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.server.GameResource;
import com.dorrefen.bk.model.server.Unit;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;
import com.dorrefen.common.model.BkDeviceDate;

/**
 * Summary of the transit being prepared on the habitat screen: row 0 shows the kind of transit
 * (the request's title) and when it arrives (the end date, else the chosen date); tapping it runs
 * the details action. The rows after it list the units (the pair's first SparseIntArray) and then
 * the resources (its second) that go with it, each with icon, name and amount. A missing part of
 * the pair lists nothing. The rows run no refresh themselves (the refresh action is the screen's).
 */
final class BuildingSection extends Section {

    private final BkDeviceDate chosenDate;
    private final BkDeviceDate endDate;
    private final UnitList units;
    private final GameResourceList resources;
    private final TransitRequest request;
    private final SparseIntArray unitAmounts;
    private final SparseIntArray resourceAmounts;

    BuildingSection(BkDeviceDate chosenDate, BkDeviceDate endDate, UnitList units, GameResourceList resources,
                    TransitRequest request, Pair event, Action detailsAction, Action refreshAction) {
        this.chosenDate = chosenDate;
        this.endDate = endDate;
        this.units = units;
        this.resources = resources;
        this.request = request;
        this.unitAmounts = event != null && event.first instanceof SparseIntArray ? (SparseIntArray) event.first : new SparseIntArray(0);
        this.resourceAmounts = event != null && event.second instanceof SparseIntArray ? (SparseIntArray) event.second : new SparseIntArray(0);
        setSelectionListener(position -> {
            if (position == 0 && detailsAction != null) {
                detailsAction.call();
            }
        });
    }

    @Override
    public int itemCount2() {
        return 1 + unitAmounts.size() + resourceAmounts.size();
    }

    @Override
    public Object getItem(int position) {
        if (position == 0) {
            return request;
        }
        int index = position - 1;
        if (index < unitAmounts.size()) {
            return units != null ? units.findById(unitAmounts.keyAt(index)) : null;
        }
        index -= unitAmounts.size();
        return resources != null ? resources.findById(resourceAmounts.keyAt(index)) : null;
    }

    @Override
    public void bindCell(ICell cell, int position, Context context) {
        MainCell mainCell = (MainCell) cell;
        if (position == 0) {
            if (request != null) {
                mainCell.setTitleRes(context, request.getTitle());
            }
            BkDeviceDate arrival = endDate != null ? endDate : chosenDate;
            if (arrival != null) {
                mainCell.setSubtitle(DateFormatter.formatDateTime(context, arrival));
            }
            return;
        }
        int index = position - 1;
        int amount;
        Object item = getItem(position);
        if (index < unitAmounts.size()) {
            amount = unitAmounts.valueAt(index);
            if (item instanceof Unit) {
                mainCell.setImageRes(((Unit) item).getIconRes());
                mainCell.setTitle(((Unit) item).getName(context));
            }
        } else {
            amount = resourceAmounts.valueAt(index - unitAmounts.size());
            if (item instanceof GameResource) {
                mainCell.setImageRes(((GameResource) item).getIconId());
                mainCell.setTitle(((GameResource) item).getName(context));
            }
        }
        mainCell.setSubtitle(ResourceManager.getInstance().formatNumberWithSeparator(amount));
    }

    @Override
    public Class cellClass(int position) {
        return MainCell.class;
    }

    @Override
    public String sectionName() {
        return "BuildingSection";
    }
}
