/*
 * Stores the host and callback it is built with, and on each click forwards them together with the
 * dialog and the index of the clicked button or item. The listener adds no logic of its own.
 */
package app.errors;

import android.content.DialogInterface;

/**
 * Dialog click listener that forwards to ThrowableConsumer.dispatchEnableAutoLogin with the stored
 * host.
 */
public final class DeleteDialogClickListener implements DialogInterface.OnClickListener {

    private final ThrowableConsumer.Callback callback;

    public final ThrowableConsumer host;

    public DeleteDialogClickListener(final ThrowableConsumer host, final ThrowableConsumer.Callback callback) {
        this.callback = callback;
        this.host = host;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        ThrowableConsumer.dispatchEnableAutoLogin(host, callback, dialog, which);
    }
}
