/*
 * Asks the user for a date, a time or a duration through static helpers and passes the result as a
 * BkDeviceDate to a ResultCallback. showDatePicker opens a date picker whose selection leads,
 * through onDateSet, to a time picker. The combined value goes through clampAndApply so it lies
 * between the given limits, and the time step works on its own Calendar seeded from the picked
 * date. showDurationPicker builds a BkDialog with hour and minute fields and reports their total
 * in milliseconds.
 */
package com.dorrefen.bk.view.dialog;

import app.callback2.ResultCallback;

import android.app.Activity;
import android.app.Dialog;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import app.errors.DateFormatter;
import app.support.BkDialogType;
import app.support.LayoutIds;
import app.support.MenuIds;
import app.support.Separator;
import app.support.StringIds;
import app.ui.base.GameDatePickerDialog;
import pickers.GameTimePickerDialog;
import app.ui.util.MinMaxInputFilter;
import app.ui.util.ViewUtils;

import com.dorrefen.common.model.BkDeviceDate;

import game.text.StringUtils;

import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public abstract class DateTimeDialogs {
    /**
     * Acts only while the picker view is on screen. The calendar keeps the time of day from
     * selectedDate until the time step replaces hours and minutes. With dateOnly true, the time
     * picker also shows earliest and latest messages formatted from lowerLimit and upperLimit;
     * either way the chosen time is clamped.
     */
    private static void onDateSet(Calendar calendar, ResultCallback dateCallback,
                                  BkDeviceDate upperLimit, BkDeviceDate lowerLimit,
                                  boolean dateOnly, Activity activity,
                                  DatePicker view, int year, int month, int day) {
        if (view.isShown()) {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DATE, day);

            ResultCallback timeCallback = date -> clampAndApply(dateCallback, upperLimit, lowerLimit, (BkDeviceDate)date);
            BkDeviceDate calendarDate = BkDeviceDate.fromMillis(calendar.getTimeInMillis());

            if (!dateOnly) {
                showTimePickerDefault(activity, timeCallback, calendarDate);
            } else {
                showTimePicker(activity, timeCallback, calendarDate,
                        activity.getString(StringIds.earliest_time, DateFormatter.formatDate(activity, lowerLimit)),
                        activity.getString(StringIds.latest_time, DateFormatter.formatDate(activity, upperLimit)));
            }
        }
    }

    /**
     * Only hour and minute change, so seconds and milliseconds stay those of the date passed to
     * showTimePicker.
     */
    private static void onTimeSet(Calendar calendar, ResultCallback dateCallback, TimePicker timePicker, int hourOfDay, int minutes) {
        if (timePicker.isShown()) {
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, minutes);
            dateCallback.accept(BkDeviceDate.fromMillis(calendar.getTimeInMillis()));
        }
    }

    /**
     * Text that does not parse falls back to the starting values. For example, 2 hours and 30
     * minutes give 7,200,000 + 1,800,000 = 9,000,000 ms, wrapped as a BkDeviceDate.
     */
    private static void confirmDuration(EditText h, int oldHoursDefault, EditText min, int oldMinuteDefault, ResultCallback listener, Dialog dialog, View v) {
        int hours = StringUtils.parseIntOr(h.getText().toString(), oldHoursDefault);
        int min1 = StringUtils.parseIntOr(min.getText().toString(), oldMinuteDefault);
        listener.accept(BkDeviceDate.fromMillis(
                TimeUnit.HOURS.toMillis(hours) + TimeUnit.MINUTES.toMillis(min1)
        ));
        dialog.dismiss();
    }
    
    public static void showDatePicker(Activity context, ResultCallback dateCallback, BkDeviceDate selectedDate,
            BkDeviceDate lowerLimit, BkDeviceDate upperLimit, boolean dateOnly) {

        // This calendar seeds the picker and is then mutated by onDateSet with the chosen day.
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(selectedDate);
        GameDatePickerDialog dialog = new GameDatePickerDialog(context,
                BkDialogType.picker_theme, (view, year, month, day) ->
                onDateSet(calendar, dateCallback, upperLimit, lowerLimit, dateOnly, context, view, year, month, day),
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        dialog.setTitle(context.getString(StringIds.select_date));

        // Limits are applied before setDate re-selects the starting day.
        dialog.setMaximumDate(upperLimit);
        dialog.setMinimumDate(lowerLimit);
        dialog.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        dialog.show();
    }

    private static void showTimePicker(Activity context, ResultCallback dateCallback, BkDeviceDate selectedDate,
            String positiveButtonText, String negativeButtonText) {

        // Follows the device's 12/24-hour setting.
        boolean is24HourView = DateFormat.is24HourFormat(context.getBaseContext());
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(selectedDate);

        GameTimePickerDialog dialog = new GameTimePickerDialog(context, BkDialogType.picker_theme,
                (view, hourOfDay, minutes) -> onTimeSet(calendar, dateCallback, view, hourOfDay, minutes),
                calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), is24HourView);

        dialog.setTitle(context.getString(StringIds.select_time));

        // The two strings are added as messages, each only when non-empty.
        if (!TextUtils.isEmpty(positiveButtonText)) {
            dialog.addMessage(positiveButtonText);
        }
        if (!TextUtils.isEmpty(negativeButtonText)) {
            dialog.addMessage(negativeButtonText);
        }
        dialog.show();
    }

    public static void showDurationPicker(Activity context, int title, ResultCallback callback,
                                          int maxHours, int hours, int minute) {
        Dialog dialog = new BkDialog(context);
        dialog.setContentView(LayoutInflater.from(context).inflate(LayoutIds.duration_dialog, null));
        TextView message = ViewUtils.findDialogView(dialog, MenuIds.duration_title);
        message.setText(title);

        EditText h = ViewUtils.findDialogView(dialog, MenuIds.hours_input);
        h.setText(twoDigits(hours));
        // Hours are limited to 0..maxHours-1, with as many digits as maxHours-1 has: maxHours 24
        // allows 0..23 in 2 digits, and maxHours 10 allows 0..9 in 1 digit. maxHours must be at
        // least 2, since log10(0) is negative infinity.
        h.setFilters(new InputFilter[]{new MinMaxInputFilter(0, maxHours - 1, (int) (Math.log10(maxHours - 1) + 1))});

        EditText m = ViewUtils.findDialogView(dialog, MenuIds.minutes_input);
        m.setText(twoDigits(minute));
        // Minutes run from 0 to Separator.max_minute in at most 2 digits.
        m.setFilters(new InputFilter[]{new MinMaxInputFilter(0, Separator.max_minute, 2)});

        ViewUtils.findDialogView(dialog, MenuIds.negative_button).setOnClickListener(v -> dismissDialog(dialog, v));
        // The initial hours and minute serve as fallbacks when a field cannot be parsed.
        ViewUtils.findDialogView(dialog, MenuIds.positive_button).setOnClickListener(v -> confirmDuration(h, hours, m, minute, callback, dialog, v));

        dialog.show();
    }

    /**
     * Zero-pads to two digits in the default locale, so 5 becomes 05; values of 100 or more keep
     * all their digits.
     */
    private static String twoDigits(int minutes) {
        return String.format(Locale.getDefault(), "%02d", minutes);
    }

    /**
     * A date after upperLimit gives upperLimit, a date before lowerLimit gives lowerLimit, and
     * anything else gives the date itself; upperLimit is reused as the result variable. With
     * limits 10:00 and 18:00, 20:00 yields 18:00 and 08:00 yields 10:00.
     */
    private static void clampAndApply(ResultCallback resultCallback, BkDeviceDate upperLimit,
                                      BkDeviceDate lowerLimit, BkDeviceDate date) {
        if (!date.after(upperLimit)) {
            upperLimit = date.before(lowerLimit)
                    ? lowerLimit
                    : date;
        }
        resultCallback.accept(upperLimit);
    }

    private static void dismissDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Uses the current moment as the lower limit and continues to a time picker without messages.
     */
    public static void showDatePickerFrom(Activity context, ResultCallback dateCallback, BkDeviceDate selectedDate, BkDeviceDate upperLimit) {
        showDatePicker(context, dateCallback, selectedDate, BkDeviceDate.now(), upperLimit, false);
    }

    public static void showTimePickerDefault(Activity context, ResultCallback dateCallback, BkDeviceDate selectedDate) {
        showTimePicker(context, dateCallback, selectedDate, null, null);
    }
}
