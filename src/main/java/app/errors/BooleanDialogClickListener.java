package app.errors;

import android.content.DialogInterface;

/**
 * Dialog click listener that forwards to ThrowableConsumer.onBooleanDialogClick with the stored
 * flag.
 */
public final class BooleanDialogClickListener implements DialogInterface.OnClickListener {

    public final boolean flag;

    public BooleanDialogClickListener(final boolean flag, final ThrowableConsumer.Callback callback) {
        this.flag = flag;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        ThrowableConsumer.onBooleanDialogClick(flag, null, dialog, which);
    }
}
