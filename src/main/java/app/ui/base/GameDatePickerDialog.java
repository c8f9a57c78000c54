package app.ui.base;

import android.app.DatePickerDialog;
import android.content.Context;

import java.util.Date;

/**
 * Date picker of the game's dialogs: a themed DatePickerDialog whose range is set from dates.
 */
public class GameDatePickerDialog extends DatePickerDialog {

    public GameDatePickerDialog(Context context, int themeResId, OnDateSetListener listener,
                                int year, int month, int dayOfMonth) {
        super(context, themeResId, listener, year, month, dayOfMonth);
    }

    /**
     * A null date leaves the upper limit open.
     */
    public void setMaximumDate(Date date) {
        if (date != null) {
            getDatePicker().setMaxDate(date.getTime());
        }
    }

    /**
     * A null date leaves the lower limit open.
     */
    public void setMinimumDate(Date date) {
        if (date != null) {
            getDatePicker().setMinDate(date.getTime());
        }
    }

    public void setDate(int year, int month, int dayOfMonth) {
        updateDate(year, month, dayOfMonth);
    }
}
