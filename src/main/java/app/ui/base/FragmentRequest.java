package app.ui.base;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.callback2.ResultCallback;
import app.view.lifecycle.ViewLifecycle;
import functions.ArgumentFilter;
import mvp.MvpView;
import mvp.RefreshView;
import tutorial.TutorialTag;

import com.dorrefen.bk.ui.ModalActivity;
import com.dorrefen.bk.ui.main.BkBaseActivity;
import com.dorrefen.bk.ui.main.GameStackFragment;
import com.dorrefen.bk.ui.start.tutorial.ViewTag;

import java.util.ArrayList;
import java.util.List;

/**
 * A game screen that lives in one of the tab stacks of the game activity. It opens further screens
 * on top of itself, and lets the tutorial wait for it and find its tagged views.
 */
public abstract class FragmentRequest<P extends ViewLifecycle, V extends MvpView> extends FragmentUtils<P, V>
        implements RefreshView {

    /**
     * Tab type 1 is the castle and map tab, 2 the messages tab and 3 the alliance and profile tab.
     */
    private static final int DEFAULT_TAB_TYPE = 1;

    /**
     * True once onViewCreated() has run; ViewCreatedFragment sets it before the super call.
     */
    protected boolean viewCreated;

    /**
     * The tab this screen was opened from; -1 until push() hands it on.
     */
    private int tabType = -1;

    private final List<Runnable> readyActions = new ArrayList<>();

    /**
     * The type of the tab whose stack shows this screen. A screen that belongs to a fixed tab
     * overrides this; any other opens in the tab it was opened from.
     */
    public int getTabType() {
        // The screens of a fixed tab name it as their layout id (1 to 3, e.g. the alliance screen's 3).
        int fixedTab = getLayoutId();
        if (fixedTab >= 1 && fixedTab <= 3) {
            return fixedTab;
        }
        return tabType < 0 ? DEFAULT_TAB_TYPE : tabType;
    }

    /**
     * Same as {@link #getTabType()}: the game activity looks its stacks up by tab type.
     */
    public int getTabIndex() {
        return getTabType();
    }

    /**
     * True for a screen that replaces its stack's content instead of going on top of it.
     */
    public boolean hasBackNavigation() {
        return false;
    }

    public boolean showsBottomBar() {
        return false;
    }

    protected String getTitle() {
        return getTitleText();
    }

    /**
     * Opens the fragment on top of this screen: in this screen's tab stack, through a parent
     * screen that holds this one, or in a modal activity where there is no stack.
     */
    public void push(Fragment fragment) {
        if (fragment == null || getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        Fragment parent = getParentFragment();
        if (parent instanceof GameStackFragment && fragment instanceof FragmentRequest) {
            FragmentRequest<?, ?> request = (FragmentRequest<?, ?>) fragment;
            if (request.tabType < 0) {
                request.tabType = getTabType();
            }
            ((GameStackFragment) parent).navigateTo(request);
        } else if (parent instanceof FragmentRequest) {
            ((FragmentRequest<?, ?>) parent).push(fragment);
        } else {
            startActivity(ModalActivity.IntentBuilder.from(this)
                    .withArguments(fragment.getArguments())
                    .build(fragment.getClass()));
        }
    }

    /**
     * Opens the fragment on top of this screen's tab stack; stacked screens of its class whose
     * arguments the filter accepts are dropped (GameStackFragment.replaceTopFragments). Without a
     * tab stack it is push().
     */
    public void pushReplacing(FragmentRequest<?, ?> fragment, ArgumentFilter filter) {
        Fragment parent = getParentFragment();
        if (parent instanceof GameStackFragment) {
            ((GameStackFragment) parent).replaceTopFragments(fragment, filter);
        } else {
            push(fragment);
        }
    }

    // The screens name the same step in several ways; each of these is push().

    @Override
    public void showFragment(Fragment fragment) {
        push(fragment);
    }

    public void attachChild(Fragment fragment) {
        push(fragment);
    }

    public void openScreen(Fragment fragment) {
        push(fragment);
    }

    public void openFragment(Fragment fragment) {
        push(fragment);
    }

    public void pushFragment(Fragment fragment) {
        push(fragment);
    }

    public void addFragment(Fragment fragment) {
        push(fragment);
    }

    public void navigateTo(Fragment fragment) {
        push(fragment);
    }

    /**
     * Lets a screen handle the back key itself, for example by dismissing its selection; true
     * when it did. The stack asks its visible screens before it pops.
     */
    public boolean hasCustomMenu() {
        return false;
    }

    /**
     * True while this screen may not be reset or covered: a tab refresh keeps it and nothing is
     * pushed over it. Screens that must stay override this.
     */
    public boolean isBlocked() {
        return false;
    }

    /**
     * Closes the screens that were opened over this one's own content.
     */
    public void closeOverlays() {
        FragmentManager children = getChildFragmentManager();
        if (!children.isStateSaved() && children.getBackStackEntryCount() > 0) {
            children.popBackStack(children.getBackStackEntryAt(0).getId(),
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Hands a child screen's request on: it opens over this screen, or through the screens that
     * hold this one.
     */
    public void forwardToParent(FragmentRequest fragmentRequest) {
        push(fragmentRequest);
    }

    /**
     * Loads this screen's data again while the session is connected; else leaves the screen (pops
     * it from its stack, or finishes the modal activity that holds it).
     */
    protected void reloadOrDismiss() {
        if (isSessionConnected(session)) {
            refresh();
        } else if (getParentFragment() != null) {
            popBackStackIfAdded();
        } else if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Loads this screen's data again.
     */
    public void refresh() {
        if (isAdded()) {
            onLoadData();
        }
    }

    /**
     * Hands target to the callback once this screen's view exists, at once if it already does.
     */
    public void runWhenReady(final FragmentUtils target, final ResultCallback callback) {
        Runnable action = () -> callback.accept(target);
        if (viewCreated) {
            action.run();
        } else {
            readyActions.add(action);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
        List<Runnable> actions = new ArrayList<>(readyActions);
        readyActions.clear();
        for (Runnable action : actions) {
            action.run();
        }
    }

    /**
     * The line shown under the title in the activity's toolbar while this screen is shown; null for
     * none.
     */
    protected String getSubtitle() {
        return null;
    }

    /**
     * Shows this screen's subtitle in the activity's toolbar.
     */
    protected void updateSubtitle() {
        if (isVisible() && getActivity() instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setSubtitle(getSubtitle());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateSubtitle();
        // The tutorial's step that waits for a screen of this class shows on it (TutorialManager.addListener).
        if (session != null) {
            session.getTutorial().dispatchEvent(this);
        }
    }

    /**
     * The menu is built again when the screen's state changed, and the subtitle with it.
     */
    @Override
    public void onCreateMenu(Menu menu, MenuInflater inflater) {
        super.onCreateMenu(menu, inflater);
        if (isResumed()) {
            updateSubtitle();
        }
    }

    @Override
    public void onDestroyView() {
        viewCreated = false;
        super.onDestroyView();
    }

    /**
     * A screen that handles the back key itself while it is visible in a tab stack.
     */
    public interface BackPressHandler {
        void onBackPress();
    }

    /**
     * A screen that closes itself on the back key while it is visible in a tab stack.
     */
    public interface ExitHandler {
        void onExit();
    }

    /**
     * The back key reached the visible screen request, which handles it.
     */
    public static void handleBackPress(BackPressHandler handler, FragmentRequest request) {
        handler.onBackPress();
    }

    /**
     * The back key reached the visible screen request, which closes itself.
     */
    public static void handleExit(ExitHandler handler, FragmentRequest request) {
        handler.onExit();
    }

    /**
     * The screen the user sees: this one, or the inner screen that a holding screen shows.
     */
    public FragmentRequest getCurrentRequest() {
        return this;
    }

    /**
     * The tutorial step points at the view tagged with tag on this screen: the view is brought
     * into sight and the step's dialog is shown over the screen.
     */
    public void showTutorialTag(String tag, int stepId) {
        View root = getView();
        View view = root != null ? root.findViewWithTag(tag) : null;
        if (view != null) {
            view.requestRectangleOnScreen(new android.graphics.Rect(0, 0, view.getWidth(), view.getHeight()));
        }
        if (session != null && getActivity() instanceof BkBaseActivity) {
            session.getTutorial().showFragmentStep(this, ((BkBaseActivity) getActivity()).getPresenters());
        }
    }

    /**
     * The tutorial asks for the view tagged with tag; the callback receives it.
     */
    public void requestTarget(TutorialTag tag, ResultCallback callback) {
        dispatchPending(tag, callback);
    }

    /**
     * Hands the view tagged with tag to the callback. Screens whose views appear later override this
     * to wait for them.
     */
    public void dispatchPending(TutorialTag tag, ResultCallback callback) {
        attachTaggedAction(tag, true, callback);
    }

    /**
     * The view of this screen that carries the tag, or null. The back button is in the activity's
     * toolbar (ToolbarUtils.tagBackButton), outside the screen's own view.
     */
    protected View findTaggedView(TutorialTag tag) {
        View root = tag.equals(TutorialTag.of(ViewTag.BUTTON_BACK)) && getActivity() != null ? getActivity().getWindow().getDecorView() : getView();
        return root != null ? root.findViewWithTag(tag.tagName()) : null;
    }

    /**
     * Hands the tagged view to the callback if there is one: at once when now is true, else after
     * the next layout pass.
     */
    protected void attachTaggedAction(final TutorialTag tag, boolean now, final ResultCallback callback) {
        View root = getView();
        if (now || root == null) {
            View view = findTaggedView(tag);
            if (view != null) {
                callback.accept(view);
            }
        } else {
            root.post(() -> attachTaggedAction(tag, true, callback));
        }
    }
}
