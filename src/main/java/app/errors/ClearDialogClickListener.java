/*
 * Keeps the host and callback given to its constructor. When the dialog reports a click, it
 * forwards them along with the dialog and the index of the clicked button or item; all behaviour
 * sits in ThrowableConsumer.
 */
package app.errors;

import android.content.DialogInterface;

/**
 * Dialog click listener that forwards to ThrowableConsumer.dispatchResetFacebookConfirmed with the stored
 * host.
 */
public final class ClearDialogClickListener implements DialogInterface.OnClickListener {

    private final ThrowableConsumer.Callback callback;

    public final ThrowableConsumer host;

    public ClearDialogClickListener(final ThrowableConsumer host, final ThrowableConsumer.Callback callback) {
        this.callback = callback;
        this.host = host;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        ThrowableConsumer.dispatchResetFacebookConfirmed(host, callback, dialog, which);
    }
}
