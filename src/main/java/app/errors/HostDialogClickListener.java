package app.errors;

import android.content.DialogInterface;

/**
 * Dialog click listener that forwards to ThrowableConsumer.onHostDialogClick with the stored host.
 */
public final class HostDialogClickListener implements DialogInterface.OnClickListener {

    public final ThrowableConsumer host;

    public HostDialogClickListener(final ThrowableConsumer host, final ThrowableConsumer.Callback callback) {
        this.host = host;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        ThrowableConsumer.onHostDialogClick(host, null, dialog, which);
    }
}
