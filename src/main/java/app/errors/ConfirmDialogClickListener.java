package app.errors;

import android.content.DialogInterface;

/**
 * Dialog click listener that forwards every click to ThrowableConsumer.onConfirmDialogClick.
 */
public final class ConfirmDialogClickListener implements DialogInterface.OnClickListener {

    public ConfirmDialogClickListener(final ThrowableConsumer.Callback callback) {
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        ThrowableConsumer.onConfirmDialogClick(null, dialog, which);
    }
}
