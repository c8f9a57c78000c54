/*
 * Holds only a callback. Each click passes it, the dialog and the clicked button or item index
 * straight to a static ThrowableConsumer method, which does all the handling.
 */
package app.errors;

import android.content.DialogInterface;

/**
 * Dialog click listener that forwards every click to ThrowableConsumer.dispatchOkClick.
 */
public final class ConfirmDialogClickListener implements DialogInterface.OnClickListener {

    private final ThrowableConsumer.Callback callback;

    public ConfirmDialogClickListener(final ThrowableConsumer.Callback callback) {
        this.callback = callback;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        ThrowableConsumer.dispatchOkClick(callback, dialog, which);
    }
}
