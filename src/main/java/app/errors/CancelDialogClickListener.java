/*
 * Holds only a callback. Each click hands it, the dialog and the clicked button or item index
 * unchanged to a static ThrowableConsumer method, which does all the handling.
 */
package app.errors;

import android.content.DialogInterface;

/**
 * Dialog click listener that forwards every click to ThrowableConsumer.dispatchCancelClick.
 */
public final class CancelDialogClickListener implements DialogInterface.OnClickListener {

    private final ThrowableConsumer.Callback callback;

    public CancelDialogClickListener(final ThrowableConsumer.Callback callback) {
        this.callback = callback;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        ThrowableConsumer.dispatchCancelClick(callback, dialog, which);
    }
}
