package com.dorrefen.bk.ui.main;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.dorrefen.bk.ui.game.castle.CastleFragment;

import alliance.AllianceFragment;
import app.inbox.InboxFragment;

/**
 * Gives the game screen's pager its three tab stacks: castle (tab type 1), messages (type 2) and
 * alliance (type 3). Each page is a GameStackFragment with its tab's root screen.
 */
public class FragmentStackAdapter extends FragmentStateAdapter {

    private static final Class[] ROOTS = {CastleFragment.class, InboxFragment.class, AllianceFragment.class};

    public FragmentStackAdapter(FragmentManager fragmentManager, Lifecycle lifecycle) {
        super(fragmentManager, lifecycle);
    }

    /**
     * The pager position of a tab type: types 1 to 3 are positions 0 to 2, any other type the
     * first page.
     */
    public static int getPositionForType(int type) {
        return type >= 1 && type <= ROOTS.length ? type - 1 : 0;
    }

    /**
     * The tag under which the pager's fragment manager holds the page at index; the adapter's
     * item ids are the positions.
     */
    public static String makeFragmentTag(int viewId, int index) {
        return "f" + index;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return GameStackFragment.newInstance(ROOTS[position]);
    }

    @Override
    public int getItemCount() {
        return ROOTS.length;
    }
}
