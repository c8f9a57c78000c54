/*
 * Runs a sparkle animation, in a container from the activity's own layout, while this BkDialog
 * variant is showing. setSparkling enables this only when GameSession.animationsSupported is true.
 * show() starts the animation after the base show, and dismiss() stops it before the base dismiss.
 * present() reaches show() on the main thread, so the animation also starts through that path.
 */
package com.dorrefen.bk.view.dialog;

import android.app.Activity;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.FrameLayout;

import app.support.BkDialogType;
import app.support.GameSession;
import app.support.MenuIds;

import com.dorrefen.bk.animations.SparklingEffectProvider;

import app.log.Logger;

public abstract class SparklingDialog extends BkDialog {
    private boolean sparkling;
    private final FrameLayout sparkleLayout;
    private final SparklingEffectProvider effectProvider;

    public SparklingDialog(Activity context) {
        this(context, BkDialogType.dialog_theme);
    }

    /**
     * Calls this class's show(), unlike BkDialog.showIfActive, so queue routing and the animation
     * both apply; a BadTokenException is logged as a warning.
     */
    private void showWithEffectIfActive(Activity context) {
        if (!context.isFinishing()) {
            try {
                show();
            } catch (WindowManager.BadTokenException e) {
                Logger.tag("BkSparklingDialog").logWarning(e, e.getMessage());
            }
        }
    }

    @Override
    public void dismiss() {
        // Stops the effect before the base dismissal.
        if (sparkling && sparkleLayout != null) {
            effectProvider.stopAnimation(sparkleLayout);
        }
        super.dismiss();
    }

    /**
     * Shows the dialog on the UI thread unless the activity is finishing.
     */
    @Override
    public void present() {
        Activity context = getActivity();
        if (context != null && !context.isFinishing()) {
            Runnable runnable = () -> showWithEffectIfActive(context);
            if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
                context.runOnUiThread(runnable);
            } else {
                runnable.run();
            }
        }
    }

    @Override
    public void show() {
        super.show();
        if (sparkling && sparkleLayout != null) {
            effectProvider.startAnimation(sparkleLayout, getActivity());
        }
    }

    public SparklingDialog(Activity context, int theme) {
        super(context, theme);
        // Looked up in the activity's layout, not the dialog's; findViewById yields null when the
        // activity has no such container, and show and dismiss then skip the effect.
        sparkleLayout = context.findViewById(MenuIds.sparkle_container);
        effectProvider = new SparklingEffectProvider();
    }

    public void setSparkling(boolean sparkling) {
        // Stays false on devices without animation support, whatever the caller passes.
        this.sparkling = sparkling && GameSession.animationsSupported;
    }
}
