package app.errors;

import android.content.DialogInterface;

/**
 * Dialog click listener that forwards to ThrowableConsumer.onApplyDialogClick with the stored
 * host.
 */
public final class ApplyDialogClickListener implements DialogInterface.OnClickListener {

    public final ThrowableConsumer host;

    public ApplyDialogClickListener(final ThrowableConsumer host, final ThrowableConsumer.Callback callback) {
        this.host = host;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        ThrowableConsumer.onApplyDialogClick(host, null, dialog, which);
    }
}
