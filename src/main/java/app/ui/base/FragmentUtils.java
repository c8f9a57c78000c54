package app.ui.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.MenuProvider;

import app.callback2.ActionCallback;
import app.view.lifecycle.ViewLifecycle;
import app.errors.DefaultSchedulerProvider;
import app.errors.SchedulerProvider;
import app.errors.ThrowableConsumer;
import app.helpshift.HelpshiftSupport;
import app.launcher.GameActivity2;
import app.net.parse.ActivityContextSource;
import app.net.parse.RxNetHandlerFactory;
import app.net.parse.ThrowableConsumerProvider;
import app.androidutil.ViewDetacher;
import app.support.GameSession;
import com.dorrefen.bk.ui.main.ToolbarListener;
import org.greenrobot.eventbus.EventBus;
import host.ActivityHost;
import com.trello.rxlifecycle3.components.support.RxFragment;
import navigation.ScreenProvider;
import mvp.BuildingErrorListener;
import mvp.DialogView;
import mvp.MvpView;

import com.google.android.material.snackbar.Snackbar;
import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.net.ServerRequestManager;
import com.dorrefen.bk.ui.game.castle.CastleActionController;
import com.dorrefen.bk.ui.game.castle.CastleActionPopups;
import com.dorrefen.bk.ui.game.castle.CastleBaseView;
import com.dorrefen.bk.ui.main.BkBaseActivity;
import com.dorrefen.bk.ui.main.background.LifecycleAwarePresenter;
import com.dorrefen.bk.util.collections.ArrayUtils;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import visibility.VisibilityListener;
import visibility.VisibilityTracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.log.Logger;

/**
 * Base class for the game's fragments. It provides the common behaviour for all of them:
 * lifecycle logging, presenter setup, error handling and menu support.
 */
@SuppressFBWarnings(value = "EXTENDS_FRAGMENT", justification = "Some fragment has to extend from one fragment in order to be one. This fragment should be used throughout the game")
public abstract class FragmentUtils<P extends ViewLifecycle, V extends MvpView> extends RxFragment implements
        VisibilityListener, BuildingErrorListener, DialogView, CastleBaseView, MenuProvider {
    /**
     * When set, getMainController() and getFragmentSession() are taken from this host instead of
     * from the hosting activity.
     */
    public ScreenProvider host;
    public P presenter;
    protected boolean needsUpdate;
    protected GameSession session;
    private VisibilityListener listener;
    private CastleActionController dialogHolder;
    private RxNetHandlerFactory requestHolder;
    /**
     * Written by getTitleText() and read in onAttach(); it stays false until getTitleText() has
     * run at least once.
     */
    private boolean titleFallbackUsed = false;

    public final void showErrorMessage(int helpShiftTextId) {
        HelpshiftSupport.showSingleQuestion(getMainController(), String.valueOf(helpShiftTextId));
    }

    /** Shows the message text in an error dialog. */
    public final void showErrorMessage(String message) {
        new com.dorrefen.bk.view.dialog.AlertDialogFactory.Builder().setTitleResId(app.support.StringIds.ERROR_TITLE)
                .setMessageText(message).setPositiveButtonResId(app.support.StringIds.OK).create(requireActivity()).show();
    }

    public final void showInfoMessage(int helpShiftTextId) {
        HelpshiftSupport.showFaqSection(getMainController(), String.valueOf(helpShiftTextId));
    }

    /**
     * Shows the text as a short toast.
     */
    public void showToast(String message) {
        ResourceManager.getInstance().showToast(message);
    }

    /**
     * Shows a long snackbar on this fragment's view, or on the activity's content view while the
     * fragment has no view. Nothing is shown when neither view is available or the activity is
     * finishing.
     */
    public void showSnackbarText(String text) {
        View view = getView();
        Activity activity = getActivity();
        if (view == null) {
            if (activity != null && !activity.isFinishing()) {
                view = activity.findViewById(android.R.id.content);
            }
        }
        if (view != null) {
            Snackbar.make(view, text, Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Same view fallback as showSnackbarText(); a resId of -1 shows nothing.
     */
    public void showSnackbarResId(int resId) {
        View view = getView();
        Activity activity = getActivity();
        if (view == null) {
            if (activity != null && !activity.isFinishing()) {
                view = activity.findViewById(android.R.id.content);
            }
        }
        if (view != null) {
            if (resId != -1) {
                Snackbar.make(view, resId, Snackbar.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Collects the menu actions of this fragment.
     *
     * @return null if there is no action or the list of actions
     */
    public MenuConfig[] collectActions() {
        List<MenuConfig> actionList = new ArrayList<>();
        MenuConfig[] actions = createActions();
        if (!ArrayUtils.isEmpty(actions)) {
            Collections.addAll(actionList, actions);
        }

        return actionList.isEmpty() ? null : actionList.toArray(new MenuConfig[0]);
    }

    @Override
    public void onAppear() {
        if (listener != null) {
            listener.onAppear();
        }
    }

    @Override
    public void onDisappear() {
        if (listener != null) {
            listener.onDisappear();
        }
    }

    @Override
    public final void onFailure(Throwable error) {
        // A new handler is built on every call, and a null consumer drops the error without any
        // output.
        ThrowableConsumer consumer = createErrorHandler().getConsumer();
        if (consumer != null) {
            consumer.handle(error);
        }
    }

    @Override
    public void onError(Throwable error) {
        // Same handling as onFailure(), but subclasses may override it.
        ThrowableConsumer consumer = createErrorHandler().getConsumer();
        if (consumer != null) {
            consumer.handle(error);
        }
    }

    @Override
    public CastleActionController getCastleListener() {
        // Only set between onCreateView() and onDestroyView(); a call outside that window throws.
        if (dialogHolder == null) {
            throw new IllegalStateException("mIDialogHolderViews is null");
        }
        return dialogHolder;
    }

    public RxNetHandlerFactory getRequestHolder() {
        // Created lazily and released in onDestroy(), so a call after onDestroy() builds a new
        // one.
        if (requestHolder == null) {
            requestHolder = new ServerRequestManager(this);
        }
        return requestHolder;
    }

    /**
     * The title the host set for this screen; null while none is set.
     */
    private String titleOverride;

    /**
     * The host sets the screen's title; getTitleText() returns it from now on.
     */
    public void setTitle(String title) {
        titleOverride = title;
    }

    /**
     * The stack drops this screen: the work it still runs for its view is disposed.
     */
    public void release() {
        if (requestHolder != null) {
            requestHolder.destroy();
            requestHolder = null;
        }
    }

    /**
     * Retrieves the title text for the fragment
     *
     * @return the text of {@link #getTitleResId()} if it is set, an empty string if it
     * can't be resolved yet, otherwise {@link #getTitleFallback()}
     */
    public final String getTitleText() {
        if (titleOverride != null) {
            return titleOverride;
        }
        int resId = getTitleResId();
        if (resId != 0) {
            try {
                // On success, the flag is set only for FragmentRequest subclasses, so those still
                // show the empty state on the next attach.
                titleFallbackUsed = this instanceof FragmentRequest;
                return ResourceManager.getInstance().getStringFromContext(getContext(), resId);
            } catch (IllegalStateException e) {
                // When the string can't be resolved yet, an empty title is returned and the next
                // onAttach() shows the empty state.
                titleFallbackUsed = true;
                return "";
            }
        } else {
            return getTitleFallback();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // set by getTitleText()
        if (titleFallbackUsed) {
            showEmptyState();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.tag(getLogTag()).debug("onCreate");
        // onViewCreated() loads data only while this is true; clearNeedsUpdate() turns it off
        // until the next onCreate().
        needsUpdate = true;
        session = createSession();
        // Without an ActivityHost there is no visibility tracking, and onAppear() and
        // onDisappear() do nothing.
        if (getFragmentSession() != null) {
            listener = new VisibilityTracker(getFragmentSession());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new popup controller for every view; getCastleListener() depends on it until
        // onDestroyView().
        dialogHolder = new CastleActionPopups();
        dialogHolder.attachFragment(this);

        Logger.tag(getLogTag()).debug("onCreateView");
        // The session is read again for each new view; createSession() therefore runs twice before
        // the first view exists.
        session = createSession();
        final GameSession sessionLocal = session;
        // Equivalent to isSessionRequired() || isSessionConnected(sessionLocal). Screens that
        // require a session always get a presenter, and the others only get one with a connected
        // session. Otherwise the presenter keeps its previous value, which is null on the first
        // view.
        if (isSessionRequired() || (!isSessionRequired() && isSessionConnected(sessionLocal))) {
            presenter = obtainPresenter();
            presenter.attachObserver(createView());
            if (presenter instanceof ActionCallback) {
                ((ActionCallback) presenter).onResult(getRequestHolder());
            }
            if (presenter instanceof LifecycleAwarePresenter) {
                ((LifecycleAwarePresenter) presenter).setFragmentLifecycleProvider(this);
            }
        } else {
            Logger.tag(getLogTag()).warn("Fragment must have session, but it doesn't have");
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        Logger.tag(getLogTag()).debug("onDestroy");
        // Nulled after destroy, so a later getRequestHolder() call builds a fresh holder instead
        // of reusing the destroyed one.
        if (requestHolder != null) {
            requestHolder.destroy();
            requestHolder = null;
        }

        listener = null;
        EventBus bus = EventBus.getDefault();
        // Only a registered fragment is unregistered, so the bus keeps no reference once this
        // fragment is destroyed.
        if (bus.isRegistered(this)) {
            bus.unregister(this);
        }

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // The field is cleared, so getCastleListener() throws until the next onCreateView().
        if (dialogHolder != null) {
            dialogHolder.onDestroyView();
            dialogHolder = null;
        }

        Logger.tag(getLogTag()).debug("onDestroyView");
        // The presenter is not cleared here and survives until onCreateView() replaces it.
        if (presenter != null) {
            presenter.onDestroyView();
        }

        Activity activity = getActivity();
        if (session != null && activity != null) {
            // This detaches from the activity's content view, not from this fragment's own view.
            ViewDetacher.detach(session, activity.findViewById(android.R.id.content));
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        Logger.tag(getLogTag()).debug("onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.tag(getLogTag()).debug("onResume");
        if (subscribesToEvents() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        if (subscribesToEvents() && EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onStop();
    }

    /** A screen with event handlers (@Subscribe) answers true: it is registered on the event bus while it is shown. */
    protected boolean subscribesToEvents() {
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger.tag(getLogTag()).debug("onSaveInstanceState");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Logger.tag(getLogTag()).debug("onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        // Bound to the view lifecycle owner, so the menu provider is removed again when the view
        // is destroyed.
        requireActivity().addMenuProvider(this, getViewLifecycleOwner());
        if (needsUpdate) {
            // This uses the same session rule as onCreateView(), with the session read there. Data
            // loads on each new view until clearNeedsUpdate() is called.
            if (isSessionRequired() || (!isSessionRequired() && isSessionConnected(session))) {
                onLoadData();
            }
        }
    }

    /**
     * Tells the screen under this one on the stack that its data changed here: it reloads now when
     * it has a view, else when its view is created again.
     */
    protected void notifyParent() {
        if (!isAdded()) {
            return;
        }
        java.util.List<androidx.fragment.app.Fragment> fragments = getParentFragmentManager().getFragments();
        int index = fragments.indexOf(this);
        if (index > 0 && fragments.get(index - 1) instanceof FragmentUtils) {
            FragmentUtils<?, ?> parent = (FragmentUtils<?, ?>) fragments.get(index - 1);
            if (parent.getView() != null && isSessionConnected(parent.session)) {
                parent.onLoadData();
            } else {
                parent.needsUpdate = true;
            }
        }
    }

    /**
     * Pops the back stack of the parent fragment manager if this fragment is added.
     */
    protected void popBackStackIfAdded() {
        if (isAdded()) {
            getParentFragmentManager().popBackStack();
        }
    }

    private P obtainPresenter() {
        return createPresenter();
    }

    /**
     * Returns false for a null session.
     */
    public static boolean isSessionConnected(GameSession session) {
        return session != null && session.session.isConnected();
    }

    @Override
    public void onPrepareMenu(Menu menu) {
        MenuProvider.super.onPrepareMenu(menu);
    }

    /**
     * Use this method to obtain an appropriate presenter instance.
     *
     * @return the presenter for the according fragment
     */
    protected abstract P createPresenter();

    @Override
    public void onCreateMenu(Menu menu, MenuInflater inflater) {

    }

    public void clearNeedsUpdate() {
        needsUpdate = false;
    }

    /**
     * Called from both onCreate() and onCreateView(), so an override runs more than once per
     * fragment.
     */
    public GameSession createSession() {
        return GameSession.from(getContext());
    }

    /**
     * Returns a new handler bound to this fragment on every call.
     */
    protected final ThrowableConsumerProvider createErrorHandler() {
        return new ActivityContextSource(this);
    }

    protected abstract MvpView createView();

    /**
     * The default wraps createMenuAction() in a one-element array, or returns null when there is
     * no action.
     */
    protected MenuConfig[] createActions() {
        MenuConfig action = createMenuAction();
        return action == null ? null : new MenuConfig[]{action};
    }

    /**
     * Provides the layout for this fragment.
     *
     * @return the layout to be used
     */
    public int getLayoutId() {
        return 0; // 0 is used when a fragment provides no id
    }

    /**
     * Gets the logging tag for the current fragment
     *
     * @return The logging tag
     */
    public abstract String getLogTag();

    protected int getTitleResId() {
        return 0; // 0 will be used if no title id is provided
    }

    /**
     * This title will be used if {@link #getTitleResId()} returns 0. By default the title is null.
     */
    protected String getTitleFallback() {
        return null;
    }

    @Override
    public void onMenuClosed(Menu menu) {
        MenuProvider.super.onMenuClosed(menu);
    }

    public int getOptionsMenuId() {
        return 0;
    }

    /**
     * Throws ClassCastException if the activity is not a GameActivity2, and returns null while
     * detached.
     */
    public final GameActivity2 getGameActivity() {
        return (GameActivity2) getActivity();
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        return false;
    }

    public final ActivityHost getFragmentSession() {
        // Without a host, the activity must implement ActivityHost, or the cast throws
        // ClassCastException.
        return host != null ? host.getSession() : (ActivityHost) getActivity();
    }

    protected final SchedulerProvider getSchedulerProvider() {
        // Falls back to a new DefaultSchedulerProvider whenever no main controller is available,
        // for example while detached.
        return getMainController() != null ? getMainController().getScheduler() : new DefaultSchedulerProvider();
    }

    /**
     * Returns the main activity of this fragment, taken from the {@link #host} if it is set
     * and from {@link #getActivity()} otherwise.
     *
     * @return The main activity instance
     */
    public final BkBaseActivity getMainController() {
        return host != null ? host.getMainController() : (BkBaseActivity) getActivity();
    }

    /**
     * The kind of content the screen shows, which the shell's tab badge and content slot are keyed
     * by; 0 for none.
     */
    public int getContentType() {
        return 0;
    }

    /**
     * The screen's depth in its tab: 0 for a tab's root screen, 1 for a detail, 2 for a detail of
     * a detail.
     */
    public int getScreenLevel() {
        return 0;
    }

    /**
     * How many resources the top bar shows while this screen is open; 0 for none.
     */
    public int getTopBarResourceCount() {
        return 0;
    }

    /**
     * The number of columns the screen names for its cells. No cell names which cells go side by side, so the
     * section list is a plain list whatever the count (RecyclerViewController), each row at its whole width.
     */
    public int getSpanCount() {
        return 1;
    }

    /**
     * The screen's own back handling: true when it handled back (the screen stays), false to let
     * the host go back. Screens without their own handling keep this.
     */
    public boolean onBackPressed() {
        return false;
    }

    /** The index of the host's tab this screen belongs to; -1 (the default) for none. */
    public int getNavigationIndex() {
        return -1;
    }

    /**
     * Shows the count on the host tab of this screen ({@link #getNavigationIndex()}); 0 hides it.
     * Nothing happens for screens without a tab or outside the game activity.
     */
    public void setBadge(int count) {
        final int position = getNavigationIndex();
        if (position >= 0 && getActivity() instanceof ToolbarListener) {
            ((ToolbarListener) getActivity()).setTabCounter(position, count);
        }
    }

    /** The confirm and purchase dialogs of this screen. */
    public final DialogHelper dialogHelper() {
        return new DialogHelper(this);
    }

    /**
     * Shows nothing by default; fragments with an empty state override it.
     */
    public void showEmptyState() {
    }

    protected abstract void onLoadData();

    /**
     * While this is false, presenter creation and data loading need a connected session.
     */
    protected boolean isSessionRequired() {
        return false;
    }

    protected MenuConfig createMenuAction() {
        return null;
    }

}
