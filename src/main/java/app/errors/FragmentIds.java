package app.errors;

import androidx.fragment.app.Fragment;

import java.util.List;

/**
 * Ids that place a fragment in the game's tab stacks.
 */
public final class FragmentIds {

    private FragmentIds() {
    }

    /**
     * Tells the stacks apart: the game screen's pager adds its stacks without a container view (id
     * 0) under the tags "f0", "f1", ..., so the tag names the stack; else the container's id.
     */
    public static int getHostId(Fragment fragment) {
        return fragment.getTag() != null ? fragment.getTag().hashCode() : fragment.getId();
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
