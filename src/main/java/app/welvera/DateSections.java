/*
 * Builds the battle plan's one-row start-date Section through a single shared factory instance.
 * Each section keeps the date it was made with in a final field, so showing a different date takes
 * a new section.
 */
package app.welvera;

import android.content.Context;

import app.callback2.ResultCallback;
import app.errors.DateFormatter;
import app.section.Section;
import app.support.StringIds;

import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;
import com.dorrefen.common.model.BkDeviceDate;

/**
 * Makes the start date row of the battle plan: the date and time the plan starts from. Where the
 * player may change it, a tap hands the shown date to the callback (which opens the picker).
 */
final class DateSections {

    static final DateSections instance = new DateSections();

    private DateSections() {
    }

    /**
     * The date may be null, which binds an empty subtitle. The editable flag only feeds
     * isItemSelectable; the callback is stored either way.
     */
    Section create(BkDeviceDate date, ResultCallback<BkDeviceDate> onDateTapped, boolean editable) {
        return new StartDateSection(date, onDateTapped, editable);
    }

    private static final class StartDateSection extends Section {
        private final BkDeviceDate date;
        private final boolean editable;

        StartDateSection(BkDeviceDate date, ResultCallback<BkDeviceDate> onDateTapped, boolean editable) {
            this.date = date;
            this.editable = editable;
            // The lambda reads the final field set above, so a tap hands over exactly the date
            // this row displays.
            setSelectionListener(position -> onDateTapped.onResult(this.date));
        }

        @Override
        protected boolean isItemSelectable(int position) {
            // Only a row made with editable set to true reports itself as selectable.
            return editable;
        }

        @Override
        public int itemCount2() {
            return 1;
        }

        @Override
        public Object getItem(int position) {
            return date;
        }

        @Override
        public void bindCell(ICell cell, int position, Context context) {
            MainCell row = (MainCell) cell;
            row.setTitleRes(context, StringIds.start);
            // The title is always the start label. A null date skips the formatter and leaves the
            // subtitle blank.
            row.setSubtitle(date != null ? DateFormatter.formatDateTime(context, date) : "");
        }

        @Override
        public Class cellClass(int position) {
            return MainCell.class;
        }

        @Override
        public String sectionName() {
            return "WelveRaStartDateSection";
        }
    }
}
