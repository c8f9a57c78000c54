package utils;

import androidx.fragment.app.Fragment;

/**
 * The id a fragment's tags are built from: the id of the view it is placed in.
 */
public final class FragmentIdProvider {

    private FragmentIdProvider() {
    }

    public static int getFragmentId(Fragment fragment) {
        return fragment.getId();
    }
}
