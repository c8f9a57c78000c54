package com.dorrefen.bk.view.dialog;

import android.content.DialogInterface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.callback2.Action;
import app.events3.ServerEvent;
import app.events3.TrackableEventManager;
import app.resources4.EventTarget;

/**
 * Dialog contract for cancel behavior, track-first, content, listeners and showing with a result;
 * NullDialog implements it with no-ops.
 */
public interface BkDialog2 {

    void setCancelable2(boolean cancelable);

    void setTrackFirst(boolean isFullscreen);

    void runAfter(final Action action);

    void dismiss();

    void setDialogListener(@Nullable TrackableEventManager.DialogListener listener);

    void show();

    void setOnDismissListener2(DialogInterface.OnDismissListener onDismissListener);

    void setTargetEvent(@NonNull final EventTarget eventTarget, @NonNull final ServerEvent event);

    /**
     * One dialog request: flags, target screen, link, action code, dialog, event and payload.
     */
    interface DialogAction {

        int getFlags();

        String getScreen();

        String getLink();

        int getAction();

        BkDialog2 getDialog();

        ServerEvent getEvent();

        Object getPayload();
    }

}
