/*
 * Fixes a boolean and a callback at construction. Each click passes them, the dialog and the
 * clicked button or item index to a static ThrowableConsumer method, so the flag's meaning is
 * decided there, not here.
 */
package app.errors;

import android.content.DialogInterface;

/**
 * Dialog click listener that forwards to ThrowableConsumer.dispatchConfirmChoice with the stored
 * flag.
 */
public final class BooleanDialogClickListener implements DialogInterface.OnClickListener {

    private final ThrowableConsumer.Callback callback;

    public final boolean flag;

    public BooleanDialogClickListener(final boolean flag, final ThrowableConsumer.Callback callback) {
        this.callback = callback;
        this.flag = flag;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        ThrowableConsumer.dispatchConfirmChoice(flag, callback, dialog, which);
    }
}
