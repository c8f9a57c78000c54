package com.dorrefen.bk.ui.main;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.Collections;
import java.util.List;

/**
 * Finds the fragments of each tab stack: the fragments a stack holds in its child fragment
 * manager, root first.
 */
public class StackManager {

    private FragmentManager fragmentManager;

    public StackManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /**
     * Empty once cleared, or while the stack is not added to the pager's fragment manager.
     */
    public List<Fragment> getStackFor(Fragment stack) {
        if (fragmentManager == null || stack == null || stack.getParentFragmentManager() != fragmentManager
                || !stack.isAdded()) {
            return Collections.emptyList();
        }
        return stack.getChildFragmentManager().getFragments();
    }

    public void clear() {
        fragmentManager = null;
    }
}
