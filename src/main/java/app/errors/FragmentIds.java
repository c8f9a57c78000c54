package app.errors;

import androidx.fragment.app.Fragment;

import java.util.List;

/**
 * Ids that place a fragment in the game's tab stacks.
 */
public final class FragmentIds {

    private FragmentIds() {
    }

    /** The id of the view the fragment is placed in, which tells the stacks apart. */
    public static int getHostId(Fragment fragment) {
        return fragment.getId();
    }

    /**
     * The fragment's place in its parent's stack: 0 for the root, or for a fragment without a
     * parent fragment.
     */
    public static int getDepth(Fragment fragment) {
        Fragment parent = fragment.getParentFragment();
        if (parent == null) {
            return 0;
        }
        List<Fragment> siblings = parent.getChildFragmentManager().getFragments();
        return Math.max(0, siblings.indexOf(fragment));
    }
}
