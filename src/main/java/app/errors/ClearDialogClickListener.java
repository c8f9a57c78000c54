package app.errors;

import android.content.DialogInterface;

/**
 * Dialog click listener that forwards to ThrowableConsumer.onClearDialogClick with the stored
 * host.
 */
public final class ClearDialogClickListener implements DialogInterface.OnClickListener {

    public final ThrowableConsumer host;

    public ClearDialogClickListener(final ThrowableConsumer host, final ThrowableConsumer.Callback callback) {
        this.host = host;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        ThrowableConsumer.onClearDialogClick(host, null, dialog, which);
    }
}
