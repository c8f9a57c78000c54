package com.dorrefen.bk.ui.main;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;

import app.ui.base.FragmentRequest;

import app.callback2.Action;

import views.ViewLifecycleListener;

/**
 * One pager of tab stacks: back handling, selection, titles and page switching for the current
 * stack.
 */
public interface FragmentStackHost extends ViewLifecycleListener {
    FragmentRequest getCurrentFragment();
    boolean handleBackPressed();
    void refreshCurrentFragment();
    void selectFragment(FragmentRequest selected);
    void setTitle(String newTitle);
    void onPageDeselected(int oldPosition);
    void selectPage(int position);
    FragmentChildTracker getStackManager();
    void attachAdapter(FragmentManager fm, Lifecycle lifecycle, Action action);
    /**
     * Switches to the page for the given tab type and returns its stack, or null if it is not
     * attached yet.
     */
    GameStackFragment openPage(int openingFragments);

    /**
     * Returns the stack of the page for the given tab type, or null if it is not attached yet.
     */
    GameStackFragment getPage(int type);

    /**
     * Shows a short message over the pages.
     */
    void showMessage(CharSequence message);

    int getPageCount();

    /**
     * True while the current page's fragment is blocked, the check refreshCurrentFragment makes.
     */
    boolean isCurrentFragmentBlocked();

    /**
     * Opens the fragment on the current page's stack; does nothing before a page is attached.
     */
    void navigateTo(FragmentRequest fragment);
}
