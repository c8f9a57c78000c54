/*
 * Fragment that holds one tab's stack of child content fragments. The root is created in onCreate
 * from the class stored under the "fragment" argument. Pushed requests replace the content
 * container and go on the back stack. openFragmentWithTitle pops everything above the root and
 * sets the tab title and toolbar. The child list comes from the pager's FragmentChildTracker,
 * reached through the GameActivity. Anything that reads the stack therefore sees an empty list
 * while the activity, pager or tracker is absent.
 */
package com.dorrefen.bk.ui.main;

import functions.ArgumentFilter;
import app.callback2.ObjectPredicate;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.ui.base.FragmentRequest;
import app.ui.base.FragmentUtils;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.ext.exceptions.DumbDeveloperException;
import com.dorrefen.bk.ui.game.castle.CastleFragment;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import app.errors.BundleUtils;
import utils.FragmentIdProvider;
import utils.FragmentTagFormat;
import app.errors.Preconditions;

import app.support.LayoutIds;
import app.support.MenuIds;
import app.support.StringIds;

import app.log.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressFBWarnings(
        value = "EXTENDS_FRAGMENT",
        justification = "Since this fragment does not use Presenters and Views (as they are not needed) this is allowed to extend from Fragment."
)
public class GameStackFragment extends Fragment {

    /**
     * True for any non-null fragment; the pager uses it to pick the first non-null child as a
     * stack's root.
     */
    public static final ObjectPredicate FRAGMENT_FACTORY = fragment -> isNotNull((Fragment) fragment);

    public void navigateTo(FragmentRequest fragmentRequest) {
        GameActivity game = getGameActivity();
        // The target is the stack for the request's tab, not necessarily this one; it is null when
        // there is no activity or that tab's stack is not created yet.
        GameStackFragment target = game != null ? game.getFragmentAt(fragmentRequest.getTabType())
            : null;
        // select the tab of the target stack if it is not this one
        if (game != null && target != this) {
            game.selectTab(FragmentStackAdapter.getPositionForType(fragmentRequest.getTabType()));
        }
        if (target != null) {
            if (fragmentRequest.hasBackNavigation()) {
                // Requests with back navigation reset that stack to its root and only set the
                // title and toolbar.
                target.openFragmentWithTitle(fragmentRequest);
            } else {
                // Requests without back navigation are pushed on top of the target stack.
                target.onFragmentPushed(fragmentRequest);
            }
        }
    }

    private static boolean isNotNull(Fragment fragment) {
        return fragment != null;
    }

    public static GameStackFragment newInstance(Class fragmentClass) {
        return BkFragmentFactory.createStackFragment(fragmentClass, "fragment");
    }

    /**
     * Returns the type of the general fragment stored within
     *
     * @return the type of the general fragment
     */
    protected Class getFragmentClass() {
        // Reads back the Class that BkFragmentFactory.createStackFragment stored under the same
        // "fragment" key.
        return (Class) BundleUtils.getSerializable(getArguments(), "fragment");
    }

    /**
     * Replaces the current content fragment with the fragment from the request. Adds the new request
     * to the back stack.
     *
     * @param request The new fragment to show
     */
    protected void onFragmentPushed(FragmentRequest request) {
        GameActivity game = getGameActivity();
        // The activity is notified only after the push transaction is built and, if possible,
        // committed.
        pushFragment(request);
        if (game != null) {
            game.notifyFragmentPushed(request);
        }
    }

    protected GameActivity getGameActivity() {
        return (GameActivity) getActivity();
    }

    private void pushFragment(FragmentRequest request) {
        final FragmentTransaction t = getChildFragmentManager().beginTransaction();
        // Content fragments share one container; replace shows only the new one, and
        // addToBackStack lets a back press pop it.
        t.replace(MenuIds.fragmentContainer, (Fragment) request);
        t.addToBackStack(null);
        // The commit is skipped when the activity is missing or finishing, but the toolbar is
        // still updated.
        if (getGameActivity() != null && !getGameActivity().isFinishing()) {
            t.commit();
        }
        updateToolbarVisibility(request);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup container,
        @Nullable Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.gameStackFragment, container, false);
    }

    protected void addInitialFragment() {
        FragmentManager
            printed = getChildFragmentManager();
        Class<? extends FragmentRequest> fragmentClass = getFragmentClass();

        int mId = FragmentIdProvider.getFragmentId(this);
        // The root's tag combines this fragment's id with position 0.
        String tag = FragmentTagFormat.DEFAULT.format(mId, 0 );
        FragmentRequest f = (FragmentRequest) BkFragmentFactory
            .createFragment(fragmentClass, null);
        if (f != null) {
            // commitNow adds the root before onCreate returns, so later list lookups already see
            // it. If the factory returned null, no root is added.
            printed.beginTransaction().add(MenuIds.fragmentContainer, f, tag).commitNow();
        }
    }

    /**
     * Rebuilds the part of the stack above the root, dropping earlier entries that match the new
     * request.
     */
    public void replaceTopFragments(FragmentRequest with, ArgumentFilter except) {
        FragmentManager fm = getChildFragmentManager();
        List<Fragment> fragments = getFragmentList();
        FragmentTransaction ft = fm.beginTransaction();
        List<Fragment> requests = new ArrayList<>();
        try {
            // Walks from the top down to index 1, so the root at index 0 is never touched.
            for (int index = fragments != null ? fragments.size() - 1 : -1; index > 0; index--) {
                Fragment f = fragments.get(index);
                if (f != null) {
                    // A fragment is dropped only when it has the same class as with, except is
                    // non-null and except accepts its arguments. Example: for [Root, A, B] where B
                    // matches, B is dropped, A is kept, then A and with are pushed again.
                    if (!f.getClass().equals(with.getClass())
                        || except == null || !except.apply(f.getArguments())) {
                        requests.add(f);
                    }
                    // Releases the fragment being removed.
                    releaseFragmentAt(fragments, index);
                    // Each removal also pops one back-stack entry immediately, keeping back-stack
                    // depth in step with the list.
                    fm.popBackStackImmediate();
                    ft.remove(f);
                }
            }
            ft.commitNow();
        } catch(IllegalStateException e) {
            // On an IllegalStateException the removal stops, but the surviving fragments and with
            // are still pushed.
            Logger.tag("GameStackFragment").error(e);
        }
        // Re-pushes the surviving fragments bottom first, keeping their stack order. After that,
        // the new request goes on top.
        Collections.reverse(requests);
        for (Fragment request : requests) {
            if (request != null) {
                navigateTo((FragmentRequest) request);
            }
        }
        navigateTo(with);
    }

    /**
     * Returns an uncommitted transaction; the caller decides between commitNow and commit. The
     * back-stack pops have already run immediately.
     */
    private FragmentTransaction removeFragmentsFrom(int index) {
        FragmentManager fDisabled= getChildFragmentManager();
        List<Fragment> fragments = getFragmentList();
        FragmentTransaction ft = fDisabled.beginTransaction();
        // Removes fragments from the top down to index inclusive. Each removed fragment is
        // released, and the fragment below index is never released.
        for (int i = fragments != null ? fragments.size() - 1 : -1; i >= index; i--) {
            Fragment f = fragments.get(i);
            if (f != null) {
                if (i >= index) {
                    releaseFragmentAt(fragments, i);
                }
                fDisabled.popBackStackImmediate();
                ft.remove(f);
            }
        }
        return ft;
    }

    public void openFragmentWithTitle(FragmentRequest fragment) {
        /* pop all fragments except the primary one */
        popAllFragments();
        /* request new title and store it */
        String title;
        if (fragment instanceof CastleFragment) {
            Bundle bnd = fragment.getArguments();
            // Missing arguments give view type 0 and the default castle title; 1 gives the
            // alternate title, and any other value throws.
            int type = bnd != null ?
                bnd.getInt("view_type", 0)
                : 0;
            // forward to activity
            if (getGameActivity() != null) {
                getGameActivity().passBundleToPage(bnd);
            }
            switch (type) {
            case 0:
                title = ResourceManager.getInstance().getStringFromContext(getActivity(), StringIds.castleDefaultTitle);
                break;
            case 1:
                title = ResourceManager.getInstance().getStringFromContext(getActivity(), StringIds.castleAlternateTitle);
                break;
            default:
                throw new DumbDeveloperException("No title for type " + type);
            }
        } else if (fragment.getTabType() == 2) {
            title = ResourceManager.getInstance().getStringFromContext(getActivity(), StringIds.tabTypeTwoTitle);
        } else if (fragment.getTabType() == 3) {
            title = ResourceManager.getInstance().getStringFromContext(getActivity(), StringIds.tabTypeThreeTitle);
        } else {
            title = fragment.getTitleText();
        }
        /* update visibility */
        updateToolbarVisibility(fragment);
        /* remember state */
        if (title != null && getGameActivity() != null) {
            // A null title leaves the activity's stored title unchanged.
            getGameActivity().onTitleChanged(fragment.getTabType(), title);
        }

    }

    public void updateToolbarVisibility(FragmentRequest fragment) {
        GameActivity activity = (GameActivity) getActivity();
        if (activity != null) {
            // Back navigation gives the toolbar a back arrow; otherwise the regular navigation
            // icon is set. Does nothing while detached.
            if (fragment.hasBackNavigation()) {
                activity.setupBackNavigation();
            } else {
                activity.setupNavigationIcon();
            }
        }
    }

    /**
     * This method finds a fragment, if the indexed fragment is empty or null it searches up or down depending on the flag.
     *
     * @param searchDown flag on whether to go downwards (or upwards)
     * @return the found fragment or null
     */
    public FragmentRequest findFragment(boolean searchDown) {
        List<Fragment> fragments = getFragmentList();
        if (fragments == null || fragments.isEmpty()) {
            return null;
        }
        int index = 0;
        if (searchDown) {
            // searchDown takes the lowest non-null child, the root; otherwise the loop below takes
            // the highest, the visible top.
            for (int i = 0; i < fragments.size(); i++) {
                if (fragments.get(i) != null) {
                    index = i;
                    break;
                }
            }
        } else {
            for (int i = fragments.size() - 1; i >= 0 ; i--) {
                if (fragments.get(i) != null) {
                    index = i;
                    break;
                }
            }
        }
        if (index >= fragments.size()) {
            return null;
        }

        // If every entry is null, index stays 0 and the result is null. Non-null children must
        // implement FragmentRequest, or the cast fails.
        if (fragments.get(index) != null) {
            return (FragmentRequest) fragments.get(index);
        }
        return null;
    }

    public List<Fragment> getFragmentList() {
        try {
            // Children are looked up through the pager's tracker instead of this fragment's own
            // manager.
            FragmentStackHost pager = getGameActivity() != null ? getGameActivity().getFragmentPager() : null;
            if (pager != null) {
                FragmentChildTracker
                    manager = pager.getStackManager();
                if (manager != null) {
                    return manager.getChildrenOfHost(this);
                }
            }
        } catch (IllegalStateException ex) {
            Logger.tag("GameStackFragment").error(ex);
            return Collections.emptyList();
        }
        return Collections.emptyList();
    }

    protected void initFragmentIfNeeded(Bundle savedInstanceState) {
        boolean
            isNew = savedInstanceState == null;
        // On a restore the child fragment manager brings back its own fragments, so the root is
        // added only on first creation.
        if (isNew) {
            addInitialFragment();
        }
    }

    public void openDefaultFragment() {
        Class<? extends FragmentUtils> fragmentClass = getFragmentClass();
        FragmentUtils fragment = BkFragmentFactory.createFragment(fragmentClass, null);
        // Builds a fresh root instance only to take its title and toolbar. A class that cannot be
        // created throws, with the class name in the message.
        openFragmentWithTitle((FragmentRequest) Preconditions.requireNonNull(fragment,
            "gameStackAbleFragment of type " + fragmentClass.getSimpleName() + " is null"));
    }

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFragmentIfNeeded(savedInstanceState);
    }

    private void popAllFragments() {
        try {
            // Index 1 keeps the root. If commitNow throws, the removal is built again and
            // committed asynchronously.
            removeFragmentsFrom(1).commitNow();
        } catch (Exception ex) {
            Logger.tag("GameStackFragment").warn(ex);
            // safety fallback
            try {
                removeFragmentsFrom(1).commit();
            } catch (Exception e) {
                Logger.tag("GameStackFragment").warn(e);
            }
        }
    }

    private void releaseFragmentAt(List<Fragment> fragments, int index) {
        // Releases the fragment at index.
        FragmentUtils decommissioned = (FragmentUtils) fragments.get(index);
        if (decommissioned != null) {
            decommissioned.release();
        }
    }
}
