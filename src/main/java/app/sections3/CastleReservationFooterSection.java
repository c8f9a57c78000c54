/*
 * Single-row footer that shows a fixed text as a multi-line subtitle with both content flags
 * turned off. item() returns the same text, so it is the row's only item, and cellClassOf always
 * gives MainCell.
 */
package app.sections3;

import android.content.Context;

import androidx.annotation.NonNull;

import app.section.SimpleSection;

import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;

public final class CastleReservationFooterSection extends SimpleSection {


    private final String text;

    public CastleReservationFooterSection(@NonNull String text) {
        this.text = text;
    }

    @Override
    public void bindCell(ICell cell, int position, Context context) {
        MainCell cell1 = (MainCell) cell;
        cell1.setSubtitleMulti(text);
        cell1.setContentVisible(false, false);
    }

    @Override
    public Object item() {
        return text;
    }

    @Override
    public Class cellClassOf() {
        return MainCell.class;
    }

    @Override
    public String sectionName() {
        return "CastleReservationFooterSection";
    }
}
