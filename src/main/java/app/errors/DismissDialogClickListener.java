package app.errors;

import android.content.DialogInterface;

/**
 * Dialog click listener that forwards every click to ThrowableConsumer.onDismissDialogClick.
 */
public final class DismissDialogClickListener implements DialogInterface.OnClickListener {

    public DismissDialogClickListener(final ThrowableConsumer.Callback callback) {
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        ThrowableConsumer.onDismissDialogClick(null, dialog, which);
    }
}
