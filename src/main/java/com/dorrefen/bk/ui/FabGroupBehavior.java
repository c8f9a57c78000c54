/*
 * Moves a view group up while a Snackbar overlaps it, as a CoordinatorLayout behavior.
 * layoutDependsOn makes every SnackbarLayout sibling a dependency of the child. On each change of
 * such a dependency, the offset is recomputed from all overlapping snackbars and set as the
 * child's translationY. When a dependency is removed, the translation goes back to zero.
 */
package com.dorrefen.bk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;

import java.util.List;

public class FabGroupBehavior extends CoordinatorLayout.Behavior {
    public FabGroupBehavior() {
        super();
    }

    public FabGroupBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isSnackbarDependency(CoordinatorLayout parent, ViewGroup button, View dependency) {
        return dependency instanceof Snackbar.SnackbarLayout;
    }

    private float computeSnackbarOffset(CoordinatorLayout parent, ViewGroup button) {
        List<View> dependencies = parent.getDependencies(button);
        float snackbarOffset = 0f;
        for (View view : dependencies) {
            if (view instanceof Snackbar.SnackbarLayout
                    && parent.doViewsOverlap(button, view)) {
                // The offset starts at 0 and only takes smaller values, so the child only moves
                // up. For example, a snackbar 120 px high, sliding in at translationY 40, gives 40
                // - 120 = -80. With several overlapping snackbars, the most negative offset wins.
                snackbarOffset = Math.min(snackbarOffset, view.getTranslationY()
                        - view.getHeight());
            }
        }
        return snackbarOffset;
    }

    public boolean updateTranslation(CoordinatorLayout parent, ViewGroup button, View dependency) {
        final float snackbarOffset = computeSnackbarOffset(parent, button);
        button.setTranslationY(snackbarOffset);
        // Returning false tells CoordinatorLayout that the child's layout did not change; only its
        // translation was set.
        return false;
    }

    public void resetTranslation(CoordinatorLayout parent, ViewGroup button, View dependency) {
        // Resets to 0 without checking whether other snackbars still overlap.
        button.setTranslationY(0);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return isSnackbarDependency(parent, (ViewGroup) child, dependency);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        return updateTranslation(parent, (ViewGroup) child, dependency);
    }

    @Override
    public void onDependentViewRemoved(CoordinatorLayout parent, View child, View dependency) {
        resetTranslation(parent, (ViewGroup) child, dependency);
    }
}
