/*
 * Drives a ViewPager2 of per-tab GameStackFragment pages. Pages change only through code, and each
 * page's stack is found by the adapter's fragment tag. Back presses, refreshes and titles are
 * routed to the top fragment of the current page. After a stack change, the selected fragment is
 * posted on the default EventBus, the toolbar is updated and the StackChangeListener gets the
 * menu, title and options menu id. Castle tiles are shown on a selected page and hidden on a
 * deselected one. onDestroyView releases the tracker and nulls every field; after that, lookups
 * yield null and most calls do nothing.
 */
package com.dorrefen.bk.ui.main;

import android.os.BaseBundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.widget.ViewPager2;

import app.callback2.Action;
import com.google.android.material.snackbar.Snackbar;


import app.ui.base.FragmentRequest;
import app.ui.base.FragmentUtils;

import com.dorrefen.bk.ui.game.castle.CastleFragment;
import com.dorrefen.bk.ui.game.castle.CastleFragment2;
import com.dorrefen.bk.util.collections.ArrayUtils;

import org.greenrobot.eventbus.EventBus;

import app.log.Logger;

import java.util.Collections;
import java.util.List;

public class FragmentStackPager implements FragmentStackHost {
    private ViewPager2 pager;
    private FragmentManager fragmentManager;
    private StackChangeListener stackListener;
    private FragmentChildTracker stackManager;
    private FragmentStackAdapter pagerAdapter;

    FragmentStackPager(ViewPager2 pager, FragmentManager fragmentManager, Lifecycle lifecycle, StackChangeListener listener) {
        this.fragmentManager = fragmentManager;
        // Removes any fragments already in the manager before the adapter is attached, so pages
        // start from fresh stacks.
        clearFragments(fragmentManager);
        pagerAdapter = new FragmentStackAdapter(fragmentManager, lifecycle);
        this.pager = pager;
        // User input is disabled, so only setCurrentPage moves between pages; swipes never do.
        pager.setOffscreenPageLimit(2);
        this.pager.setAdapter(pagerAdapter);
        this.pager.setUserInputEnabled(false);

        this.stackListener = listener;
        this.stackManager = new FragmentChildTracker(fragmentManager);
        setCurrentPage(0);
    }

    private void setPageForType(int type) {
        // Maps a tab type to a pager position through the adapter.
        setCurrentPage(FragmentStackAdapter.getPositionForType(type));
    }

    private void clearFragments(FragmentManager fm) {
        List<Fragment> fragments = fm.getFragments();
        if (fragments != null) {
            FragmentTransaction ft = fm.beginTransaction();
            for (Fragment f : fragments) {
                ft.remove(f);
            }
            // commitAllowingStateLoss lets the clearing go through even if the manager has already
            // saved its state.
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Returns the CastleFragment2 of the first CastleFragment in the stack. Returns null for a
     * null stack, a null list, or a stack without one.
     */
    private CastleFragment2 findCastleFragment(GameStackFragment stack) {
        if (stack != null) {
            List<Fragment> list = stack.getFragmentList();
            if (list != null) {
                for (Fragment frag : list) {
                    if (frag instanceof CastleFragment) {
                        return ((CastleFragment)frag).getCastleFragment2();
                    }
                }
            }
        }
        return null;
    }

    private FragmentRequest currentFragment() {
        GameStackFragment stack = currentStack();
        // findFragment(false) picks the topmost non-null child, so this is the fragment the user
        // currently sees.
        return stack != null ? stack.findFragment(false) : null;
    }

    private GameStackFragment currentStack() {
        return pager != null ? stackAt(pager.getCurrentItem()) : null;
    }

    private GameStackFragment stackAt(int index) {
        GameStackFragment stack = null;
        if (pager != null) {
            // The tag is built from the pager id and the position. The lookup yields null before
            // the page is created or after onDestroyView.
            String tag = FragmentStackAdapter.makeFragmentTag(pager.getId(), index);
            if (fragmentManager != null) {
                stack = (GameStackFragment) fragmentManager.findFragmentByTag(tag);
            }
        }
        return stack;
    }

    /**
     * Returns 1 when the back press was consumed inside the current stack and 0 when the activity
     * may handle it.
     */
    private int tryHandleFragment() {

        int handled = 0;

        GameStackFragment stack = currentStack();
        if (stack != null) {
            /* check if any fragment in the current stack handles back, if yes just leave */
            List<Fragment> fragments = getStackManager() != null ? getStackManager().getChildrenOfHost(stack) : Collections.emptyList();
            if (fragments != null) {
                for (Fragment frag : fragments) {
                    // The first visible FragmentRequest claims the press: one with a custom menu
                    // consumes it without any pop, and BackPressHandler or ExitHandler run their
                    // handlers.
                    if (frag != null && frag.isVisible() && frag instanceof FragmentRequest) {
                        FragmentRequest request = (FragmentRequest) frag;
                        if (request.hasCustomMenu()) {
                            return 1;
                        } else if (request instanceof FragmentRequest.BackPressHandler) {
                            FragmentRequest.handleBackPress((FragmentRequest.BackPressHandler) request, request);
                            return 1;
                        } else if (request instanceof FragmentRequest.ExitHandler) {
                            FragmentRequest.handleExit((FragmentRequest.ExitHandler) request, request);
                            return 1;
                        }
                    }
                }
            }
            // FRAGMENT_FACTORY only tests for non-null, so root is the first non-null child, the
            // stack's bottom fragment.
            Fragment root = (FragmentUtils) ArrayUtils.firstMatch(fragments, GameStackFragment.FRAGMENT_FACTORY);
            // clean up current stack
            try {
                // Only a successful pop that leaves a root counts as handled. Popping the last
                // entry returns false, so the activity gets the back press.
                if (stack.getChildFragmentManager().popBackStackImmediate() && root != null) {
                    selectFragment(currentFragment());
                    BaseBundle args = root.getArguments();
                    // A missing key gives -1 and missing arguments give 0; neither changes page.
                    // For example, a stored 2 switches to the page for tab type 2. Type 4 is
                    // excluded.
                    int prev = args != null ? args.getInt("prev_opening_type", -1) : 0;
                    if (prev > 0 && prev != 4) {
                        /* go to previous main page */
                        setPageForType(prev);
                    }
                    handled = 1;
                }
            } catch (Exception e) {
                // A failed pop is logged and the method returns 0, unless handled was already set.
                Logger.tag("FragmentDelegate").error(e);
            }

        }
        return handled;
    }

    @Override
    public FragmentRequest getCurrentFragment() {
        FragmentRequest fragment = currentFragment();
        // Delegates to the top fragment's getCurrentRequest; null when no page or no child exists.
        return fragment != null ? fragment.getCurrentRequest() : null;
    }

    @Override
    public boolean handleBackPressed() {
        // returns true if the stack was handled properly, we do not exit
        // or false, if we can leave the activity
        boolean returnValue = 0 != tryHandleFragment();
        if (returnValue) {
            /* in case we handled a back press, notify the activity, that we changed the stack */
            FragmentRequest fragment = currentFragment();
            if (fragment != null && stackListener != null) {
                // Tells the listener about the fragment now on top after the pop.
                stackListener.onStackChanged(fragment.collectActions(), fragment.getTitleText(), fragment.getOptionsMenuId());
            }
        }
        return returnValue;
    }

    @Override
    public void refreshCurrentFragment() {
        FragmentRequest currentFragment = currentFragment();
        // A null current fragment counts as not blocked, so refreshing still proceeds.
        boolean isBlocked = currentFragment != null && currentFragment.isBlocked();
        // refresh current fragment only if it is not blocked.
        if (!isBlocked) {
            GameStackFragment stack = currentStack();
            if (stack != null) {
                if (stack.isVisible()) {
                    // Resets a visible stack to its root and sets the default title, then
                    // reselects the new top. Hidden stacks are left alone.
                    stack.openDefaultFragment();
                    selectFragment(currentFragment());
                }
            }
        }
    }

    @Override
    public void selectFragment(FragmentRequest fragment) {
        GameStackFragment stack = currentStack();
        // Nothing happens for a null fragment or when the current page's stack does not exist yet.
        if (fragment != null && stack != null) {
            CastleFragment2 cf = findCastleFragment(stack);
            if (cf != null) {
                // Shows and redraws castle tiles on the page being selected; onPageDeselected
                // hides them again.
                cf.setTilesVisible(true);
                cf.refreshTiles();
            }
            // Posted on the default EventBus, so any registered subscriber for this fragment type
            // receives it.
            EventBus.getDefault().post(fragment);
            stack.updateToolbarVisibility(fragment);
            if (stackListener != null) {
                stackListener.onStackChanged(fragment.collectActions(), fragment.getTitleText(), fragment.getOptionsMenuId());
            }
        }
    }

    @Override
    public void setTitle(String newTitle) {
        FragmentUtils fragment = currentFragment();
        if (fragment != null) {
            fragment.setTitle(newTitle);
        }
    }

    @Override
    public void onPageDeselected(int oldPosition) {
        // Uses the old position, since the pager may already show the new page.
        CastleFragment2 cf = findCastleFragment(stackAt(oldPosition));
        if (cf != null) {
            cf.hideTiles();
            cf.setTilesVisible(false);
        }
    }

    @Override
    public void selectPage(int position) {
        // The page must change first, so currentFragment reads the newly selected page.
        setCurrentPage(position);
        selectFragment(currentFragment());
    }

    @Override
    public void attachAdapter(FragmentManager fm, Lifecycle lifecycle, Action onAttached) {
        // Reattaches only when the pager has lost its adapter. It reuses the adapter it already
        // has, or builds one from the given manager if that was released.
        if (pager != null && pager.getAdapter() == null) {
            if (pagerAdapter == null) {
                pagerAdapter = new FragmentStackAdapter(fm, lifecycle);
            }
            pager.setAdapter(pagerAdapter);
        }
        // Runs whether or not an adapter was attached, so onAttached must not be null.
        onAttached.call();
    }

    @Override
    public GameStackFragment openPage(int openingFragments) {
        setPageForType(openingFragments);

        // May return null when the page's stack fragment has not been created yet.
        return currentStack();
    }

    @Override
    public void onDestroyView() {
        if (stackManager != null) {
            stackManager.release();
        }
        if (pager != null) {
            // Detaching the adapter first lets the pager drop its page fragments before the
            // references are cleared.
            pager.setAdapter(null);
            pager = null;
        }
        this.fragmentManager = null;
        this.stackListener = null;
        this.stackManager = null;
        this.pagerAdapter = null;
    }

    public void setCurrentPage(int index) {
        try {
            if (pager != null) {
                // false switches without the smooth-scroll animation; an invalid index is logged
                // below instead of thrown.
                pager.setCurrentItem(index, false);
            }
        } catch (IndexOutOfBoundsException ex) {
            Logger.tag("FragmentDelegate").error(ex);
        }
    }

    @Override
    public FragmentChildTracker getStackManager() {
        return stackManager;
    }

    @Override
    public GameStackFragment getPage(int type) {
        return stackAt(FragmentStackAdapter.getPositionForType(type));
    }

    @Override
    public void showMessage(CharSequence message) {
        if (pager != null) {
            Snackbar.make(pager, message, Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public int getPageCount() {
        // 0 after onDestroyView has released the adapter.
        return pagerAdapter != null ? pagerAdapter.getItemCount() : 0;
    }

    @Override
    public boolean isCurrentFragmentBlocked() {
        FragmentRequest currentFragment = currentFragment();
        return currentFragment != null && currentFragment.isBlocked();
    }

    @Override
    public void navigateTo(FragmentRequest fragment) {
        GameStackFragment stack = currentStack();
        if (stack != null) {
            stack.navigateTo(fragment);
        }
    }
}
