/*
 * Extends the platform Dialog with a weak link to its activity, guarded showing and dismissing,
 * and an optional countdown. show() goes through enqueue(), which hands the dialog to a
 * DialogQueue or shows it directly, while present() shows it directly on the main thread. Once
 * setDateFields has supplied a date, showing starts a handler loop that rewrites dateView every
 * second until the date passes and then dismisses. dismiss() clears countdownActive, which ends
 * the loop at its next tick.
 */
package com.dorrefen.bk.view.dialog;

import app.callback2.Function;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.TextView;

import app.support.BkDialogType;
import app.ui.util.DialogQueue;

import com.dorrefen.common.model.BkDeviceDate;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import app.log.Logger;

public class BkDialog extends Dialog implements DialogView {
    /**
     * Shared listener that only dismisses the dialog it is called for; builders use it as their
     * default button action.
     */
    static final DialogInterface.OnClickListener dismissListener = BkDialog::dismissInterface;
    /**
     * True while a countdown loop is scheduled; startCountdown checks it to avoid a second loop,
     * and each tick checks it to stop after dismiss().
     */
    private final AtomicBoolean countdownActive;
    private BkDeviceDate date;
    private transient TextView dateView;

    /**
     * Formatter for rendering date into text
     */
    private Function dateFormatter;
    /**
     * Held weakly, so getActivity returns null once the activity has been garbage-collected, and
     * callers check for that.
     */
    private final WeakReference activityRef;

    public BkDialog(Activity context) {
        this(context, BkDialogType.dialog_theme);
    }

    /**
     * Changes nothing unless view, date and formatter are all present.
     */
    private void updateText(TextView dateView, BkDeviceDate date) {
        if (dateView != null && date != null) {
            if (dateFormatter != null) {
                dateView.setText((CharSequence) dateFormatter.apply(date));
            }
        }
    }

    private static void dismissInterface(DialogInterface dialoginterface, int which) {
        dialoginterface.dismiss();
    }

    /**
     * Calls Dialog.show directly, bypassing enqueue and any queue; a BadTokenException from a
     * window that can no longer host the dialog is logged instead of thrown.
     */
    private void showIfActive(Activity context) {
        if (!context.isFinishing()) {
            try {
                super.show();
                if (date != null) {
                    startCountdown();
                }
            } catch (WindowManager.BadTokenException e) {
                Logger.tag("BkDialog").logError(e, e.getMessage());
            }
        }
    }

    /**
     * A plain dialog waits behind the queued ones.
     */
    @Override
    public boolean clearsQueue() {
        return false;
    }

    @Override
    public boolean isDismissed() {
        return false;
    }

    private void updateTextOnUiThread(BkDeviceDate dialogDate, TextView dateView) {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(() -> updateText(dateView, dialogDate));
        }
    }

    /**
     * The first tick runs after 50 ms and later ones every second on the handler's thread, with
     * currentDate refreshed in place. For a date 3 s ahead, ticks at about 0.05, 1.05 and 2.05 s
     * update the text, and the tick near 3.05 s finds the date no longer after now and dismisses.
     */
    private void startCountdown() {
        if (!countdownActive.get()) {
            countdownActive.set(true);
            BkDeviceDate currentDate = BkDeviceDate.now();
            // Bound to the calling thread's Looper, so startCountdown must run on a thread that
            // has one.
            Handler h = new Handler();

            final Runnable r = new Runnable() {
                @Override
                public void run() {
                    if (countdownActive.get()) {
                        currentDate.setTime(BkDeviceDate.now().getTime());
                        if (date != null && date.after(currentDate)) {
                            updateTextOnUiThread(date, dateView);

                            h.postDelayed(this, TimeUnit.SECONDS.toMillis(1));
                        } else {
                            BkDialog.this.dismiss();
                        }
                    }
                }
            };
            h.postDelayed(r, 50L);
        }
    }

    @Override
    public void dismissSafely() {
        if (this.isShowing()) {
            try {
                super.dismiss();
            } catch (IllegalArgumentException e) {
                Logger.tag("BkDialog").logWarning(e, e.getMessage());
            }
        }
    }

    @Override
    public void removeFrom(DialogQueue queue) {
        if (queue != null) {
            queue.dismissCurrent(this);
        }
        dismiss();
    }

    @Override
    public void dismiss() {
        dismissSafely();
        countdownActive.set(false);
    }

    @Override
    public void present() {
        Activity context = getActivity();
        if (context != null && !context.isFinishing()) {
            Runnable runnable = () -> showIfActive(context);
            if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
                context.runOnUiThread(runnable);
            } else {
                runnable.run();
            }
        }
    }

    void setDateFields(BkDeviceDate date, TextView dateView, Function dateFormatter) {
        this.date = date;
        this.dateView = dateView;
        this.dateFormatter = dateFormatter;
    }

    /**
     * With a null queue the dialog is shown at once; otherwise the queue decides when. The
     * countdown starts right after either call, even if the queue has not shown the dialog yet,
     * and any exception is logged.
     */
    public void enqueue(DialogQueue dialogQueue) {
        Activity context = getActivity();
        if (context != null && !context.isFinishing()) {
            try {
                if (dialogQueue != null) {
                    dialogQueue.enqueue(this);
                } else {
                    super.show();
                }
                if (date != null) {
                    startCountdown();
                }
            } catch (Exception e) {
                Logger.tag("BkDialog").logError(e, e.getMessage());
            }
        }
    }

    public BkDialog(Activity context, int theme) {
        super(context, theme);
        activityRef = new WeakReference(context);
        countdownActive = new AtomicBoolean(false);
    }

    public Activity getActivity() {
        return (Activity) activityRef.get();
    }

    /**
     * Routes every show, including a subclass's super.show(), through enqueue(null).
     */
    @Override
    public void show() {
        this.enqueue(null);
    }
}
