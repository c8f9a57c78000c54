/*
 * Hosts a single fragment under the tag "modal_fragment", whose class and arguments come from the
 * launching intent, as built by IntentBuilder. onCreate wires up the back callback, presenter,
 * layout, initial fragment, toolbar and EventBus registration, and onDestroy undoes them. The
 * shown fragment reports its menus and title through onStackChanged, which stores them and
 * invalidates the menu so onCreateMenu inflates each one. The back button, toolbar navigation and
 * FormSubmittedEvent all go through finishLaunch. It keeps a standalone ModalFragment, swaps back
 * to the fragment that onNewIntent set aside, or finishes the activity.
 */
package com.dorrefen.bk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import app.errors.BundleUtils;

import com.dorrefen.bk.ui.main.BkBaseActivity;
import com.dorrefen.bk.ui.main.BkFragmentFactory;
import com.dorrefen.bk.ui.main.GameScreenCallbacks;
import com.dorrefen.bk.ui.main.StackChangeListener;
import com.dorrefen.bk.util.collections.ArrayUtils;

import androidx.activity.result.contract.ActivityResultContracts;

import events.FormSubmittedEvent;
import events.ShowDialogEvent;

import io.reactivex.disposables.CompositeDisposable;

import rxutil.DisposableUtils;

import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.EventBus;

import app.ui.base.FragmentUtils;
import app.ui.base.MenuConfig;
import app.ui.base.ModalFragment;

import app.launcher.GameActivity2;
import app.callback2.ResultCallback;

import app.log.Logger;

import org.greenrobot.eventbus.ThreadMode;

import app.support.GameSession;
import app.support.LayoutIds;
import app.support.MenuIds;

import app.events.presenter.EventsFragment;

import app.ui.util.ToolbarUtils;
import app.ui.util.ViewUtils;

public class ModalActivity extends BkBaseActivity
        implements GameActivity2, StackChangeListener, MenuProvider {

    /**
     * Menu configs reported by the current fragment. Null entries are skipped, and the field is
     * cleared in onDestroy.
     */
    private MenuConfig[] menuProviders;

    /**
     * Title and type are stored only when a presenter exists, and are read only to build the menu
     * error log message.
     */
    String toolbarTitle = null;
    int toolbarType = -1;

    private GameScreenCallbacks presenter;

    /**
     * Both are created in field initializers, so they exist before onCreate;
     * registerForActivityResult must be called before the activity reaches STARTED.
     */
    private final OnBackPressedCallback backCallback = createBackCallback();
    private final ActivityResultLauncher resultLauncher = registerResultLauncher();
    private CompositeDisposable analytics;

    /**
     * The fragment removed by onNewIntent, re-added by finishLaunch. Only one level is kept.
     */
    private Fragment pendingFragment;

    /**
     * Needs presenter to be set already, since the presenter's toolbar view, if any, is added
     * inside the toolbar before it becomes the action bar.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) ViewUtils.findActivityView(this, MenuIds.TOOLBAR);
        ViewGroup.LayoutParams layoutParams =
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        var toolbarContainer = presenter != null ? presenter.getToolbarView() : null;
        if (toolbarContainer != null) {
            toolbar.addView(toolbarContainer, layoutParams);
        }
        setSupportActionBar(toolbar);
        ToolbarUtils.showBackAndUp(getSupportActionBar());

        // Navigation clicks take the same path as Back, through finishLaunch.
        toolbar.setNavigationOnClickListener(this::onNavigationClicked);
        addMenuProvider(this);

    }

    private void onNavigationClicked(View view) {
        finishLaunch();
    }


    private ActivityResultLauncher registerResultLauncher() {
        return registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> handleActivityResult(result));
    }

    private OnBackPressedCallback createBackCallback() {
        return new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // A FragmentUtils fragment whose onBackPressed returns true consumes Back, and the
                // activity stays open.
                Fragment shown = getSupportFragmentManager().findFragmentByTag("modal_fragment");
                if (shown instanceof FragmentUtils && ((FragmentUtils<?, ?>) shown).onBackPressed()) {
                    return;
                }
                finishLaunch();
            }
        };
    }

    private void handleActivityResult(@NonNull androidx.activity.result.ActivityResult result) {
        // Only RESULT_OK results that carry data reach handleNewIntent; cancelled or empty results
        // are dropped.
        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
            Intent intent = result.getData();
            handleNewIntent(intent);
        }
    }

    @Override
    public void onStackChanged(MenuConfig[] menus, String title, int type) {
        // The menus are stored and the menu invalidated even when there is no presenter to update
        // the toolbar.
        if (presenter != null) {
            presenter.updateToolbar(title, type);
            toolbarTitle = title;
            toolbarType = type;
        }
        menuProviders = menus;
        invalidateOptionsMenu();
    }

    protected void openFragment(FragmentUtils modalFragment) {
        Logger.tag("ModalActivity").debug("Opening fragment %s",
                modalFragment.getClass().getSimpleName());
        // Uses add, not replace, so callers must remove the old fragment themselves, as
        // onNewIntent and finishLaunch do.
        getSupportFragmentManager().
                beginTransaction().
                add(MenuIds.FRAGMENT_CONTAINER, modalFragment, "modal_fragment").
                commit();
    }

    @Override
    public void onMenuClosed(Menu menu) {
        MenuProvider.super.onMenuClosed(menu);
    }

    @Override
    public void onPrepareMenu(Menu menu) {
        MenuProvider.super.onPrepareMenu(menu);
    }

    @Override
    public void onCreateMenu(Menu menu, MenuInflater inflater) {
        // onCreateMenu runs again after each invalidateOptionsMenu, so the menu is cleared first
        // to keep items from piling up.
        menu.clear();
        if (!ArrayUtils.isEmpty(menuProviders)) {
            for (var menuProvider : menuProviders) {
                if (menuProvider != null) {
                    // A NullPointerException is caught per config, so one broken config is logged
                    // and the remaining configs are still inflated.
                    try {
                        var inflater1 = getMenuInflater();
                        inflater1.inflate(menuProvider.getMenuId(), menu);
                        menuProvider.getMenuCallback().onResult(menu);
                    } catch (NullPointerException e) {
                        String strToolBar =
                                ", mTitleToolBar = " + toolbarTitle + ", mTypeToolBar = " +
                                        toolbarType + ";";
                        Logger.tag("ModalActivity").error(e,
                                "NullPointerException on menu creation " + menuProvider + ", menuResource" + menuProvider.getMenuId() + strToolBar);
                    }
                }
            }
        }
    }

    @Override
    public boolean onMenuItemSelected(MenuItem menuItem) {
        if (!ArrayUtils.isEmpty(menuProviders)) {
            for (var menuProvider : menuProviders) {
                if (menuProvider != null) {
                    // Configs are asked in array order, and the first listener that returns true
                    // claims the click.
                    if (menuProvider.getListener().onMenuItemClick(menuItem)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    protected void removeFragment(Fragment fragment) {
        Logger.tag("ModalActivity").debug("Removing fragment %s",
                fragment.getClass().getSimpleName());
        // commitAllowingStateLoss lets the removal go through even after the activity state has
        // been saved.
        getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
    }

    /**
     * Builds an intent for this activity, with the fragment class under "fragment-class" and
     * optional arguments under "fragment-arguments". fragmentFromIntent reads both keys.
     */
    public static final class IntentBuilder {
        private final Context context;
        private Bundle arguments;

        private IntentBuilder(Context context) {
            this.context = context;
        }

        public static IntentBuilder from(Context context) {
            return new IntentBuilder(context);
        }

        public static IntentBuilder from(FragmentUtils fragment) {
            return new IntentBuilder(fragment.requireContext());
        }

        public IntentBuilder withArguments(Bundle arguments) {
            this.arguments = arguments;
            return this;
        }

        public Intent build(Class fragmentClass) {
            Intent result = new Intent(context, ModalActivity.class);
            // A Class is Serializable, so it is stored as a serializable extra.
            result.putExtra("fragment-class", fragmentClass);
            if (arguments != null) {
                result.putExtra("fragment-arguments", arguments);
            }
            return result;
        }
    }


    protected FragmentUtils fragmentFromIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        Class fragmentClass = (Class) BundleUtils.getSerializable(extras, "fragment-class");
        // With no extras at all, the arguments are null.
        Bundle arguments = extras != null ? extras.getBundle("fragment-arguments") : null;
        return BkFragmentFactory.createFragment(fragmentClass, arguments);
    }

    protected void showInitialFragment(Bundle savedInstanceState) {
        // On recreation the FragmentManager restores the earlier fragment, so adding it again
        // would show two copies.
        boolean isFirstLaunch = savedInstanceState == null;
        if (isFirstLaunch) {
            FragmentUtils modalFragment = fragmentFromIntent(getIntent());
            if (modalFragment != null) {
                openFragment(modalFragment);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered with this activity as lifecycle owner; onDestroy also disables and removes it
        // explicitly.
        getOnBackPressedDispatcher().addCallback(this, backCallback);
        analytics = new CompositeDisposable();

        // The presenter must exist before setupToolbar runs below, because setupToolbar asks it
        // for the toolbar view.
        if (presenter == null) {
            presenter = new GameScreenCallbacks(this);
        }

        setContentView(LayoutIds.MODAL_ACTIVITY);
        showInitialFragment(savedInstanceState);
        setupToolbar();
        // Registered last and unregistered in onDestroy, so the @Subscribe handlers only run while
        // the activity is alive.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            presenter.onDestroyView();
        }
        this.menuProviders = null;
        pendingFragment = null;

        EventBus.getDefault().unregister(this);
        DisposableUtils.dispose(analytics);
        backCallback.setEnabled(false);
        backCallback.remove();

        super.onDestroy();
    }

    /**
     * Example: with A shown, an intent for B removes A into pendingFragment and adds B. Back then
     * removes B, re-adds A and clears pendingFragment. The next Back finishes the activity.
     */
    @Override
    public void finishLaunch() {
        Fragment modalFragment = getSupportFragmentManager().findFragmentByTag("modal_fragment");
        if (modalFragment != null) {
            // A standalone ModalFragment makes this a no-op, so Back, navigation and form
            // submission leave the activity open.
            if (modalFragment instanceof ModalFragment && ((ModalFragment) modalFragment).isStandalone()) {
                return;
            } else if (pendingFragment != null && !pendingFragment.isDetached()) {
                removeFragment(modalFragment);
                openFragment((FragmentUtils) pendingFragment);
                pendingFragment = null;
                return;
            }
        }
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(@NonNull ShowDialogEvent events) {
        // Events that arrive while the activity is not resumed are ignored here.
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            events.getDialogFactory().create(this).show();
        }
    }


    /** The shown form was sent and its result set (CreateMessageFragment.closeWithResult): the shown host closes, as Back does. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(@NonNull FormSubmittedEvent event) {
        // Submitted forms are ignored unless the activity is resumed.
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            finishLaunch();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Fragment modalFragment = getSupportFragmentManager().findFragmentByTag("modal_fragment");
        FragmentUtils newFragment = fragmentFromIntent(intent);
        // An intent without a fragment, or for the fragment class already shown, is ignored,
        // and its arguments are dropped. When there is no current fragment, pendingFragment
        // becomes null.
        if (newFragment != null && (modalFragment == null || modalFragment.getClass() != newFragment.getClass())) {
            // Overwrites any earlier pending fragment. After A, then B, then C, Back from C
            // returns to B, and the next Back finishes.
            pendingFragment = modalFragment;
            if (modalFragment != null) {
                removeFragment(modalFragment);
            }
            openFragment(newFragment);
        }
    }

    @Override
    public ResultCallback getResultCallback() {
        // A new callback is created on each call.
        return GameSession.createResultCallback(this);
    }

    @Override
    public ActivityResultLauncher getResultLauncher() {
        return resultLauncher;
    }

    /**
     * Reacts only to the boolean extra; any other intent content is ignored.
     */
    public void handleNewIntent(Intent intent) {
        boolean navigateToEventsTabs = intent.getBooleanExtra(
                "ARG_IS_NAVIGATION_TO_TASKS_EVENTS", false);
        if (navigateToEventsTabs) {
            navigateToTasksEvents();
        }
    }

    /**
     * Starts ModalActivity with EventsFragment through the launcher, so its result comes back
     * through handleActivityResult.
     */
    public void navigateToTasksEvents() {
        var intent =
                IntentBuilder.from(this).build(EventsFragment.class);
        resultLauncher.launch(intent);
    }


}
