package pickers;

import android.app.TimePickerDialog;
import android.content.Context;

/**
 * Time picker of the game's dialogs: a themed TimePickerDialog that shows the added texts as its
 * message, one a line.
 */
public class GameTimePickerDialog extends TimePickerDialog {

    private final StringBuilder message = new StringBuilder();

    public GameTimePickerDialog(Context context, int themeResId, OnTimeSetListener listener,
                                int hourOfDay, int minute, boolean is24HourView) {
        super(context, themeResId, listener, hourOfDay, minute, is24HourView);
    }

    public void addMessage(CharSequence text) {
        if (message.length() > 0) {
            message.append('\n');
        }
        message.append(text);
        setMessage(message.toString());
    }
}
