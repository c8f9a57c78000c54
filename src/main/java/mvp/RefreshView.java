package mvp;

import androidx.fragment.app.Fragment;

/**
 * A view that can open another screen on top of itself; fragments implement it through
 * {@link app.ui.base.FragmentRequest#showFragment(Fragment)}.
 */
public interface RefreshView extends MvpView {

    void showFragment(Fragment fragment);
}
