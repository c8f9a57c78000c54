/*
 * Inert dialog whose overrides all do nothing: showing, dismissing, cancelling and listener setup
 * have no effect. isShowing and isDismissed report false, and getActivity returns null.
 * EditTextDialog.Builder.create returns it when building fails, so callers can call show on the
 * result without a null check.
 */
package com.dorrefen.bk.view.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.callback2.Action;
import app.events3.ServerEvent;
import app.events3.TrackableEventManager;
import app.resources4.EventTarget;
import app.support.LayoutIds;

class NullDialog extends AlertDialogFactory implements BkDialog2 {

    /**
     * Builds through the superclass with the nullDialog layout id.
     */
    NullDialog(Activity activity) {
        super(activity, LayoutIds.nullDialog);
    }

    @Override
    public void setCancelable2(boolean cancelable) {

    }

    @Override
    public void cancel() {

    }

    @Override
    public void runAfter(Action action) {

    }

    @Override
    public void dismiss() {

    }

    @Override
    public void setDialogListener(@Nullable TrackableEventManager.DialogListener listener) {

    }

    @Override
    public void setOnDismissListener2(DialogInterface.OnDismissListener onDismissListener) {

    }

    @Override
    public void setTargetEvent(@NonNull EventTarget eventTarget, @NonNull ServerEvent event) {

    }

    @Override
    public void setTrackFirst(boolean isFullscreen) {

    }

    @Override
    public boolean isDismissed() {
        return false;
    }

    @Override
    public boolean isShowing() {
        return false;
    }

    @Override
    public void present() {

    }

    @Nullable
    @Override
    public Activity getActivity() {
        return null;
    }

    @Override
    public void show() {

    }
}
