package app.errors;

import android.content.DialogInterface;

/**
 * Dialog click listener that forwards every click to ThrowableConsumer.onResetDialogClick.
 */
public final class ResetDialogClickListener implements DialogInterface.OnClickListener {

    public ResetDialogClickListener(final ThrowableConsumer.Callback callback) {
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        ThrowableConsumer.onResetDialogClick(null, dialog, which);
    }
}
