package app.errors;

import android.content.DialogInterface;

/**
 * Dialog click listener that forwards to ThrowableConsumer.onDeleteDialogClick with the stored
 * host.
 */
public final class DeleteDialogClickListener implements DialogInterface.OnClickListener {

    public final ThrowableConsumer host;

    public DeleteDialogClickListener(final ThrowableConsumer host, final ThrowableConsumer.Callback callback) {
        this.host = host;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        ThrowableConsumer.onDeleteDialogClick(host, null, dialog, which);
    }
}
