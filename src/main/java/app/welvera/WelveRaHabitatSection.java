/*
 * Shows a single habitat as one list row with its type icon, display name and point total, and
 * hands that habitat to a callback when the row is selected. The section header comes from the
 * label id passed in, while `item` reports that the section has no header item.
 */
package app.welvera;

import android.content.Context;

import app.callback2.ResultCallback;

import app.section.Section;
import app.section.SimpleSection;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;

final class WelveRaHabitatSection extends SimpleSection {

    private final int sectionLabel;
    private final PublicHabitat habitat;

    WelveRaHabitatSection(PublicHabitat habitat, int sectionLabel,
                                ResultCallback callback) {
        this.habitat = habitat;
        this.sectionLabel = sectionLabel;
        // The selected row position is ignored; selecting always delivers the same habitat the
        // section was built with.
        this.setSelectionListener(position -> selectHabitat(callback, habitat, position));

    }

    @Override
    public void bindCell(ICell cell, int position, Context context) {
        final MainCell cell1 = (MainCell) cell;
        cell1.setImageRes(habitat.getPublicType().res.iconRes());
        cell1.setTitle(habitat.getDisplayName());
        // Points are shown with thousands separators through the shared resource manager.
        cell1.setSubtitle(ResourceManager.getInstance().formatNumberWithSeparator(habitat.getPoints
                ()));
        // Both content flags are off, so the row shows only image, title and subtitle.
        cell1.setContentVisible(false, false);
    }

    private static void selectHabitat(ResultCallback callback, PublicHabitat habitat,
                                      int position) {
        callback.onResult(habitat);
    }


    @Override
    public Object item() {
        return Section.NO_HEADER;
    }

    @Override
    public Class cellClassOf() {
        return MainCell.class;
    }

    @Override
    protected int headerResId() {
        return sectionLabel;
    }

    @Override
    public String sectionName() {
        return "WelveRaHabitatSection";
    }
}
