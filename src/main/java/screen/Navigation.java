package screen;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Where a screen leads back to: the page (fragment class and its arguments) that is its parent.
 */
public final class Navigation {

    private Navigation() {
    }

    /**
     * A screen that names the page it returns to.
     */
    public interface ParentProvider {
        PageDescriptor getParentPage();
    }

    /**
     * A page: the fragment to show and the arguments to create it with.
     */
    public static final class PageDescriptor {

        private final Class<? extends Fragment> fragmentClass;
        private final Bundle arguments;

        public PageDescriptor(Class<? extends Fragment> fragmentClass, Bundle arguments) {
            this.fragmentClass = fragmentClass;
            this.arguments = arguments;
        }

        public Class<? extends Fragment> getFragmentClass() {
            return fragmentClass;
        }

        public Bundle getArguments() {
            return arguments;
        }
    }
}
