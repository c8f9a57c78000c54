/*
 * Holds only a callback. Every click hands it, the dialog and the clicked button or item index
 * unchanged to a static ThrowableConsumer method.
 */
package app.errors;

import android.content.DialogInterface;

/**
 * Dialog click listener that forwards every click to ThrowableConsumer.dispatchDismissClick.
 */
public final class DismissDialogClickListener implements DialogInterface.OnClickListener {

    private final ThrowableConsumer.Callback callback;

    public DismissDialogClickListener(final ThrowableConsumer.Callback callback) {
        this.callback = callback;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        ThrowableConsumer.dispatchDismissClick(callback, dialog, which);
    }
}
