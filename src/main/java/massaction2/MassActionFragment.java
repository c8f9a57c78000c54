/*
 * Base fragment for mass-action screens that turns the options menu into presenter calls and draws
 * the presenter's state back into the menu. Choosing a sort item calls setSortingLogic with 0, 1
 * or -1, and the order item calls saveSortingSettings. In return, setSortingMode and
 * setSearchEnabled store the new state and invalidate the menu, so prepareMenu checks the matching
 * items again. prepareMenu also hands the search view's text stream to the presenter.
 */
package massaction2;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.SearchView;

import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.server.DefaultValues;

import app.support.MenuIds;
import app.support.MenuResources;

import app.ui.base.BaseFragment;
import app.ui.base.MenuConfig;

import com.jakewharton.rxbinding3.widget.RxSearchView;

public abstract class MassActionFragment<P extends MassActionPresenter, V extends MassActionView> extends BaseFragment<P, V> implements MassActionScreen {

	/**
	 * Holds the sort logic last pushed by the presenter; prepareMenu checks the matching item.
	 */
	protected int sortingMode;
	/**
	 * Holds the sort-order flag from the presenter; the order item is shown checked when it is
	 * false.
	 */
	private boolean searchOn;
	/**
	 * Read when the fragment is created, and used only to decide whether the search item is
	 * visible.
	 */
	private final DefaultValues defaults = GameSession2.getInstance().getDefaultValues();

	@Override
	protected MenuConfig createMenuAction() {
		return new MenuConfig(getLayoutId(), this::handleMenuItem, this::prepareMenu);
	}

	public int getLayoutId() {
		return MenuResources.mass_action;
	}

	private boolean handleMenuItem(final MenuItem item) {
		final int id = item.getItemId();

		// A sort item that is already checked is ignored, so picking the same choice again does
		// not trigger a resort.
		if (id == MenuIds.sort_by_name) {
			if (presenter != null && !item.isChecked()) {
				item.setChecked(true);
				presenter.setSortingLogic(0);
			}

			return true;
		} else if (id == MenuIds.sort_by_type) {
			if (presenter != null && !item.isChecked()) {
				item.setChecked(true);
				presenter.setSortingLogic(1);
			}

			return true;
		} else if (id == MenuIds.sort_default) {
			if (presenter != null && !item.isChecked()) {
				item.setChecked(true);
				presenter.setSortingLogic(-1);
			}

			return true;
		} else if (id == MenuIds.sort_order) {
			if (presenter != null) {
				presenter.saveSortingSettings();
			}

			return true;
		} else if (id == MenuIds.host_action) {
			contentHelper.toggleSections();
			return true;
		}

		return false;
	}

	private void prepareMenu(final Menu menu) {
		if (menu != null) {
			// Only modes -1, 1 and 0 check an item; any other mode leaves the check marks as they
			// are.
			switch (sortingMode) {
				case -1: {
					menu.findItem(MenuIds.sort_default).setChecked(true);
					break;
				}

				case 1: {
					menu.findItem(MenuIds.sort_by_type).setChecked(true);
					break;
				}

				case 0: {
					final MenuItem item = menu.findItem(MenuIds.sort_by_name);

					if (item != null) {
						item.setChecked(true);
					}

					break;
				}
			}

			// The order item is checked while the presenter reports descending order.
			menu.findItem(MenuIds.sort_order).setChecked(!searchOn);

			// Maybe hide the search option.
			menu.findItem(MenuIds.search).setVisible(defaults.featureMassFunctionSearch);

			// Each time the menu is prepared, a new query stream from the search view is passed to
			// the presenter.
			final SearchView view = (SearchView) menu.findItem(MenuIds.search).getActionView();

			if (view != null && this.presenter != null) {
				this.presenter.searchQueryChanged(RxSearchView.queryTextChanges(view));
			}
		}
	}

	/**
	 * Sets the tab state.
	 *
	 * @param id the tab to manipulate
	 * @param state enabled/disabled
	 */
	@Override
	public void setTabEnabled(final int id, final boolean state) {
		contentHelper.setEnabledAt(id, state);
	}

	@Override
	public void setSearchEnabled(final boolean on) {
		// The menu is only invalidated when the flag actually changes, which avoids redrawing it
		// on every refresh.
		if (this.searchOn != on) {
			this.searchOn = on;
			requireActivity().invalidateMenu();
		}
	}

	/**
	 * Sets the sort mode and refreshes the menu.
	 *
	 * @param sortMode the new sort mode
	 */
	@Override
	public void setSortingMode(final int sortMode) {
		if (this.sortingMode != sortMode) {
			this.sortingMode = sortMode;
			requireActivity().invalidateMenu();
		}
	}

	@Override
	public void onViewCreated(final View v, final Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);

		// Hides the main controller's shared progress view, if there is one, when this screen's
		// view is created.
		View view = getMainController().getProgressView();

		if (view != null) {
			view.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onBackPressed() {
		// Without a presenter the back press is reported as unhandled.
		return this.presenter != null && this.presenter.onBackPressed();
	}

	/**
	 * The mass-action screens have no loading indicator: the list stays as it is until the
	 * presenter's refresh redraws it.
	 */
	@Override
	public void showLoading() {
	}

	@Override
	public void hideLoading() {
	}

	/**
	 * Left empty, so the progress that the presenter shows for bulk selection has no visible
	 * effect here.
	 */
	@Override
	public void showProgress() {
	}

	/**
	 * Errors go through the fragment's general onError handling.
	 */
	@Override
	public void showError(Throwable error) {
		onError(error);
	}
}
