package app.errors;

import android.content.DialogInterface;

/**
 * Dialog click listener that forwards to ThrowableConsumer.onRetryDialogClick with the stored
 * host.
 */
public final class RetryDialogClickListener implements DialogInterface.OnClickListener {

    public final ThrowableConsumer host;

    public RetryDialogClickListener(final ThrowableConsumer host, final ThrowableConsumer.Callback callback) {
        this.host = host;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        ThrowableConsumer.onRetryDialogClick(host, null, dialog, which);
    }
}
