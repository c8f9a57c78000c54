/*
 * Shows an AlertDialog with an inflated time picker and OK and Cancel buttons, both routed to its
 * own onClick. OK reports the picker's hour and minute to the listener, and Cancel cancels. The
 * hour, minute and 24-hour mode are saved into and restored from the dialog's instance state under
 * three keys. setMessage adds a scrolling text view on first use and appends later messages after
 * a separator.
 */
package app.ui.base;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;

import app.support.LayoutIds;
import app.support.MenuIds;
import app.support.Separator;
import app.support.StringIds;
import app.ui.util.ViewUtils;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.ext.exceptions.DumbDeveloperException;

/**
 * A dialog that prompts the user for the time of day using a TimePicker.
 */
public class TimePickerDialog2 extends AlertDialog implements DialogInterface.OnClickListener {

    private final TimePicker timePicker;
    private final TimeSetListener listener;
    private final ViewGroup contentView;
    private TextView messageView;

    @SuppressWarnings({"deprecation"})
    public TimePickerDialog2(Context context, int theme, TimeSetListener listener, int hourOfDay, int minute, boolean is24HourView) {
        super(context, theme);
        this.listener = listener;
        // The dialog's themed context, so inflation and strings below follow the theme.
        Context dialogContext = getContext();

        // Inflated without a parent because setView attaches it to the dialog.
        contentView = (ViewGroup) LayoutInflater.from(dialogContext)
                .inflate(LayoutIds.time_picker_dialog, null);
        setView(contentView);

        final ResourceManager resourceManager = ResourceManager.getInstance();
        setButton(DialogInterface.BUTTON_POSITIVE, resourceManager.getStringFromContext(dialogContext, StringIds.ok), this);
        setButton(DialogInterface.BUTTON_NEGATIVE, resourceManager.getStringFromContext(dialogContext, StringIds.cancel), this);
        // The cast relies on the layout holding a TimePicker under this id.
        timePicker = (TimePicker) ViewUtils.findChildView(contentView, MenuIds.time_picker);
        timePicker.setIs24HourView(is24HourView);
        // TimePicker takes the hour as 0 to 23 whatever the 24-hour setting.
        timePicker.setCurrentHour(hourOfDay);
        timePicker.setCurrentMinute(minute);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case BUTTON_NEGATIVE:
                cancel();
                break;
            case BUTTON_POSITIVE:
                listener.onTimeSet(timePicker, timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                break;
            // Only the two buttons set in the constructor are expected; any other id, such as a
            // neutral button, throws.
            default:
                throw new DumbDeveloperException("No such button id");
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Keys match those written in onSaveInstanceState; absent keys read as Bundle defaults, 0
        // and false.
        int hour = savedInstanceState.getInt("hour");
        int minute = savedInstanceState.getInt("minute");
        boolean is24HourView = savedInstanceState.getBoolean("is24hour");
        timePicker.setIs24HourView(is24HourView);
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
    }

    @Override
    public Bundle onSaveInstanceState() {
        // The superclass state is extended, not replaced, so the dialog's own state still
        // restores.
        Bundle state = super.onSaveInstanceState();
        state.putInt("hour", timePicker.getCurrentHour());
        state.putInt("minute", timePicker.getCurrentMinute());
        state.putBoolean("is24hour", timePicker.is24HourView());
        return state;
    }

    public void setMessage(String message) {
        if (messageView == null) {
            // The content view supplies layout params without attaching; addView then places the
            // message after the picker.
            messageView = (TextView) LayoutInflater.from(getContext()).inflate(LayoutIds.dialog_message, contentView, false);
            messageView.setText(message);
            messageView.setMovementMethod(new ScrollingMovementMethod());
            contentView.addView(messageView);
        } else {
            // Existing text "A" and message "B" become "A", the separator, then "B".
            StringBuilder builder = new StringBuilder(messageView.getText());
            builder.append(Separator.DEFAULT);
            builder.append(message);
            messageView.setText(builder);
            builder.setLength(0);
        }
    }

    /**
     * The callback interface used to indicate the time has been set.
     */
    public interface TimeSetListener {

        /**
         * @param view      The view associated with this listener.
         * @param hourOfDay The hour that was set.
         * @param minute    The minute that was set.
         */
        void onTimeSet(TimePicker view, int hourOfDay, int minute);
    }

}
