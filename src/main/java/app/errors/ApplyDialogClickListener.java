/*
 * Captures a host and a callback when built and, on every click, passes both plus the dialog and
 * the index of the clicked button or item to a static ThrowableConsumer method. The listener
 * itself decides nothing.
 */
package app.errors;

import android.content.DialogInterface;

/**
 * Dialog click listener that forwards to ThrowableConsumer.dispatchAcceptDialog with the stored
 * host.
 */
public final class ApplyDialogClickListener implements DialogInterface.OnClickListener {

    private final ThrowableConsumer.Callback callback;

    public final ThrowableConsumer host;

    public ApplyDialogClickListener(final ThrowableConsumer host, final ThrowableConsumer.Callback callback) {
        this.callback = callback;
        this.host = host;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        ThrowableConsumer.dispatchAcceptDialog(host, callback, dialog, which);
    }
}
