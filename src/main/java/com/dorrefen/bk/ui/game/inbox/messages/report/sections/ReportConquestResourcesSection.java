/*
 * Shows one row for each conquest resource whose present count is above zero, each showing its
 * present and required amounts. The resources map is keyed by a resource id in decimal string
 * form, and each value map holds "present" and "required" counts. fromResources decides whether a
 * section is created at all. The constructor then keeps, in enum order, the types with a positive
 * present count, and getItem and bindCell read that list by position.
 */
package com.dorrefen.bk.ui.game.inbox.messages.report.sections;

import android.content.Context;

import app.section.Section;

import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import app.support.DrawableIds;

import game.text.StringUtils;
import game.text.TextFormats;

public final class ReportConquestResourcesSection extends Section {

    /**
     * Outer keys are resource ids as strings such as "6"; inner keys are "present" and "required".
     */
    private final Map<String, Map<String, Integer>> resources;

    /**
     * Rows to show, in enum order; a position indexes this list.
     */
    private final List<CellType> visibleTypes = new LinkedList<>();

    /**
     * Returns null when the map is null or no listed resource has a present count above zero, so
     * callers get either a section with at least one row or nothing. Example: "6" with present 0
     * and "8" with present 3 yields a section with only the RUBY row.
     */
    public static ReportConquestResourcesSection fromResources(final Map<String, Map<String, Integer>> resources) {
        if (resources == null) {
            return null;
        }

        boolean hasValue = false;
        // Stops at the first resource with a positive present count; ids with no entry in the map
        // are skipped.
        for (ReportConquestResourcesSection.CellType resourceType : ReportConquestResourcesSection.CellType.values()) {
            final Map<String, Integer> resourceMap = resources.get(String.valueOf(resourceType.mResourceId));

            if (resourceMap != null) {
                final int present = resourceMap.get("present");
                if (present > 0) {
                    hasValue = true;
                    break;
                }
            }
        }
        return hasValue ? new ReportConquestResourcesSection(resources) : null;
    }

    private ReportConquestResourcesSection(final Map<String, Map<String, Integer>> resources) {
        this.resources = resources;
        final CellType[] cellTypes = CellType.values();
        for (final CellType cellType : cellTypes) {
            // Applies the same present above zero test as fromResources, so the list is non-empty
            // for any section that factory creates.
            final Map<String, Integer> resourceMap = this.resources.get(String.valueOf(CellType.getResourceId(cellType)));
            if (resourceMap != null) {
                final int present = resourceMap.get("present");
                if (present > 0) {
                    visibleTypes.add(cellType);
                }
            }
        }
    }

    @Override
    public String sectionName() {
        return "ReportConquestResourcesSection";
    }

    private enum CellType {
        /**
         * These ids are looked up as their decimal strings, "6" and "8".
         */
        SILVER(6, DrawableIds.F7),
        RUBY(8, DrawableIds.o7);

        private final int mResourceId;

        private final int mDrawableRes;


        CellType(int resourceId, int drawableRes) {
            mResourceId = resourceId;
            mDrawableRes = drawableRes;
        }

        static int getResourceId(CellType cellType) {
            return cellType.mResourceId;
        }

        /**
         * Sets the icon, then a title formatted by formatRangePlain from present and required,
         * marked INVALID when present falls short. Example: present 2 and required 5 gives the
         * INVALID text type; 5 and 5 does not.
         */
        protected void bindCell(ICell cell, int position, ReportConquestResourcesSection section) {
            MainCell mainCell = (MainCell) cell;
            mainCell.setImageRes(mDrawableRes);

            final Map<String, Integer> resourceMap = ReportConquestResourcesSection.getResources(section).get(String.valueOf(mResourceId));
            final int present = resourceMap.get("present");
            final int required = resourceMap.get("required");

            if (present >= required) {
                mainCell.setTitle(TextFormats.formatRangePlain(present, required));
            } else {
                mainCell.setTitle(TextFormats.formatRangePlain(present, required), ICell.TextType.INVALID);
            }

            // Passes true for every row but the last: with two visible rows, position 0 passes
            // true and position 1 passes false.
            mainCell.setContentVisible(position < ReportConquestResourcesSection.getVisibleTypes(section).size() - 1, false);
        }

    }

    /**
     * These static accessors give the CellType binding code read access to the section's state.
     */
    static List<CellType> getVisibleTypes(ReportConquestResourcesSection section) {
        return section.visibleTypes;
    }

    static Map<String, Map<String, Integer>> getResources(ReportConquestResourcesSection section) {
        return section.resources;
    }

    /**
     * Returns the present and required counts of the row's resource, formatted by formatPath2.
     */
    @Override
    public Object getItem(int position) {
        final CellType cellType = visibleTypes.get(position);
        final int resourceId = CellType.getResourceId(cellType);
        final Map<String, Integer> resourceMap = resources.get(String.valueOf(resourceId));
        final int present = resourceMap.get("present");
        final int required = resourceMap.get("required");
        return StringUtils.formatPath2(present, required);
    }

    @Override
    public void bindCell(ICell cell, int positionInSection, Context context) {
        CellType cellType = visibleTypes.get(positionInSection);
        cellType.bindCell(cell, positionInSection, this);
    }

    @Override
    public int itemCount2() {
        return visibleTypes.size();
    }

    @Override
    public Class cellClass(int positionInSection) {
        // Every row uses MainCell.
        return MainCell.class;
    }

}
