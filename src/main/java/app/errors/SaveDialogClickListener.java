package app.errors;

import android.content.DialogInterface;

/**
 * Dialog click listener that forwards every click to ThrowableConsumer.onSaveDialogClick.
 */
public final class SaveDialogClickListener implements DialogInterface.OnClickListener {

    public SaveDialogClickListener(final ThrowableConsumer.Callback callback) {
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        ThrowableConsumer.onSaveDialogClick(null, dialog, which);
    }
}
