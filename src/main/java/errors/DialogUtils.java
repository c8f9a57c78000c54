package errors;

import android.app.Activity;

import com.dorrefen.bk.view.dialog.AlertDialogFactory;

import app.support.StringIds;

/**
 * Shows plain text dialogs.
 */
public final class DialogUtils {

    private DialogUtils() {
    }

    /** Shows the text in a dialog with an OK button. */
    public static void show(Activity activity, String text) {
        new AlertDialogFactory.Builder()
                .setCancelable(true)
                .setMessageText(text)
                .setPositiveButtonResId(StringIds.ok)
                .create(activity)
                .show();
    }
}
