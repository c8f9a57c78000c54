/*
 * Shows one header cell for the upgrade screen, drawn from a HabitatUpgradeCellHelper. Its text is
 * filled only when a Context is available, and tapping the cell passes the helper's display height
 * to the listener given at construction.
 */
package app.habitat.upgrade;

import android.content.Context;

import app.callback2.ResultCallback;

import com.dorrefen.bk.ui.game.castle.building.section.HabitatUpgradeCellHelper;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;

import app.section.SimpleSection;

class HabitatUpgradeHeaderSection extends SimpleSection {
    private final HabitatUpgradeCellHelper helper;
    private final ResultCallback listener;

    HabitatUpgradeHeaderSection(HabitatUpgradeCellHelper helper, ResultCallback listener) {
        this.helper = helper;
        this.listener = listener;
    }

    @Override
    public void bindCell(ICell cell, int position, Context context) {
        MainCell job = (MainCell) cell;
        // Content is hidden first so only the title, subtitle, image and button below are shown.
        job.setContentVisible(false, false);
        if (context != null) {
            job.setTitle(helper.getDescription(context));
            job.setSubtitle(helper.getStatusText(context));
        }
        job.setImageRes(helper.getDuration());
        // Each bind sets a new tap handler that reads the helper again when tapped.
        job.setDefaultButton(this::onHeaderTapped);
    }

    private void onHeaderTapped() {
        this.listener.onResult(this.helper.getDisplayHeight());
    }

    @Override
    public Object item() {
        return this.helper;
    }

    @Override
    public Class cellClassOf() {
        return MainCell.class;
    }

    @Override
    public String sectionName() {
        return "HabitatUpgradeHeaderSection";
    }
}
