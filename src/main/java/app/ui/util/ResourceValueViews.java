package app.ui.util;

import android.content.Context;

import app.support.DrawableIds;

import ui.cells.ResourceCell;

import com.dorrefen.bk.model.habitat.AbstractUpgradeableModelObject;
import com.dorrefen.bk.model.habitat.HabitatResourceMap;
import com.dorrefen.bk.model.habitat.HabitatUnitGroup;
import com.dorrefen.bk.model.habitat.Resource;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.server.GameResource;
import com.dorrefen.bk.model.server.Unit;
import com.dorrefen.bk.view.BkValuesView;
import com.dorrefen.bk.ext.ResourceManager;

import game.text.TextFormats;

import app.model.collections.GameResourceList;
import app.model.collections.UnitList;

/**
 * Utility methods for adding value views to a {@link ResourceCell}
 */
public abstract class ResourceValueViews {

    /**
     * @param context          the current activity
     * @param cell             The cell where the view will be added.
     * @param resources        The value to set for each resource view.
     * @param gameResourceList The {@link GameResourceList} in which each resource type is looked up
     * @param compactResources If true, only resource types below 6 are added
     * @param extraAccuracy    An extra value that is added with its own icon; nothing is added if it is negative
     */
    public static void addResourceViews(Context context, ResourceCell cell, HabitatResourceMap resources, GameResourceList gameResourceList, boolean compactResources, int extraAccuracy) {
        // A negative extraAccuracy means no extra value view is added.
        boolean extraAmount = extraAccuracy > -1;
        for (int i = 0; i < resources.size(); ++i) {
            Resource r = resources.getResourceAt(i);
            // in compact mode only resource types below 6 are added
            if (!compactResources || (r.getType() < 6)) {
                // Resource types with no entry in the list are skipped.
                GameResource gr = (GameResource) gameResourceList.findById(r.getType());

                if (gr != null) {
                    BkValuesView v = new BkValuesView.ValueItem()
                            .setIcon2(gr.getIconId())
                            .setText2(TextFormats.formatCompactNumber(r.getAmount(), 1_000))
                            .setLevelIcon(r.getLevelIconCompact())
                            .inflateView(context);
                    cell.addValueView(v);
                }
            }
        }

        // then add extra value
        if (extraAmount && context != null) {
            BkValuesView v = new BkValuesView.ValueItem()
                    .setIcon2(DrawableIds.EXTRA_VALUE_ICON)
                    .setText2(TextFormats.formatCompactNumber(extraAccuracy, 1_000))
                    .inflateView(context);
            cell.addValueView(v);
        }
    }

    public static void addProductionViews(Context context, ResourceCell cell, HabitatResourceMap dayProduction, GameResourceList gameResourceList) {
        for (int i = 0; i < dayProduction.size(); ++i) {
            Resource r = dayProduction.getResourceAt(i);
            // resource type 4 is skipped
            boolean meaningfulResource = r.getType() != 4;
            GameResource gr = (GameResource) gameResourceList.findById(r.getType());

            if (gr != null && meaningfulResource) {
                BkValuesView v = new BkValuesView.ValueItem()
                        .setIcon2(gr.getIconId())
                        .setText2(TextFormats.formatShortNumber(r.getAmount()))
                        .inflateView(context);
                cell.addValueView(v);
            }
        }
    }

    public static void addUnitViews(Context context, ResourceCell cell, HabitatUnitGroup habitatUnitGroup, UnitList unitList) {
        // A null group adds no views.
        if (habitatUnitGroup != null) {
            for (int unitId : habitatUnitGroup.getUnitIds()) {
                // Units missing from the list, or a null context, add no view for that unit.
                Unit unitObject = (Unit) unitList.findById(unitId);
                if (unitObject != null && context != null) {
                    // The thousand separator setting is read from the session config for each
                    // unit.
                    boolean featureThousandSeparatorDetailViews =
                            GameSession2.getInstance().getDefaultValues()
                                    .featureThousandSeparatorDetailViews;
                    BkValuesView unitView = new BkValuesView.ValueItem()
                            .setIcon2(unitObject.getIconRes())
                            .setText2(ResourceManager.getInstance()
                                    .formatNumberWithOptions(
                                            habitatUnitGroup
                                                    .getUnitAmounts()
                                                    .get(unitId),
                                            featureThousandSeparatorDetailViews))
                            .inflateView(context);

                    cell.addValueView(unitView);
                }
            }
        }
    }
}
