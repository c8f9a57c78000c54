/*
 * Checks submitted ranking searches: a query shorter than three characters shows a "too short"
 * alert, but only when the fragment has a session, and any longer query goes to the presenter.
 */
package app.ranking;

import android.widget.SearchView;

import app.support.StringIds;

import com.dorrefen.bk.view.dialog.AlertDialogFactory;

class SearchQueryListener implements SearchView.OnQueryTextListener {
  final RankingsFragment fragment;

  SearchQueryListener(RankingsFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public boolean onQueryTextSubmit(String query) {
    if (query.length() < 3) {
      if (fragment.getFragmentSession() != null) {
        new AlertDialogFactory.Builder()
            .setTitleResId(StringIds.searchQueryTooShortTitle)
            .setMessageResId(StringIds.searchQueryTooShortMessage)
            .setPositiveButtonResId(StringIds.okButton)
            .create(fragment.getActivity())
            .show();
      }
    } else if (fragment.presenter != null) {
      fragment.presenter.search(query);
    }
    // Both callbacks return true to mark the event handled, so typing alone never starts a search.
    return true;
  }

  @Override
  public boolean onQueryTextChange(String newText) {
    return true;
  }
}
