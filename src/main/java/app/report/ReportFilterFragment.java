/*
 * Shows the report filter as a selectable list and writes the chosen filter mask back to the
 * session. onLoadData seeds the presenter with the mask stored on the player. The apply menu item
 * or a back press asks the presenter to apply. The presenter answers through onFilterApplied,
 * which stores the mask, clears the report catalog and closes the screen, and the applied flag
 * links that answer to later back presses.
 */
package app.report;

import android.view.MenuItem;

import androidx.annotation.NonNull;

import app.ui.base.FragmentUtils;
import app.ui.base.MenuConfig;
import app.selection.SelectionFragment;
import app.selection.SelectableListSection;
import app.support.DrawableIds;
import app.support.MenuIds;
import app.support.MenuResources;
import app.support.StringIds;

import com.dorrefen.bk.model.LimitModel;
import com.dorrefen.bk.model.ReportSetting;

import java.util.List;
import java.util.Set;

public class ReportFilterFragment
		extends SelectionFragment<ReportSetting, ReportFilterActions, ReportFilterView>
		implements ReportFilterView {
	/**
	 * Set once a mask has been stored; after that, back presses no longer ask the presenter to
	 * apply.
	 */
	private boolean applied = false;

	@Override
	protected SelectableListSection createSection(List listData,
	                                         Set selection,
	                                         SelectableListSection.SelectionListener listener) {
		return new ReportFilterSection(listData, selection, listener);
	}

	@NonNull
	@Override
	protected ReportFilterActions createPresenter() {
		return new ReportSettingsPresenter();
	}

	@NonNull
	@Override
	protected ReportFilterView createView() {
		return this;
	}

	@Override
	public String getLogTag() {
		return "ReportFilteringFragment";
	}

	@Override
	protected int getTitleResId() {
		return StringIds.report_filter;
	}

	@Override
	protected LimitModel getLimitModel() {
		return new LimitModel(StringIds.filter_limit_title,
				StringIds.filter_limit_text, DrawableIds.icon_filter);
	}

	@Override
	protected MenuConfig createMenuAction() {
		return new MenuConfig(MenuResources.menu_apply,
				this::onApplyMenuItem);
	}

	private boolean onApplyMenuItem(MenuItem menuItem) {
		// Returns true only for the apply item when a presenter exists; any other item, or a
		// missing presenter, leaves the click unhandled.
		if (menuItem.getItemId() == MenuIds.action_apply) {
			if (presenter != null) {
				presenter.applyFilters();
				return true;
			}
		}
		return false;
	}

	/**
	 * Only acts when the session is ready; otherwise nothing is stored and the screen stays
	 * open.
	 */
	@Override
	public void onFilterApplied(final int filterMask,
	                            final boolean refresh) {
		if (FragmentUtils.isSessionConnected(session)) {
			applied = true;
			session.session
					.getPlayer()
					.setReportSetup(filterMask);
			// The catalog is cleared only after the new mask is on the player.
			session.session
					.getDatabase()
					.getReportCatalog()
					.clear();
			// refresh chooses between finishing with a result code and a plain finish of the
			// activity.
			if (refresh) {
				finishWithResultCode(-1);
			} else {
				finishActivity();
			}
		}
	}

	@Override
	public boolean onBackPressed() {
		// applied is read again after applyFilters, so the result is false if applied has been set
		// by then and true otherwise.
		if (presenter != null
				&& !applied) {
			presenter.applyFilters();
		}
		return !applied;
	}

	@Override
	protected void onLoadData() {
		if (FragmentUtils.isSessionConnected(session)) {
			if (presenter != null) {
				// Gives the presenter the mask already in effect, so the screen starts from the
				// current filter.
				presenter.setFilterMask(session.session.getPlayer().getReportSetup());
			}
		}
	}
}
