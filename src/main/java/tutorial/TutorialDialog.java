/*
 * Shows one tutorial step as a non-dimmed dialog over the current screen. It finds the step's
 * target through the host fragment, frames it, places a rotated arrow beside it and lays a
 * touch-catching view over it. runStep() sets up the texts, the OK button and an optional timer
 * that later reveals a fab. HighlightViews then resolves the target and hands back a gravity,
 * after which the arrow is aligned and the dialog is passed to enqueue with its DialogQueue.
 * Touchable steps are instead highlighted once the first layout pass completes. Taps and
 * ShowTutorialEvents report to the presenter with a proceed flag, and dismiss() tears down the
 * timer, handler callbacks and bus registration.
 */
package tutorial;

import com.dorrefen.bk.model.GameSession2;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.support.AnimIds;
import support.Config;
import app.support.DimenIds;
import app.support.LayoutIds;
import app.support.MenuIds;
import support.ThemeIds;
import app.events.presenter.EventsFragment;
import app.ui.base.FragmentRequest;
import app.ui.base.FragmentUtils;
import app.ui.util.DialogQueue;
import app.ui.util.ViewUtils;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.server.DefaultValues;
import com.dorrefen.bk.ui.game.castle.CastleFragment;
import com.dorrefen.bk.ui.start.tutorial.ViewTag;
import com.dorrefen.bk.util.collections.ArrayUtils;
import com.dorrefen.bk.view.AnimationListenerAdapter;
import com.dorrefen.bk.view.BkLayoutHighlighter;
import com.dorrefen.bk.view.dialog.BkDialog;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

import io.reactivex.Observable;
import events.ShowTutorialEvent;
import io.reactivex.android.schedulers.AndroidSchedulers;
import rxutil.DisposableUtils;
import io.reactivex.disposables.Disposable;
import org.greenrobot.eventbus.EventBus;
import app.callback2.Action;
import app.callback2.ResultCallback;
import app.callback2.TransitVisitor;
import app.log.Logger;
import tutorial.Result.RegionResult;
import tutorial.Result.TextResult;

/** Public: the event bus calls its ShowTutorialEvent handler by reflection, which a non-public class refuses. */
public class TutorialDialog extends BkDialog {
    /**
     * Fragment that owns the screen; its runtime type (CastleFragment, FragmentRequest or
     * EventsFragment) decides how a target is looked up, and it is handed to the presenter on
     * every report.
     */
    private final FragmentUtils host;
    /**
     * Server defaults read once at construction; they gate the cancel fab and give its delay in
     * interval ticks.
     */
    private final DefaultValues defaults;
    /**
     * Bound to the constructing thread's looper; every delayed callback goes through it so
     * dismiss() can drop them all at once.
     */
    private final Handler handler;
    private final TransitVisitor presenter;
    private final TextView titleView;
    private final TextView messageView;
    private final ImageView okButton;
    private final TutorialStep step;
    private final BkLayoutHighlighter highlighter;
    /**
     * Interval that reveals the fab; disposed before a new one starts, once the fab is shown, and
     * on dismiss.
     */
    private Disposable cancelTimer;
    private final View arrowView;
    /**
     * Pixel size of the default display, taken once; placement compares rect coordinate sums
     * against these, i.e. rect centers against the screen midlines.
     */
    private final int screenHeight;
    private final int screenWidth;
    /**
     * Overlay view moved onto the highlighted rect; it carries the click or touch listener that
     * stands in for the real target.
     */
    private final View targetView;
    /** The screen's dialog queue the dialog is shown through; TutorialManager closes the dialog through it. */
    final DialogQueue flowListener;
    private final HighlightViews animations;

    /** A tutorial step may always be closed. */
    public boolean canDismiss() {
        return true;
    }

    @Override
    public void dismiss() {
        // The timer is disposed, pending handler callbacks removed and the bus unregistered before
        // the dialog closes, so no callback reaches a dismissed dialog.
        DisposableUtils.dispose(cancelTimer);
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        super.dismiss();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(@NonNull ShowTutorialEvent event) {
        // handle the event after a short delay
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handleTutorialEvent(event);
            }
        }, 100);
    }

    private void handleTutorialEvent(ShowTutorialEvent event) {
        if (event.flag) {
            notifyPresenter(true);
        }
        notifyPresenter(true);
    }

    /*package private*/
    TutorialDialog(Activity activity, FragmentUtils host, TransitVisitor presenter, DialogQueue flowListener, TutorialStep step) {
        // Registers on the default EventBus here; dismiss() is the matching unregister, so a
        // dialog that is never dismissed stays registered.
        super(activity, ThemeIds.TUTORIAL_THEME);
        this.flowListener = flowListener;
        EventBus.getDefault().register(this);
        this.host = host;
        this.presenter = presenter;
        this.handler = new Handler();
        this.defaults = GameSession2.getInstance().getDefaultValues();
        this.step = step;

        // don't dim the content behind the dialog
        Window window = this.getWindow();
        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        // Stays non-cancelable only until bindStep, which resets it from the step's persistent
        // flag.
        this.setCancelable(false);

        View root = LayoutInflater.from(host.getContext()).inflate(LayoutIds.TUTORIAL_LAYOUT, null);
        // The listener removes itself on its first call, so showFirstStep runs once, after the
        // first layout pass when view bounds are known; by then the constructor has assigned
        // animations.
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (step.isTouchable()) {
                    animations.showFirstStep(step);
                }
            }
        });

        setContentView(root);

        Animation enterAnim = AnimationUtils.loadAnimation(host.getContext(), AnimIds.ENTER_ANIM);
        Animation exitAnim = AnimationUtils.loadAnimation(host.getContext(), AnimIds.EXIT_ANIM);
        Animation pulseStartAnim = AnimationUtils.loadAnimation(host.getContext(), AnimIds.PULSE_START_ANIM);
        Animation pulseEndAnim = AnimationUtils.loadAnimation(host.getContext(), AnimIds.PULSE_END_ANIM);

        highlighter = (BkLayoutHighlighter) ViewUtils.findDialogView(this, MenuIds.HIGHLIGHTER_VIEW);
        arrowView = ViewUtils.findDialogView(this, MenuIds.ARROW_VIEW);
        titleView = (TextView) ViewUtils.findDialogView(this, MenuIds.TITLE_VIEW);
        messageView = (TextView) ViewUtils.findDialogView(this, MenuIds.MESSAGE_VIEW);
        okButton = (ImageView) ViewUtils.findDialogView(this, MenuIds.OK_BUTTON);
        targetView = ViewUtils.findDialogView(this, MenuIds.TARGET_VIEW);

        titleView.setMovementMethod(new ScrollingMovementMethod());
        // The arrow stays hidden until bindStep's highlight callback sets its gravity and
        // visibility.
        arrowView.setVisibility(View.INVISIBLE);

        animations = new HighlightViews(enterAnim, exitAnim, pulseStartAnim, pulseEndAnim);

        Point point = getScreenSize();
        this.screenHeight = point.y;
        this.screenWidth = point.x;
    }

    /**
     * Display.getSize reports the display's app-usable size in pixels; since it is read only in
     * the constructor, a later rotation does not update the cached values.
     */
    private Point getScreenSize() {
        // noinspection deprecation
        Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point point = new Point();
        // noinspection deprecation
        display.getSize(point);
        return point;
    }

    /**
     * proceed is true for OK taps, bus events and cleared overlays, and false only for the cancel
     * fab.
     */
    private void notifyPresenter(boolean proceed) {
        presenter.accept(host, proceed, flowListener);
    }

    /*package private*/
    void runStep() {
        // The step's action is finishStep, so the dialog is enqueued only once applyStepHighlight
        // has produced a gravity.
        bindStep(() -> finishStep());
    }

    private void bindStep(Action action) {

        // The fab timer runs only when the server feature is on and the step is cancelable; any
        // earlier timer is disposed first so two never tick at once.
        if (defaults.featureCancelButton && step.isCancelable()) {
            DisposableUtils.dispose(cancelTimer);
            cancelTimer = Observable
                    .interval(1L, TimeUnit.SECONDS)
                    .share()
                    .filter(value -> isCancelTimeout(value))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(value -> setupFabButton(value), error -> logError(error));
        }

        // Touchable steps get the OK button, which reports proceed = true.
        if (step.isTouchable()) {
            okButton.setOnClickListener(this::onOkClick);
            okButton.setVisibility(View.VISIBLE);
            okButton.setTag(TutorialTag.of(ViewTag.BUTTON_OK).tagName());
        }

        // A nonzero offsetX goes to TextView.setText(int), which Android treats as a string
        // resource id; 0 leaves the title untouched. offsetY works the same for the message.
        int offsetX = step.getOffsetX();
        if (offsetX != 0) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(offsetX);
        }

        int offsetY = step.getOffsetY();
        if (offsetY != 0) {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(offsetY);
        }

        // Persistent steps cannot be closed with the back key.
        setCancelable(!step.isPersistent());

        // For non-touchable steps this callback waits until the target's rect is resolved; if no
        // rect arrives or the entry type is not handled, the arrow is never aligned and finishStep
        // never runs.
        animations.applyStepHighlight(step, (gravity) -> {
            // The callback is untyped, so the gravity arrives as a boxed Integer.
            setArrowGravity((Integer) gravity);
            // Blocking steps remove the arrow from layout entirely.
            arrowView.setVisibility(step.isBlocking() ? View.GONE : View.VISIBLE);

            action.call();
        });
    }

    /**
     * Interval ticks count from 0 after the first second, so with cancelButtonDisplayTime 3 the
     * match is the fourth tick, about four seconds in.
     */
    private boolean isCancelTimeout(Long seconds) {
        return seconds == defaults.cancelButtonDisplayTime;
    }

    private static void logError(Throwable error) {
        Logger.getLogger("TutorialDialog").e(error);
    }

    /**
     * Runs on the main thread for the matching tick and disposes the timer at the end, so the
     * interval stops and the fab is set up only once.
     */
    private void setupFabButton(Long seconds) {

        ImageView view = (ImageView) ViewUtils.findDialogView(this, MenuIds.FAB_BUTTON);

        // steps targeting a fab on the map or castle view move the fab to the start
        List<Result> steps = step.getSteps();
        if (!ArrayUtils.isEmpty(steps)) {
            Object o = steps.get(0).getValue();
            if (o instanceof TutorialTag) {
                String s = (((TutorialTag) o).tagName());
                if (s.equals(ViewTag.FAB_MAP.name()) || s.equals(ViewTag.FAB_CASTLE_VIEW.name())) {
                    // Replaces the fab's layout params outright with wrap-content size at
                    // Gravity.START.
                    view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START));
                }
            }
        }

        view.setOnClickListener(this::onFabClick);
        view.setVisibility(View.VISIBLE);

        DisposableUtils.dispose(cancelTimer);
    }

    private void onFabClick(View v) {
        notifyPresenter(false);
    }

    private void onOkClick(View v) {
        notifyPresenter(true);
    }

    /**
     * Mutates the arrow's existing FrameLayout params and sets them back, which requests a new
     * layout with the gravity; the cast requires a FrameLayout parent.
     */
    private void setArrowGravity(int gravity) {
        final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) arrowView.getLayoutParams();
        layoutParams.gravity = gravity;
        arrowView.setLayoutParams(layoutParams);
    }

    /**
     * Hides the tapped overlay at once and reports proceed after 100 ms; the report is dropped if
     * dismiss() clears the handler first.
     */
    private void hideViewDelayed(View view) {
        view.setVisibility(View.GONE);
        handler.postDelayed(() -> notifyPresenter(true), 100L);
    }

    private void finishStep() {
        enqueue(flowListener);
    }

    /**
     * Inner helper that uses the dialog's views, step and screen size; it resolves a step entry to
     * a screen rect, draws frame, arrow and overlay inside the highlighter and reports back
     * through ResultCallback.
     */
    private class HighlightViews {
        private final Animation enterAnim;
        private final Animation exitAnim;
        private final Animation pulseStartAnim;
        private final Animation pulseEndAnim;

        HighlightViews(Animation enterAnim, Animation exitAnim, Animation pulseStartAnim, Animation pulseEndAnim) {
            this.enterAnim = enterAnim;
            this.exitAnim = exitAnim;
            this.pulseStartAnim = pulseStartAnim;
            this.pulseEndAnim = pulseEndAnim;
        }

        /**
         * Picks the arrow's side and rotation from the rect's position. Example: screen 1000×2000,
         * rect (100,1500,300,1700), 60-pixel drawable, no OK button, gravity TOP, not forced:
         * top+bottom 3200 > 2000 so rectTooLow is true, overruleGravity is true and isHorizontal
         * is false; the arrow gets rotation 0 at x (400−60)/2 = 170, y 1500−60 = 1440, just above
         * the rect.
         */
        private void addArrow(Rect rect, int arrowGravity, boolean horizontalForced, boolean buttonOkPresent) {
            ImageView imageView = (ImageView) ViewUtils.inflateView(LayoutIds.ARROW_LAYOUT,
                    LayoutInflater.from(getContext()),
                    highlighter,
                    false);

            int width = imageView.getDrawable().getIntrinsicHeight();
            int height = imageView.getDrawable().getIntrinsicWidth();

            float rotate;
            int x;
            int y;

            // Compares the rect's vertical center with the screen midline without dividing: top +
            // bottom > screenHeight means the center lies below the midpoint.
            boolean rectTooLow = rect.top + rect.bottom > screenHeight;
            // True when exactly one of the two holds; it flips which of TOP or BOTTOM gives a
            // horizontal arrow and puts a vertical arrow above the rect instead of below.
            boolean overruleGravity = buttonOkPresent != rectTooLow;
            boolean isHorizontal = horizontalForced || (arrowGravity == Gravity.TOP && !overruleGravity) || (arrowGravity == Gravity.BOTTOM && overruleGravity);

            if (isHorizontal) {
                // Rects centered right of the midline get the arrow on their left, rotated -90;
                // others get it on their right, rotated 90.
                boolean left = rect.left + rect.right > screenWidth;
                rotate = left ? -90 : 90;
                x = left ? rect.left - width : rect.right;
                // always center the y.
                y = (rect.top + rect.bottom - width) / 2;
            } else {
                rotate = overruleGravity ? 0 : -180;
                x = (rect.left + rect.right - height) / 2;
                y = overruleGravity ? rect.top - width : rect.bottom;
            }

            FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams2.setMargins(x, y, 0, 0);
            layoutParams2.gravity = Gravity.TOP;
            imageView.setLayoutParams(layoutParams2);
            imageView.setRotation(rotate);

            if (Config.ANIMATIONS_ENABLED) {
                // Horizontal arrows play exitAnim, vertical ones enterAnim; with animations
                // disabled the arrow is static.
                imageView.startAnimation(isHorizontal ? exitAnim : enterAnim);
            }
            highlighter.addView(imageView);
        }

        /**
         * Each frame piece gets the same size and position: with rect (100,200,300,260), stroke 4
         * and margin 8, each is 204×64 at margins (92,192). All three share one LayoutParams
         * object.
         */
        private void addHighlightFrame(Rect rect) {
            ImageView imageViewTop = (ImageView) ViewUtils.inflateView(LayoutIds.HIGHLIGHT_FRAME_LAYOUT,
                    LayoutInflater.from(getContext()),
                    highlighter,
                    false);
            final ImageView imageViewLeft = (ImageView) ViewUtils.inflateView(LayoutIds.HIGHLIGHT_FRAME_LAYOUT,
                    LayoutInflater.from(getContext()),
                    highlighter,
                    false);
            final ImageView imageViewRight = (ImageView) ViewUtils.inflateView(LayoutIds.HIGHLIGHT_FRAME_LAYOUT,
                    LayoutInflater.from(getContext()),
                    highlighter,
                    false);

            ResourceManager resourceManager = ResourceManager.getInstance();
            int padding = resourceManager.getDimensionPixelSize2(DimenIds.FRAME_MARGIN);
            int frameWidth = resourceManager.getDimensionPixelSize2(DimenIds.FRAME_STROKE);


            int x = rect.left;
            int y = rect.top;
            int width = rect.right - x + frameWidth;
            int height = rect.bottom - y + frameWidth;

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
            layoutParams.setMargins(x - padding, y - padding, 0, 0);
            layoutParams.gravity = Gravity.TOP;

            imageViewTop.setLayoutParams(layoutParams);
            imageViewLeft.setLayoutParams(layoutParams);
            imageViewRight.setLayoutParams(layoutParams);

            if (Config.ANIMATIONS_ENABLED) {
                imageViewLeft.startAnimation(pulseStartAnim);
                imageViewRight.startAnimation(pulseEndAnim);
                // Restarts both pulses whenever the end pulse finishes, so the left and right
                // pieces keep pulsing in a loop; the top piece never animates.
                pulseEndAnim.setAnimationListener(new AnimationListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        super.onAnimationEnd(animation);
                        imageViewLeft.startAnimation(pulseStartAnim);
                        imageViewRight.startAnimation(pulseEndAnim);
                    }
                });
            }
            highlighter.addView(imageViewTop);
            highlighter.addView(imageViewLeft);
            highlighter.addView(imageViewRight);
        }

        /**
         * Places view exactly over rect using top-start margins inside a FrameLayout parent.
         */
        private void layoutView(Rect rect, View view) {
            int x = rect.left;
            int y = rect.top;
            int width = rect.width();
            int height = rect.height();
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
            layoutParams.setMargins(x, y, 0, 0);
            layoutParams.gravity = Gravity.TOP;
            view.setLayoutParams(layoutParams);
        }

        /**
         * Chooses the lookup by Result subtype; any other subtype is ignored and callback is never
         * called.
         */
        private void dispatchStep(Result result, ResultCallback callback) {
            if (result instanceof Result.RegionResult) {
                handleViewStep((RegionResult) result, callback);
            } else {
                if (result instanceof Result.TextResult) {
                    handleTextStep((Result.TextResult) result, callback);
                } else {
                    if (result instanceof Result.HabitatResult) {
                        handleHabitatStep((Result.HabitatResult) result, callback);
                    }
                }
            }
        }

        /**
         * Only a CastleFragment host can resolve a text entry, whose value must be a String; for
         * other hosts the callback never fires.
         */
        private void handleTextStep(TextResult result, ResultCallback callback) {
            if (host instanceof CastleFragment) {
                ((CastleFragment) host).setMapArguments((String) result.getValue(), rect -> applyHighlightRect(callback, (Rect) rect));
            }
        }

        /**
         * Same as handleTextStep for habitat entries, but the resulting rect is padded before use.
         */
        private void handleHabitatStep(Result.HabitatResult result, ResultCallback callback) {
            if (host instanceof CastleFragment) {
                ((CastleFragment) host).setHabitatArguments((PublicHabitat) result.getValue(), rect -> applyPaddedRect(callback, (Rect) rect));
            }
        }

        private void handleViewStep(final RegionResult result, final ResultCallback callback) {
            // The OK button is served from this dialog; other tags are resolved by the host: a
            // FragmentRequest, or else the task list (EventsFragment), or the cast fails.
            boolean okRequested = ((TutorialTag) result.getValue()).equals(TutorialTag.of(ViewTag.BUTTON_OK));
            if (okRequested) {
                forwardClick(result, callback, okButton);
            } else if (host.getClass() == FragmentRequest.class || host instanceof FragmentRequest) {
                ((FragmentRequest) host).requestTarget((TutorialTag) result.getValue(), (view) -> forwardClick(result, callback, (View) view));
            } else {
                ((EventsFragment) host).attachWhenReady((TutorialTag) result.getValue(), (value) -> forwardObjectClick(result, callback, value));
            }
        }

        private void forwardClick(final RegionResult result, final ResultCallback callback, final View view) {
            highlightView(result, callback, view);
        }

        /**
         * Same path as forwardClick for targets delivered as plain Objects; the target must be a
         * View.
         */
        private void forwardObjectClick(final RegionResult result, final ResultCallback callback, Object target) {
            highlightView(result, callback, (View) target);
        }

        /**
         * Installs the overlay's listener, then lets the highlighter highlight view and passes the
         * rect it returns to callback. The listener choice depends on the step's first entry, not
         * on result.
         */
        private void highlightView(final RegionResult result, final ResultCallback callback, View view) {
            @Nullable String firstTag = null;
            List<Result> steps = step.getSteps();

            boolean hasTag = !ArrayUtils.isEmpty(steps) && steps.get(0).getValue() instanceof TutorialTag;
            if (hasTag) {
                firstTag = ((TutorialTag) steps.get(0).getValue()).tagName();
            }

            // unit cells get the raw touches forwarded, everything else a click
            if (firstTag != null && firstTag.contains(ViewTag.UNIT.name()) && firstTag.contains("cell")) {
                targetView.setOnTouchListener(new TouchForwarder(view));
            } else {
                targetView.setOnClickListener(theView -> {
                    onViewClicked(result, view, theView);
                });
            }

            final Rect viewDimensions = highlighter.highlightView(view);
            callback.onResult(viewDimensions);
        }

        /**
         * A flag-clear entry hides the overlay and reports proceed; otherwise the tap is passed to
         * the real view and nothing is reported here.
         */
        private void onViewClicked(RegionResult result, View source, View theView) {
            if (result.isFlagClear()) {
                hideViewDelayed(theView);
            } else {
                source.performClick();
            }
        }

        /**
         * A null rect is ignored and the callback never fires; otherwise the rect is highlighted
         * unpadded and a tap on the overlay hides it and reports proceed.
         */
        private void applyHighlightRect(final ResultCallback callback, final Rect viewDimensions) {
            if (viewDimensions != null) {
                highlighter.setHighlightingRect(viewDimensions);
                targetView.setOnClickListener((v) -> {
                    hideViewDelayed(v);
                });
                callback.onResult(viewDimensions);
            }
        }

        /**
         * Grows the rect by HIGHLIGHT_PADDING on every side, e.g. (100,100,200,150) with padding
         * 10 becomes (90,90,210,160); that padded rect is both highlighted and passed on for
         * placement.
         */
        private void applyPaddedRect(final ResultCallback callback, final Rect viewDimensions) {
            if (viewDimensions != null) {
                int padding = ResourceManager.getInstance().getDimensionPixelSize2(DimenIds.HIGHLIGHT_PADDING);
                Rect rect = new Rect(viewDimensions.left - padding, viewDimensions.top - padding,
                        viewDimensions.right + padding, viewDimensions.bottom + padding);
                highlighter.setHighlightingRect(rect);
                targetView.setOnClickListener((v) -> {
                    hideViewDelayed(v);
                });
                callback.onResult(rect);
            }
        }

        /**
         * Used for touchable steps after layout; the gravity is discarded because bindStep has
         * already received the step's own gravity.
         */
        private void updatePlacement(TutorialStep step, Rect viewDimensions) {
            placeArrow(step, viewDimensions);
        }

        /**
         * Used for non-touchable steps; the computed gravity goes on to bindStep's callback, which
         * aligns the arrow and runs finishStep.
         */
        private void notifyPlacement(final ResultCallback callback, TutorialStep step, Rect viewDimensions) {
            int arrowGravity = placeArrow(step, viewDimensions);
            callback.onResult(arrowGravity);
        }

        private int placeArrow(TutorialStep step, Rect viewDimensions) {
            int arrowGravity;
            // A null rect, or one whose right or bottom is 0, counts as unresolved: nothing is
            // drawn and the step's own gravity is returned.
            if (viewDimensions != null && viewDimensions.right != 0 && viewDimensions.bottom != 0) {
                boolean isUpperHalf = viewDimensions.top + viewDimensions.bottom > screenHeight;
                arrowGravity = getArrowGravity(step, isUpperHalf);
                layoutView(viewDimensions, targetView);
                targetView.setVisibility(View.VISIBLE);
                addHighlightFrame(viewDimensions);
                // The OK button counts as present when the step has a tag or its first entry's
                // value equals the BUTTON_OK tag; this feeds addArrow's choice of side.
                boolean buttonOkPresent = step.getTag() != null || (!ArrayUtils.isEmpty(step.getSteps()) && ((Result) step.getSteps().get(0)).getValue().equals(TutorialTag.of(ViewTag.BUTTON_OK)));
                addArrow(viewDimensions, arrowGravity, step.isAnimated(), buttonOkPresent);
            } else {
                arrowGravity = step.getGravity();
            }
            return arrowGravity;

        }

        /**
         * Example: step gravity BOTTOM with a rect centered below the midline (isUpperHalf true)
         * gives TOP, and with a rect above it gives BOTTOM; step gravity CENTER always gives
         * CENTER.
         */
        private int getArrowGravity(TutorialStep step, boolean isUpperHalf) {
            int arrowGravity = Gravity.CENTER;

            if (step.getGravity() == Gravity.CENTER) {
                return arrowGravity;
            }
            if (isUpperHalf) {
                arrowGravity = Gravity.TOP;
            } else {
                arrowGravity = Gravity.BOTTOM;
            }
            return arrowGravity;
        }

        private void showFirstStep(TutorialStep step) {
            // we assume here that steps for highlighting should contain one elem.
            List<Result> steps = step.getSteps();
            if (!ArrayUtils.isEmpty(steps)) {
                // The first entry must be a RegionResult; its callback only places frame, arrow
                // and overlay.
                handleViewStep((RegionResult) steps.get(0), viewDimensions -> {
                    updatePlacement(step, (Rect) viewDimensions);
                });
            }
        }

        private void applyStepHighlight(TutorialStep step, ResultCallback callback) {
            // The highlighter draws its background only when the step is neither persistent nor
            // tagged.
            boolean clearBackGround = step.isPersistent() || TutorialDialog.this.step.getTag() != null;
            highlighter.setShouldDrawBackground(!clearBackGround);
            List<Result> steps = step.getSteps();
            // Touchable steps skip the lookup here because showFirstStep handles them after
            // layout; they and steps without entries get the step's own gravity at once.
            if (!ArrayUtils.isEmpty(steps) && !TutorialDialog.this.step.isTouchable()) {
                // we assume here that steps for highlighting should contain one elem.
                dispatchStep(steps.get(0), position -> {
                    notifyPlacement(callback, step, (Rect) position);

                });
            } else {
                callback.onResult(step.getGravity());
            }
        }
    }


    /**
     * Relays down, move and up events unchanged to the real view and consumes them; any other
     * action, such as a cancel, is neither forwarded nor consumed.
     */
    private static final class TouchForwarder implements View.OnTouchListener {
        private final View targetView;

        @Override
        public boolean onTouch(View src, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    targetView.dispatchTouchEvent(event);
                    return true;
                case MotionEvent.ACTION_MOVE:
                    targetView.dispatchTouchEvent(event);
                    return true;
                case MotionEvent.ACTION_UP:
                    targetView.dispatchTouchEvent(event);
                    return true;
            }
            return false;
        }

        private TouchForwarder(View targetView) {
            this.targetView = targetView;
        }
    }
}
