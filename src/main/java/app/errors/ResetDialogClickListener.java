/*
 * Holds only a callback. On every click it passes the callback, the dialog and the clicked button
 * or item index to a static ThrowableConsumer method, which handles everything.
 */
package app.errors;

import android.content.DialogInterface;

/**
 * Dialog click listener that forwards every click to ThrowableConsumer.dispatchAcknowledgeChoice.
 */
public final class ResetDialogClickListener implements DialogInterface.OnClickListener {

    private final ThrowableConsumer.Callback callback;

    public ResetDialogClickListener(final ThrowableConsumer.Callback callback) {
        this.callback = callback;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        ThrowableConsumer.dispatchAcknowledgeChoice(callback, dialog, which);
    }
}
