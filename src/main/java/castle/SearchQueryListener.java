/*
 * Forwards every change and submission of the search text to the fragment's presenter, if one
 * exists, and returns true so SearchView treats both events as handled.
 */
package castle;

import android.widget.SearchView;

class SearchQueryListener implements SearchView.OnQueryTextListener {
    final CastleReservationsFragment fragment;

    @Override
    public boolean onQueryTextChange(final String newText) {
        if (fragment.presenter != null) {
            fragment.presenter.setSearchText(newText);
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(final String query) {
        if (fragment.presenter != null) {
            fragment.presenter.setSearchText(query);
        }
        return true;
    }

    SearchQueryListener(final CastleReservationsFragment fragment) {
        this.fragment = fragment;
    }
}
