/*
 * Holds only a callback. Each click passes it, the dialog and the clicked button or item index
 * unchanged to a static ThrowableConsumer method.
 */
package app.errors;

import android.content.DialogInterface;

/**
 * Dialog click listener that forwards every click to ThrowableConsumer.dispatchCloseClick.
 */
public final class SaveDialogClickListener implements DialogInterface.OnClickListener {

    private final ThrowableConsumer.Callback callback;

    public SaveDialogClickListener(final ThrowableConsumer.Callback callback) {
        this.callback = callback;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        ThrowableConsumer.dispatchCloseClick(callback, dialog, which);
    }
}
