package app.errors;

import android.content.DialogInterface;

/**
 * Dialog click listener that forwards every click to ThrowableConsumer.onCancelDialogClick.
 */
public final class CancelDialogClickListener implements DialogInterface.OnClickListener {

    public CancelDialogClickListener(final ThrowableConsumer.Callback callback) {
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        ThrowableConsumer.onCancelDialogClick(null, dialog, which);
    }
}
