/*
 * Holds the settings of one tutorial step as values fixed at construction. The nested Builder
 * starts from defaults: centered gravity, touchable and cancelable, with no entries, target or
 * arguments. Each setter overrides one of these before build() copies them all into the private
 * constructor. The dialog reads them through package-level getters to choose texts, buttons,
 * highlight entries and arrow placement.
 */
package tutorial;

import android.os.Bundle;
import android.view.Gravity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ui.base.FragmentRequest;
import tutorial.Result.RegionResult;

@SuppressWarnings("WeakerAccess")
public final class TutorialStep {

    private final int offsetX;
    private final int offsetY;
    private final String nextTag;
    private final String tag;
    private final boolean blocking;
    private final boolean persistent;
    private final boolean cancelable;
    /**
     * Raw list whose first entry is the Result passed to Builder.addSteps, followed by its region
     * entries; null when addSteps is never called.
     */
    private final List steps;
    private final Class targetClass;
    private final Bundle arguments;
    private final boolean animated;
    private int gravity;
    private final boolean touchable;

    private TutorialStep(int gravity, int offsetX, int offsetY, boolean touchable, boolean cancelable, List steps, Class targetClass, Bundle arguments, boolean animated, boolean blocking, boolean persistent, String tag, String nextTag) {
        this.gravity = gravity;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.touchable = touchable;
        this.cancelable = cancelable;
        this.steps = steps;
        this.targetClass = targetClass;
        this.arguments = arguments;
        this.animated = animated;
        this.blocking = blocking;
        this.persistent = persistent;
        this.tag = tag;
        this.nextTag = nextTag;
    }

    int getOffsetX() {
        return offsetX;
    }

    public int getGravity() {
        return gravity;
    }

    List getSteps() {
        return steps;
    }

    Bundle getArguments() {
        return arguments;
    }

    public Class getTargetClass() {
        return targetClass;
    }

    int getOffsetY() {
        return offsetY;
    }

    String getNextTag() {
        return nextTag;
    }

    /** The name under which the step's cancel/complete events are tracked: its next tag ("tutorial2018.x.n"). */
    public String getTrackingName() {
        return nextTag;
    }

    String getTag() {
        return tag;
    }

    boolean isCancelable() {
        return cancelable;
    }

    boolean isTouchable() {
        return touchable;
    }

    boolean isBlocking() {
        return blocking;
    }

    boolean isAnimated() {
        return animated;
    }

    boolean isPersistent() {
        return persistent;
    }

    /**
     * Setters return the same builder for chaining; each build() call yields a new step with the
     * builder's current values.
     */
    public static class Builder {
        private int gravity = Gravity.CENTER;
        private int offsetX = 0;
        private int offsetY = 0;
        private boolean touchable = true;
        private boolean cancelable = true;
        private List steps = null;
        private Class targetClass = null;
        private Bundle arguments = null;
        private String nextTag;
        private boolean animated;
        private boolean blocking;
        private boolean persistent;
        private String tag;

        public Builder() {

        }

        public TutorialStep build() {
            return new TutorialStep(this.gravity, this.offsetX, this.offsetY, this.touchable, this.cancelable, this.steps, this.targetClass, this.arguments, this.animated, this.blocking, this.persistent, this.tag, this.nextTag);
        }

        /**
         * The dialog passes a nonzero value to TextView.setText(int) as a string resource id for
         * the title; 0 means no title is set.
         */
        public Builder setOffsetX(int offsetX) {
            this.offsetX = offsetX;
            return this;
        }

        /**
         * With Gravity.CENTER the arrow gravity stays CENTER wherever the target is; any other
         * value lets the target's position choose TOP or BOTTOM, and is used as-is only when no
         * rect is found or the step is touchable.
         */
        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        /**
         * Non-touchable steps get no OK button and are highlighted before the dialog is enqueued
         * rather than after layout.
         */
        public Builder setNotTouchable() {
            touchable = false;
            return this;
        }

        /**
         * In the dialog an animated step forces the arrow to lie horizontally beside the target.
         */
        public Builder setAnimated() {
            animated = true;
            return this;
        }

        /**
         * A persistent step cannot be closed with the back key and turns off the highlighter's
         * background.
         */
        public Builder setPersistent() {
            persistent = true;
            return this;
        }

        /**
         * A null bundle is replaced by an empty one, so arguments are non-null whenever a target
         * has been set.
         */
        public Builder setTarget(Class targetClass, Bundle arguments) {
            this.targetClass = targetClass;
            if (arguments == null) {
                this.arguments = new Bundle(0);
            } else {
                this.arguments = arguments;
            }
            return this;
        }

        /**
         * Targets FragmentRequest itself with empty arguments; this and setTarget overwrite each
         * other, whichever is called last.
         */
        public Builder setOverlay() {
            this.targetClass = FragmentRequest.class;
            this.arguments = new Bundle(0);
            return this;
        }

        public Builder setNextTag(String nextTag) {
            this.nextTag = nextTag;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        /**
         * Builds a new list with tag first and then each entry of va in order, e.g. addSteps(a, b,
         * c) yields [a, b, c]; a second call discards the first list instead of appending. The
         * dialog reads only entry 0.
         */
        public Builder addSteps(Result tag, RegionResult... va) {
            this.steps = Arrays.asList(va);
            List dummy = new ArrayList();
            dummy.add(tag);
            dummy.addAll(steps);
            this.steps = dummy;
            return this;
        }

        /**
         * Also clears touchable, so a blocking step gets no OK button, is highlighted before
         * enqueueing, and has its arrow removed (View.GONE).
         */
        public Builder setBlocking() {
            this.blocking = true;
            touchable = false;
            return this;
        }


    }
}
